/*
 * Completes signup from a confirmation dialog. It copies the name, IC number, phone and email held
 * on SignupActivity into a ProfileData marked as registered and saves it through
 * ProfileDatabaseHelper. It then writes the IC number, password, contact type and a registered
 * flag to SecurePrefs, opens MainActivity and finishes the signup screen.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;

import com.quamelor.Data.ProfileData;

import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import dialog.DialogClickListener;
import dialog.DialogHolder;

public class SignupSaveListener implements DialogClickListener {

    public final SignupActivity signupActivity;

    public SignupSaveListener(SignupActivity signupActivity) {
        this.signupActivity = signupActivity;
    }

    @Override
    public void onClick(DialogHolder holder) {
        ProfileData profileData = new ProfileData();
        profileData.setProfileName(signupActivity.name);
        profileData.setProfileIcno(signupActivity.icNumber);
        profileData.setProfilePhone(signupActivity.mobileNo);
        profileData.setProfileEmail(signupActivity.email);
        profileData.setRegister(true);
        new ProfileDatabaseHelper(signupActivity.getApplicationContext()).saveProfile(profileData);
        SecurePrefs.putSecureString("nricno", signupActivity.icNumber, signupActivity);
        SecurePrefs.putSecureString("password", signupActivity.password, signupActivity);
        SecurePrefs.putSecureString("contactType", signupActivity.contactType, signupActivity);
        // SplashRedirect compares this stored value with "true" on the next launch to choose
        // MainActivity over SignupActivity.
        SecurePrefs.putSecureString("isRegisterUser", "true", signupActivity);
        signupActivity.startActivity(new Intent(signupActivity, MainActivity.class));
        signupActivity.finish();
        holder.dialog.dismiss();
    }
}
