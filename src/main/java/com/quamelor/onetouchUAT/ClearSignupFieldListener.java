/*
 * Turns off forced registration on both the signup activity and the shared DriveConfig flag, then
 * empties and refocuses the IC number field before closing the dialog.
 */
package com.quamelor.onetouchUAT;

import app.util.DriveConfig;
import dialog.DialogClickListener;
import dialog.DialogHolder;

public class ClearSignupFieldListener implements DialogClickListener {

    public final SignupActivity signupActivity;

    public ClearSignupFieldListener(SignupActivity signupActivity) {
        this.signupActivity = signupActivity;
    }

    @Override
    public void onClick(DialogHolder holder) {
        signupActivity.forceRegister = false;
        DriveConfig.forceRegister = false;
        signupActivity.icEditText.getText().clear();
        signupActivity.icEditText.requestFocus();
        holder.dialog.dismiss();
    }
}
