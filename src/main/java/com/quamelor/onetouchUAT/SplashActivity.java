/*
 * Shows the splash layout, sets the shared DriveConfig.appLaunched flag and, below Android O,
 * locks the screen to portrait. After a 2000 ms delay it reads the stored terms-accepted flag and,
 * when that flag is non-empty, the first-launch flag, both from SecurePrefs.
 */
package com.quamelor.onetouchUAT;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import app.base.BaseActivity;
import app.util.DriveConfig;
import app.util.SecurePrefs;

import com.amgeneral.amassurance.R;

/**
 * SplashActivity
 * Responsible for all Splash Screen and check terms conditions
 */

public class SplashActivity extends BaseActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // appLaunched is set true on every splash launch.
        DriveConfig.appLaunched = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The no-argument Handler binds to the main thread's looper here, so run() executes on the
        // main thread two seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!SecurePrefs.getSecureString("isTermsConditionsReadedII", getApplicationContext()).equals("")){
                    if(SecurePrefs.getSecureString("isFirstTimeLaunchII", getApplicationContext()).equals("")){
                    }
                }
            }
        }, 2000);
    }
}
