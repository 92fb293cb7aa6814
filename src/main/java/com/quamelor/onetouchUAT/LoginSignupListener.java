/*
 * Wipes locally stored user data: secure preferences, saved profiles and every trip table. It then
 * opens sign-up, finishes this activity and the same-affinity activities below it, and dismisses
 * the dialog.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.content.Intent;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.SecurePrefs;

public class LoginSignupListener implements DialogClickListener {
    public final  LoginActivity activity;
    public final  Context context;

    public LoginSignupListener(LoginActivity loginActivity, Context ctx) {
             activity=loginActivity;
             context = ctx;
        }


    @Override
    public void onClick(DialogHolder dialog) {
        SecurePrefs.clearPrefs(context);
        activity.profileDb.clearProfiles();
        activity.tripDb.clearAllTables();
        // SignupActivity is started before the finish calls, so it is the screen left once the
        // login stack closes.
        activity.startActivity(new Intent(context,SignupActivity.class));
        activity.finish();
        activity.finishAffinity();
        dialog.dialog.dismiss();
    }
}
