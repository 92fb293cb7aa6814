/*
 * Skips IC verification from a dialog. It marks the profile as fetched but not verified, turns
 * forced registration on for the activity and the shared DriveConfig flag, and deletes every
 * stored profile through ProfileDatabaseHelper.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;

import app.util.DriveConfig;
import app.util.ProfileDatabaseHelper;
import dialog.DialogClickListener;
import dialog.DialogHolder;

public class SignupSkipListener implements DialogClickListener {

    public final SignupActivity signupActivity;

    public final Context appContext;

    public SignupSkipListener(SignupActivity signupActivity, Context appContext) {
        this.signupActivity = signupActivity;
        this.appContext = appContext;
    }

    @Override
    public void onClick(DialogHolder holder) {
        signupActivity.icVerified = false;
        signupActivity.profileFetched = true;
        signupActivity.forceRegister = true;
        DriveConfig.forceRegister = true;
        new ProfileDatabaseHelper(appContext).clearProfiles();
        holder.dialog.dismiss();
    }
}
