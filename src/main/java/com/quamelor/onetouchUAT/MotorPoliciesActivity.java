/*
 * Shows one motor policy, received as a Parcelable ListPolicyData under the "motorpolicy" extra,
 * in a set of fields, and leaves for the main screen after a period without interaction. onCreate
 * binds the views and copies the policy's values into them. onResume and every onUserInteraction
 * restart a CountDownTimer whose length comes from the integer resource meidletimeout. onPause
 * cancels the timer so it cannot fire while the screen is hidden. When the timer runs out, it
 * starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import app.base.BaseActivity;
import com.amgeneral.amassurance.R;
import com.quamelor.Data.ListPolicyData;

public class MotorPoliciesActivity extends BaseActivity {


	public EditText policyNumberEdit;
	public EditText coverageEdit;
	public EditText vehicleNumberEdit;
	public EditText makeEdit;
	public EditText yearEdit;
	public EditText ncdEdit;
	public EditText fromDateEdit;
	public EditText toDateEdit;
	public EditText sumInsuredEdit;
	public Button closeButton;
	/**
	 * Stays null until the first restartIdleTimer call, so onPause checks for null before
	 * cancelling.
	 */
	public CountDownTimer idleTimer = null;
	/**
	 * Counts one-second ticks of the current timer run and is reset to 0 whenever the timer is
	 * cancelled.
	 */
	public int idleTicks = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_motor_policy_details);

		//Initializing
		policyNumberEdit = findViewById(R.id.edtpno);
		coverageEdit = findViewById(R.id.edtpcoverage);
		vehicleNumberEdit = findViewById(R.id.edtpvchno);
		makeEdit = findViewById(R.id.edtpmake);
		yearEdit = findViewById(R.id.edtpyear);
		ncdEdit = findViewById(R.id.edtpncd);
		fromDateEdit = findViewById(R.id.edtfrom);
		toDateEdit = findViewById(R.id.edtto);
		sumInsuredEdit = findViewById(R.id.edtsuminsured);
		closeButton = findViewById(R.id.butclose);

		// back button function
		ImageButton backButton = (ImageButton) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//Getting data from previous activity
		if(this.getIntent().getExtras() != null) {
			ListPolicyData policy = this.getIntent().getParcelableExtra("motorpolicy");
			
			policyNumberEdit.setText(policy.getPolicy());
			coverageEdit.setText(policy.getPolicyCoverage());
			vehicleNumberEdit.setText(policy.getVehicle());
			// The model is appended only when non-empty: make "X" with model "Y" shows "X/Y",
			// while an empty or null model shows just "X".
			if(policy.getModelDescription() == null || policy.getModelDescription().isEmpty()){
				makeEdit.setText(policy.getMakeCode());
			}else{
				makeEdit.setText(policy.getMakeCode()+"/"+policy.getModelDescription());
			}

			yearEdit.setText(policy.getYearofMake());
			ncdEdit.setText(policy.getNCD());
			if(policy.getInceptionDate() != null){
				// Keeps only the text before the first space, so a date followed by a time shows
				// only the date; a value with no space is kept whole.
				String date = policy.getInceptionDate().split(" ")[0];
				fromDateEdit.setText(date);
			}
			if(policy.getExpiryDate()!= null) {
				String date = policy.getExpiryDate().split(" ")[0];
				toDateEdit.setText(date);
			}
			sumInsuredEdit.setText(policy.getSumInsured());
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (idleTimer != null) {
			idleTicks = 0;
			idleTimer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		restartIdleTimer();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		restartIdleTimer();
	}

	/**
	 * Cancels any running timer before creating a fresh one, so at most one countdown from this
	 * method is active, and each interaction starts the full timeout again.
	 */
	public void restartIdleTimer() {
		if (idleTimer != null) {
			idleTicks = 0;
			idleTimer.cancel();
		}
		// The timeout resource is in milliseconds; ticks arrive every 1000 ms until it runs out.
		idleTimer = new CountDownTimer(getResources().getInteger(R.integer.meidletimeout), //in millisecond
				1000 /*tick one second*/) {
			@Override
			public void onTick(long millisUntilFinished) {
				++idleTicks;
			}

			@Override
			public void onFinish() {
				Intent intent = new Intent(MotorPoliciesActivity.this, MainActivity.class);
				// CLEAR_TOP removes activities above an existing MainActivity in the task instead
				// of stacking a new screen on top of them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		};
		idleTimer.start();
	}
}
