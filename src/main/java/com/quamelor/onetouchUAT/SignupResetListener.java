/*
 * Resets sign-up state: icVerified is set to false and profileFetched to true. All trip tables and
 * stored profiles are cleared through freshly created helper instances, and then the dialog
 * closes.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.ProfileDatabaseHelper;
import app.util.TripDatabaseHelper;

public class SignupResetListener implements DialogClickListener {
  public final SignupActivity activity;
  public final Context context;

  public SignupResetListener(SignupActivity signupActivity, Context ctx) {
    activity = signupActivity;
    context = ctx;
  }

  @Override
  public void onClick(DialogHolder dialog) {
    activity.icVerified = false;
    activity.profileFetched = true;
    new TripDatabaseHelper(context).clearAllTables();
    new ProfileDatabaseHelper(context).clearProfiles();
    dialog.dialog.dismiss();
  }
}
