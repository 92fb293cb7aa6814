/*
 * Shows a finished trip's summary from string intent extras: max and average speed, distance,
 * score, bonus, target points and level label, with a greeting that uses the stored username. The
 * average speed is rounded to two decimals and checked against the max_avg_speed integer resource.
 * Only when it is below that limit is the leading number of the max speed checked against
 * max_speed, and each breach is shown as a message. OK, the back image, the action bar Home button
 * and the system back key all return to MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import text.TextUtil;
import app.util.DriveConfig;
import app.util.GeoUtils;
import app.util.SecurePrefs;

import com.amgeneral.amassurance.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/*
* Shows the summary of a finished trip: speeds, distance and points.
*/
public class TripDetailsActivity extends BaseActivity {

    public TextView maxSpeedText, avgSpeedText, distanceText, earnedPointsText,
            bonusPointText, targetPointsText, levelLabelText, nameText;
    public ImageButton backButton;
    public LinearLayout okButton, moreButton;
    /**
     * All trip values arrive as strings, and onCreate overwrites avgSpeed with its rounded form.
     */
    public String maxSpeed, avgSpeed, distance, score, bonusPoint, targetPoints, levelLabel;

    @Override
    public void onBackPressed() {
        // Unlike the other exits, system back clears the inherited session before returning to
        // MainActivity.
        session.clear();
        Intent intent = new Intent(TripDetailsActivity.this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so that
        // instance comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_details);
        maxSpeedText = findViewById(R.id.txtMaxSpeed);
        avgSpeedText = findViewById(R.id.txtAvgSpeed);
        distanceText = findViewById(R.id.txtDistance);
        bonusPointText = findViewById(R.id.txtBonusPoint);
        earnedPointsText = findViewById(R.id.txtEarnedPoints);
        targetPointsText = findViewById(R.id.txtLevelpoints);
        levelLabelText = findViewById(R.id.txtLevelLabel);
        nameText = findViewById(R.id.txtname);
        okButton = findViewById(R.id.btnOk);
        moreButton = findViewById(R.id.btnMore);
        backButton = findViewById(R.id.imgBack);

        Intent in = getIntent();
        maxSpeed = in.getStringExtra("maxSpeed");
        avgSpeed = in.getStringExtra("avgSpeed");
        distance = in.getStringExtra("distance");
        score = in.getStringExtra("point");
        bonusPoint = in.getStringExtra("bonus_point");
        targetPoints = in.getStringExtra("levelpoints");
        levelLabel = in.getStringExtra("levellabel");
        // Formatting with the English dot separator lets the result parse back in the check below
        // whatever the device locale; for example, "42.456" becomes "42.46" and "40" stays "40".
        avgSpeed = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(Double.valueOf(avgSpeed));
        // The flag is cleared as it is read, so the distraction alert appears once for each time
        // the flag is set.
        if (DriveConfig.hasAlarmed) {
            DriveConfig.hasAlarmed = false;
            GeoUtils.showMessage(TripDetailsActivity.this, getString(R.string.distraction_alert));
        }
        // For example, with an average of 95.5 and a limit of 90, only the no-points message
        // appears and the max speed check is skipped.
        if (Double.parseDouble(avgSpeed) >= getResources().getInteger(R.integer.max_avg_speed))
            GeoUtils.showMessage(TripDetailsActivity.this, getString(R.string.no_points_maxspeed));
        else {
            // For example, "120 km/h" parses to 120. A value with no space makes substring fail at
            // index -1, and a decimal such as "95.5 km/h" fails parseInt; both are caught, so no
            // message is shown.
            try {
                // Max speed looks like "<number> <unit>"; compare the number part
                if (Integer.parseInt(maxSpeed.substring(0, maxSpeed.toLowerCase().indexOf(" ")))
                        >= getResources().getInteger(R.integer.max_speed))
                    GeoUtils.showMessage(TripDetailsActivity.this, getString(R.string.max_speed_content));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The stored username is lowercased before TextUtil.capitalize formats it for the
        // greeting.
        String name = SecurePrefs.getSecureString("username", getApplicationContext()).toLowerCase();
        nameText.setText("Hi, " + TextUtil.capitalize(name));
        // Max speed and distance are shown as received, with whatever unit they carry; only the
        // average speed gets the " Km/h" suffix added here.
        maxSpeedText.setText(maxSpeed);
        avgSpeedText.setText(avgSpeed + " Km/h");
        distanceText.setText(distance);
        earnedPointsText.setText("Score : " + score + " points");
        bonusPointText.setText(bonusPoint);
        targetPointsText.setText("Target Points : " + targetPoints);
        levelLabelText.setText(levelLabel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TripDetailsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // More opens MoreTripDetailsActivity without finishing this one, so going back returns to
        // this summary.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MoreTripDetailsActivity.class);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TripDetailsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Home in the action bar behaves like OK and does not clear the session.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent intent = new Intent(TripDetailsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
