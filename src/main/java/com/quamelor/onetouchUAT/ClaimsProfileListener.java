/*
 * Stores "Y" under bioAlertDisplay in SecurePrefs, closes the dialog, then opens ProfileActivity
 * from the claims menu.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.SecurePrefs;

public class ClaimsProfileListener implements DialogClickListener {
    public final  ClaimsMenuActivity activity;

    public ClaimsProfileListener(ClaimsMenuActivity claimsMenuActivity) {
             activity=claimsMenuActivity;

        }

    @Override
    public void onClick(DialogHolder dialog) {
        // The flag is written before the dialog closes and before navigation starts, so it is
        // stored first on every click.
        SecurePrefs.putSecureString("bioAlertDisplay", "Y",activity.getApplicationContext());
        dialog.dialog.dismiss();
        Intent intent=new Intent(activity, ProfileActivity.class);
        activity.startActivity(intent);
    }
}
