/*
 * Reacts to the login screen's biometric prompt. A user cancel stops the prompt, and a device with
 * no enrolled biometrics is sent to the system enrolment screen. A successful check starts the
 * user-info request through the activity's ProfileLoginCallback.
 */
package com.quamelor.onetouchUAT;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.Intent;
import android.provider.Settings;

import androidx.biometric.BiometricPrompt;

import com.amgeneral.amassurance.R;

import org.json.JSONObject;

public class LoginBiometricCallback extends BiometricPrompt.AuthenticationCallback {
    public final  LoginActivity activity;

    public LoginBiometricCallback(LoginActivity loginActivity) {
             activity=loginActivity;

        }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // Error codes other than user-cancel and no-biometrics are ignored, and nothing is shown
        // for them.
        if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
            activity.biometricPrompt.cancelAuthentication();
        } else if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
            Intent intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            // The allowed-authenticators extra limits enrolment to strong biometrics or a device
            // PIN, pattern or password.
            intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BIOMETRIC_STRONG | DEVICE_CREDENTIAL);
            // The enrolment result comes back to the activity's onActivityResult with request code
            // 1.
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onAuthenticationFailed() {

    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        // On success a ProfileLoginCallback is created with an empty JSON body; any exception is only
        // printed.
        try {
            String url = activity.getString(R.string.basepath)+activity.getString(R.string.url_userinfo);
            JSONObject body = new JSONObject();
            // The new object is not kept, so only the effects of its constructor matter.
            activity.new ProfileLoginCallback(activity, body, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
