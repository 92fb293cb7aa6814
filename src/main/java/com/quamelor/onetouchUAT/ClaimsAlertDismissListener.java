/*
 * Records that the biometric alert has been handled by storing "Y" under bioAlertDisplay in
 * SecurePrefs, then closes the dialog without opening anything else.
 */
package com.quamelor.onetouchUAT;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.SecurePrefs;

public class ClaimsAlertDismissListener implements DialogClickListener {
    public final  ClaimsMenuActivity activity;

    public ClaimsAlertDismissListener(ClaimsMenuActivity claimsMenuActivity) {
             activity=claimsMenuActivity;

        }

    @Override
    public void onClick(DialogHolder dialog) {
        SecurePrefs.putSecureString("bioAlertDisplay", "Y",activity.getApplicationContext());
        dialog.dialog.dismiss();
    }
}
