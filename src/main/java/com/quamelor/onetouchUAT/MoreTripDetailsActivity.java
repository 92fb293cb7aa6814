/*
 * Shows the current trip's counters and its running and idle durations, read from static
 * DriveConfig fields, with both durations shown as HH:mm:ss. onCreate binds the views and fills
 * them inside one try block, so an exception stops filling the remaining fields but the screen
 * still opens. The OK area and the back button both close the screen, and the info button opens
 * InfoLevelActivity.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import app.util.DriveConfig;
import com.amgeneral.amassurance.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MoreTripDetailsActivity extends BaseActivity 
{
	
	public ImageButton backButton;
	public TextView runningTimeText;
	public TextView idleTimeText;
	public TextView rapidAccelerationText;
	public TextView hardBrakeText;
	public TextView distractionText;
	public TextView penaltyText;
	public LinearLayout okLayout;
	public ImageButton infoButton;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_trip_details);
		
		
		backButton=(ImageButton)findViewById(R.id.imgBack);
		runningTimeText = (TextView)findViewById(R.id.txtRunningTime);
		idleTimeText = (TextView)findViewById(R.id.txtIdleTime);
		rapidAccelerationText=(TextView)findViewById(R.id.txtRapidAccelerationCount);
		hardBrakeText = (TextView)findViewById(R.id.txtHardbreakCount);
		distractionText = (TextView)findViewById(R.id.txtDistractionCount);
		penaltyText =(TextView)findViewById(R.id.txtPenalty);
		okLayout = (LinearLayout)findViewById(R.id.btnOk);
		infoButton=(ImageButton)findViewById(R.id.imgInfo);
		
		
		// show trip counters and durations
		try{
			
			// The two count fields below use "" concatenation, which gives the same decimal text
			// as String.valueOf.
			distractionText.setText(String.valueOf(DriveConfig.distractionCount));
			penaltyText.setText(String.valueOf(DriveConfig.speedPenalty));
			rapidAccelerationText.setText(""+DriveConfig.rapidAccelCount);
			hardBrakeText.setText(""+DriveConfig.hardBrakeCount);
			
			// runningSeconds and idleSeconds are taken as second counts.
			String time = formatDuration(DriveConfig.runningSeconds);
			runningTimeText.setText(time);
			String idle = formatDuration(DriveConfig.idleSeconds);
			idleTimeText.setText(idle);

			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		okLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		infoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
						Intent infoLevel = new Intent(getApplicationContext(),InfoLevelActivity.class);
						// "html_type" set to "two" is the only extra passed to InfoLevelActivity.
						infoLevel.putExtra("html_type","two");
						startActivity(infoLevel);
			}
		});

		
	}
	
	/**
	 * Treats the seconds as an offset from the epoch and prints only the time of day, so 3725
	 * gives 01:02:05; days are not shown, so 90000 gives 01:00:00.
	 */
	public String formatDuration(int durationInSeconds) {
		// The 1000L makes the multiplication long, so large second counts do not overflow int.
		Date date = new Date(durationInSeconds * 1000L);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		// Formatting in GMT keeps the device's zone offset from shifting the hours.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		return sdf.format(date);
	}
	
}
