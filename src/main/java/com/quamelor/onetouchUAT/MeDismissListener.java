/*
 * Stores "Y" under bioAlertDisplay in SecurePrefs for the Me screen, then closes the dialog
 * without navigating anywhere.
 */
package com.quamelor.onetouchUAT;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.SecurePrefs;

public class MeDismissListener implements DialogClickListener {
    public final  MeActivity activity;

    public MeDismissListener(MeActivity meActivity) {
             activity=meActivity;

        }

    @Override
    public void onClick(DialogHolder dialog) {
        SecurePrefs.putSecureString("bioAlertDisplay","Y", activity.getApplicationContext());
        dialog.dialog.dismiss();
    }
}
