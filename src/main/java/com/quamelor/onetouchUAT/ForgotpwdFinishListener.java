/*
 * Closes the forgot-password screen and its dialog on click, requesting finish() first and
 * dismissing the dialog afterwards in the same call.
 */
package com.quamelor.onetouchUAT;

import dialog.DialogClickListener;
import dialog.DialogHolder;

public class ForgotpwdFinishListener implements DialogClickListener {
    public final  ForgotpwdActivity activity;

    public ForgotpwdFinishListener(ForgotpwdActivity forgotpwdActivity) {
             activity=forgotpwdActivity;

        }


    @Override
    public void onClick(DialogHolder dialog) {
        activity.finish();
        dialog.dialog.dismiss();
    }
}
