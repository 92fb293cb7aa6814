/*
 * Empties the sign-up IC field, moves focus back into it and closes the dialog, so the number can
 * be typed again.
 */
package com.quamelor.onetouchUAT;

import dialog.DialogClickListener;
import dialog.DialogHolder;

public class SignupClearListener implements DialogClickListener {
    public final SignupActivity activity;

    public SignupClearListener(SignupActivity signupActivity) {
             activity=signupActivity;

        }

    @Override
    public void onClick(DialogHolder dialog) {
        activity.icEditText.getText().clear();
        activity.icEditText.requestFocus();
        dialog.dialog.dismiss();
    }
}
