/*
 * Keeps ProfileActivity's biometric switch in step with the prompt result. Pressing the prompt's
 * negative button, or a rejected biometric sample, turns the switch off. A device with no enrolled
 * biometrics is sent to system enrolment, and the result comes back to onActivityResult with
 * request code 1.
 */
package com.quamelor.onetouchUAT;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.biometric.BiometricPrompt;

public class ProfileBiometricCallback extends BiometricPrompt.AuthenticationCallback {
    public final ProfileActivity activity;

    public ProfileBiometricCallback(ProfileActivity profileActivity) {
        this.activity=profileActivity;
    }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            Log.e("errorcode"," "+errorCode);
            // Only the negative-button error turns the switch off; a user cancel or any other
            // error leaves it as it was.
            if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                activity.biometricSwitch.setChecked(false);
                activity.biometricPrompt.cancelAuthentication();
            } else if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                Intent intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                        BIOMETRIC_STRONG | DEVICE_CREDENTIAL);
                activity.startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            // Each rejected sample turns the switch off at once.
            activity.biometricSwitch.setChecked(false);
        }


        /**
         * Success changes nothing, so the switch keeps whatever state it already had.
         */
        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {

        }
}
