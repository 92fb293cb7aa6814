/*
 * Shows the account menu, opening the profile, policies or points history screens. An unregistered
 * profile is sent to the profile screen with a UNREGISTER_POINT marker instead of to trip history.
 * On create it shows a yes/no prompt unless the bioAlertDisplay preference is exactly Y. Back, by
 * button or key, returns to MainActivity and finishes this screen. A countdown of the
 * meidletimeout resource, in milliseconds, restarts on each resume and user interaction and is
 * cancelled on pause; when it runs out the activity finishes.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.ProfileData;

import app.base.BaseActivity;
import dialog.AlertDialogBuilder;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;

public class MeActivity extends BaseActivity {
    public LinearLayout myProfileLayout;
    public LinearLayout myPoliciesLayout;
    public LinearLayout pointsHistoryLayout;
    public LinearLayout claimLayout;
    public ImageButton backButton;
    /**
     * Reloaded from the database on each points-history tap, so a registration made after this
     * screen opened is seen.
     */
    public ProfileData profile = new ProfileData();
    public ProfileDatabaseHelper profileRepo;
    /**
     * Null until the first resume. resetIdleTimer cancels the old timer before starting a new one,
     * so at most one is live.
     */
    public CountDownTimer idleTimer = null;

    /**
     * Counts one-second ticks of the current timer and is zeroed whenever that timer is cancelled.
     */
    public int idleTicks = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        profileRepo = new ProfileDatabaseHelper(getApplicationContext());
        backButton = (ImageButton) findViewById(R.id.imgBack);
        myProfileLayout = findViewById(R.id.linMyProfile);
        myPoliciesLayout = findViewById(R.id.linMyPolicies);
        pointsHistoryLayout = findViewById(R.id.linPointsHistory);
        claimLayout = findViewById(R.id.linMakeanExpressClaim);

        String bioDisplay=SecurePrefs.getSecureString("bioAlertDisplay",getApplicationContext());
        // Any value other than exactly Y, case included, shows the prompt again on each create.
        if(!bioDisplay.equals("Y")) {
            String alertMessage = getString(R.string.bio_alert_message);
            AlertDialogBuilder alertBuilder = new AlertDialogBuilder(MeActivity.this);
            alertBuilder.title = getString(R.string.message);
            alertBuilder.message = alertMessage;
            alertBuilder.cancelable = false;
            alertBuilder.canceledOnTouchOutside = false;
            String noText = getString(R.string.no);
            alertBuilder.negativeListener = new MeDismissListener(MeActivity.this);
            alertBuilder.negativeText = noText;
            String yesText = getString(R.string.yes);
            alertBuilder.positiveListener = new MeProfileListener(MeActivity.this);
            alertBuilder.positiveText = yesText;
            alertBuilder.build().show();
        }

         myProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileActivity = new Intent(getApplicationContext(), ProfileActivity.class);
                startActivity(profileActivity);
            }
        });

        myPoliciesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myPolicyActivity = new Intent(getApplicationContext(), MyPolicyActivity.class);
                startActivity(myPolicyActivity);
            }
        });

        pointsHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile = profileRepo.loadProfile();
                if (!profile.isRegister()) {
                    Intent profileActivity = new Intent(getApplicationContext(), ProfileActivity.class);
                    profileActivity.putExtra("userType", "UNREGISTER_POINT");
                    startActivity(profileActivity);
                } else {
                    Intent tripHistoryActivity = new Intent(getApplicationContext(), TripHistoryActivity.class);
                    startActivity(tripHistoryActivity);
                }
            }
        });

        claimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent mainActivity = new Intent(MeActivity.this, MainActivity.class);
                // CLEAR_TOP removes every activity above an existing MainActivity in the task.
                // Unless its launch mode says otherwise, that instance is also recreated.
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
                finish();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the timer from finishing the activity while it is in the
        // background; onResume starts a fresh one.
        if (idleTimer != null) {
            idleTicks = 0;
            idleTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // After StackUtils.handleBackPress, takes the same return path as the back button.
        StackUtils.handleBackPress();
        Intent mainActivity = new Intent(MeActivity.this, MainActivity.class);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivity);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetIdleTimer();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The framework calls this for every touch, key or trackball event, so any interaction
        // restarts the full timeout.
        resetIdleTimer();
    }

    public void resetIdleTimer() {
        if (idleTimer != null) {
            idleTicks = 0;
            idleTimer.cancel();
        }

        // Runs for meidletimeout milliseconds with a tick each second; onFinish closes only this
        // activity.
        idleTimer = new CountDownTimer(getResources().getInteger(R.integer.meidletimeout), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                idleTicks++;
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        idleTimer.start();
    }
}
