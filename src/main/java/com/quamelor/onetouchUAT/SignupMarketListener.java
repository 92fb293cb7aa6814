/*
 * Wipes secure preferences, closes sign-up and sends the user to this app's store listing. It
 * first tries the Play Store app; if no activity handles that intent, it opens the store web page.
 */
package com.quamelor.onetouchUAT;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.SecurePrefs;

public class SignupMarketListener implements DialogClickListener {
    public final SignupActivity activity;
    public final Context context;

    public SignupMarketListener(SignupActivity signupActivity, Context ctx) {
             activity=signupActivity;
             context = ctx;

        }

        @Override
        public void onClick(DialogHolder dialog) {
            SecurePrefs.clearPrefs(context);
            // finish() only schedules the close, so this activity can still start the store
            // intents below.
            activity.finish();
            try {

                // The package name is kept in appPackageName so the web fallback can reuse it.
                activity.appPackageName = activity.getApplicationContext().getPackageName();
                Intent applicationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.appPackageName));
                // Pinning the intent to the Play Store package makes startActivity throw
                // ActivityNotFoundException when that app is absent, which triggers the web
                // fallback.
                applicationIntent.setPackage("com.android.vending");
                activity.startActivity(applicationIntent);
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.appPackageName)));
            }
            dialog.dialog.dismiss();
        }
    }
