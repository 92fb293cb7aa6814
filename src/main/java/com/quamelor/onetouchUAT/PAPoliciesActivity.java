/*
 * Shows one policy's details read-only and returns to the main screen after a period without user
 * interaction. onCreate copies a ListPolicyData taken from the "motorpolicy" extra into five text
 * fields, and both the back image and the close button simply finish. The idle countdown is
 * started by onResume, restarted by every onUserInteraction and cancelled in onPause, so it runs
 * only while this screen is in the foreground.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.ListPolicyData;

import app.base.BaseActivity;

public class PAPoliciesActivity extends BaseActivity {

    public EditText policyName, policyNo, fromDate,toDate,sumInsured;
    public Button close;
    /**
     * Stays null until the first onResume, which is why onPause checks it before cancelling.
     */
    public CountDownTimer idleTimer = null;
    /**
     * Counts the one-second ticks of the current countdown and is set back to zero whenever that
     * countdown is cancelled.
     */
    public int idleTicks = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_policy_details);
        policyName = (EditText)findViewById(R.id.edtpname);
        policyNo = (EditText)findViewById(R.id.edtpno);
        fromDate = (EditText)findViewById(R.id.edtfrom);
        toDate = (EditText)findViewById(R.id.edtto);
        sumInsured = (EditText)findViewById(R.id.edtsuminsured);
        close = (Button)findViewById(R.id.butclose);
        ImageButton imgBack = (ImageButton) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fields are filled only when the launching intent carries an extras bundle; otherwise
        // they keep their layout defaults.
        if(getIntent().getExtras() != null){

            ListPolicyData data = getIntent().getParcelableExtra("motorpolicy");
            policyName.setText(data.getProductName());
            policyNo.setText(data.getPolicy());
            // split(" ")[0] keeps only the text before the first space, so a value "A B" shows as
            // "A"; a null date leaves the field untouched.
            if(data.getInceptionDate() != null)
                fromDate.setText(data.getInceptionDate().split(" ")[0]);
            if(data.getExpiryDate() != null)
                toDate.setText(data.getExpiryDate().split(" ")[0]);
            sumInsured.setText(data.getSumInsured());
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled here so finish never fires in the background; onResume starts a new countdown.
        if (idleTimer != null) {
            idleTicks = 0;
            idleTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resetIdleTimer();
    }
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        resetIdleTimer();

    }
    // Returns to the main screen once the configured idle timeout elapses
    public void resetIdleTimer() {
        if (idleTimer != null) {
            idleTicks = 0;
            idleTimer.cancel();
        }
        // The resource integer is used as the countdown length in milliseconds, ticking every 1000
        // ms; for example, a value of 60000 calls onFinish after about a minute.
        idleTimer = new CountDownTimer(getResources().getInteger(R.integer.meidletimeout), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                idleTicks++;
            }
            @Override
            public void onFinish() {
                Intent intent = new Intent(PAPoliciesActivity.this, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the back
                // stack, so Back does not return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }.start();
    }

}
