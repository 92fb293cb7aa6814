/*
 * Shows one trip's details taken from string extras of the starting Intent and closes on the back
 * or OK button. onCreate copies each extra into a field and writes it to its TextView. Along the
 * way it adds a km/h unit to both speeds, rounds the bonus points to two decimals and turns the
 * running and idle seconds into HH:mm:ss through formatDuration.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amgeneral.amassurance.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.base.BaseActivity;

public class TripHistoryDetailsActivity extends BaseActivity {
    public ImageButton backButton;
    public LinearLayout okButton;
    public TextView startTimeView,
            endTimeView,
            startLocationView,
            endLocationView,
            avgSpeedView,
            maxSpeedView,
            bonusPointsView,
            hardBreakView,
            rapidSpeedView,
            runningTimeView,
            idleTimeView,
            distractionView,
            penaltyView,
            startDateView;

    public String startTime, endTime, startLocation, endLocation, avgSpeed, maxSpeed, bonusPoints,
            hardBreak, rapidSpeed, runningTime, idleTime, distraction, penalty, startDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_details);
        backButton = (ImageButton) findViewById(R.id.imgBack);

        startTimeView = (TextView) findViewById(R.id.txtStartTime);
        endTimeView = (TextView) findViewById(R.id.txtEndTime);
        startLocationView = (TextView) findViewById(R.id.txtStartLocation);
        endLocationView = (TextView) findViewById(R.id.txtEndLocation);
        avgSpeedView = (TextView) findViewById(R.id.txtAvgSpeed);
        maxSpeedView = (TextView) findViewById(R.id.txtMaxSpeed);
        bonusPointsView = (TextView) findViewById(R.id.txtBonusPoints);
        hardBreakView = (TextView) findViewById(R.id.txtHardBreak);
        rapidSpeedView = (TextView) findViewById(R.id.txtRapidSpeed);
        runningTimeView = (TextView) findViewById(R.id.txtRunningTime);
        idleTimeView = (TextView) findViewById(R.id.txtIdleTime);
        distractionView = (TextView) findViewById(R.id.txtDistraction);
        penaltyView = (TextView) findViewById(R.id.txtPenalty);
        startDateView = (TextView) findViewById(R.id.txtStartDate);
        okButton = (LinearLayout) findViewById(R.id.btnOk);
        // The steps run in order inside one try, so a failure at bonus points, running time or
        // idle time leaves every later view at its layout text; the buttons are wired after the
        // catch and still work.
        try{
            Intent intent = getIntent();
            startTime = intent.getStringExtra("startTime");
            endTime = intent.getStringExtra("endTime");
            startLocation = intent.getStringExtra("startLocation");
            endLocation = intent.getStringExtra("endLocation");
            avgSpeed = intent.getStringExtra("avgSpeed");
            maxSpeed = intent.getStringExtra("maxSpeed");
            bonusPoints = intent.getStringExtra("bonusPoints");
            hardBreak = intent.getStringExtra("hardbreak");
            rapidSpeed = intent.getStringExtra("rapidspeed");
            runningTime = intent.getStringExtra("runningtime");
            idleTime = intent.getStringExtra("idletime");
            distraction = intent.getStringExtra("distraction");
            penalty = intent.getStringExtra("penalty");
            startDate = intent.getStringExtra("startDate");

            startTimeView.setText(startTime);
            endTimeView.setText(endTime);
            startLocationView.setText(startLocation);
            endLocationView.setText(endLocation);
            avgSpeedView.setText(avgSpeed + " km/h");
            maxSpeedView.setText(maxSpeed + " km/h");
            // A null or non-numeric bonusPoints throws here; 7.5 shows as 7.50 in a locale that
            // uses a dot as its decimal separator.
            bonusPointsView.setText(String.format("%.2f",Double.valueOf(bonusPoints)));
            hardBreakView.setText(hardBreak);
            rapidSpeedView.setText(rapidSpeed);
            startDateView.setText(startDate);

            // An empty string shows 00:00:00, but a null extra throws on equals and a value that
            // is not an integer throws in parseInt; idle time below follows the same rules.
            if (!runningTime.equals("")) {
                runningTimeView.setText(formatDuration(Integer.parseInt(runningTime)));
            } else {
                runningTimeView.setText(formatDuration(0));
            }

            if (!idleTime.equals("")) {
                idleTimeView.setText(formatDuration(Integer.parseInt(idleTime)));
            } else {
                idleTimeView.setText(formatDuration(0));
            }

            distractionView.setText(distraction);
            penaltyView.setText(penalty);

        }catch (Exception e){
            e.printStackTrace();
        }
        // onClick function for go back to previous activity
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    // function to convert seconds to HH:mm:ss format for displaying on screen
    public String formatDuration(int seconds) {
        // Treats the seconds as a moment after the epoch and prints only its time of day, so 3725
        // gives 01:02:05, and values of a day or more wrap: 90000 gives 01:00:00. The long
        // multiply keeps large second counts from overflowing int.
        Date d = new Date(seconds * 1000L);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        // Formatting in GMT keeps the device's time zone offset out of the result.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(d);
    }
}
