/*
 * Handles biometric prompt results on the profile screen without touching the switch. A user
 * cancel stops the prompt, and no enrolled biometrics opens system enrolment, with the result
 * returning to ProfileActivity under request code 1. Failed and successful checks do nothing.
 */
package com.quamelor.onetouchUAT;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.Intent;
import android.provider.Settings;

import androidx.biometric.BiometricPrompt;

public class ProfileFingerprintCallback extends BiometricPrompt.AuthenticationCallback {
    public final ProfileActivity activity;

    public ProfileFingerprintCallback(ProfileActivity profileActivity) {
        this.activity=profileActivity;
    }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Errors other than these two, the negative button included, are ignored.
            if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                activity.biometricPrompt.cancelAuthentication();
            } else if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                Intent intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                        BIOMETRIC_STRONG | DEVICE_CREDENTIAL);
                activity.startActivityForResult(intent, 1);
            }
        }

        /**
         * Neither a rejected sample nor a success changes any state here.
         */
        @Override
        public void onAuthenticationFailed() {

        }


        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {

        }
}
