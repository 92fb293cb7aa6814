/*
 * Sends the launch screen onward: when SecurePrefs holds "true" under isRegisterUser, as
 * SignupSaveListener writes it, MainActivity opens, otherwise SignupActivity does. Both start in a
 * new task and App.currentActivity is then finished. The constructor ignores its argument.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;

import app.util.SecurePrefs;

public class SplashRedirect implements Runnable {

    public SplashRedirect(App app) {}

    @Override
    public void run() {
        if (SecurePrefs.getSecureString("isRegisterUser", App.currentActivity).equals("true")) {
            Intent intent = new Intent(App.currentActivity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.currentActivity.startActivity(intent);
            App.currentActivity.finish();
            return;
        }
        Intent intent = new Intent(App.currentActivity, SignupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.currentActivity.startActivity(intent);
        App.currentActivity.finish();
    }
}
