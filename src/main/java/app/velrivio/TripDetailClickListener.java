/*
 * Handles a tap on a trip row: it copies that trip's values into the adapter's shared fields,
 * fills defaults for blank ones and launches TripHistoryDetailsActivity with them as Intent
 * extras. Running and idle time default to "0", start and end location to "-", and bonus points
 * are reformatted to at most one decimal place. Each click overwrites the adapter fields before
 * the Intent is built from them.
 */
package app.velrivio;

import android.content.Intent;
import android.view.View;

import com.quamelor.Data.TripHistoryData;
import com.quamelor.onetouchUAT.TripHistoryDetailsActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TripDetailClickListener implements View.OnClickListener {
    public final TripHistoryAdapter adapter;
    public final TripHistoryData    trip;

    /**
     * The trip is captured when the row is bound, so a click sends that trip's data even if the
     * list changes later.
     */
    public TripDetailClickListener(TripHistoryAdapter adapter, TripHistoryData trip) {
        this.adapter = adapter;
        this.trip = trip;
    }

    @Override
    public void onClick(View view) {


        adapter.formatStartTime = trip.getFormat_start_time();
        adapter.formatEndTime = trip.getFormat_end_time();
        adapter.startLocation = trip.getStart_location();
        adapter.endLocation = trip.getEnd_location();
        adapter.averageSpeed = trip.getAverage_speed();
        adapter.maxSpeed = trip.getMaxSpeed();
        adapter.bonusPoints = trip.getNon_change_bonus_points();
        adapter.hardBrakeCount = trip.getHardbrakecnt();
        adapter.rapidAccelerationCount = trip.getRapidaccelerationcnt();
        adapter.formatStartDate = trip.getFormat_start_date();
        // A null or empty running time is sent as "0"; idle time below follows the same rule.
        if (trip.getOverallrunningtime() == null || trip.getOverallrunningtime().length() == 0) {
            adapter.runningTime = "0";
        } else {
            adapter.runningTime = trip.getOverallrunningtime();
        }
        if (trip.getTripidletme() == null || trip.getTripidletme().length() == 0) {
            adapter.idleTime = "0";
        } else {
            adapter.idleTime = trip.getTripidletme();
        }
        adapter.distraction = trip.getDistraction();
        adapter.penalty = trip.getPenalty();


        // A blank location becomes "-" so the details screen shows a placeholder.
        if (adapter.startLocation == null || adapter.startLocation.isEmpty() || adapter.startLocation.equals("")) {
            adapter.startLocation = "-";
        }
        if (adapter.endLocation == null || adapter.endLocation.isEmpty() || adapter.endLocation.equals("")) {
            adapter.endLocation = "-";
        }

        Intent intent = new Intent(adapter.context, TripHistoryDetailsActivity.class);
        // NEW_TASK is required when starting an activity from a Context that is not an Activity,
        // which adapter.context may be.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("startTime", adapter.formatStartTime);
        intent.putExtra("endTime", adapter.formatEndTime);
        intent.putExtra("startLocation", adapter.startLocation);
        intent.putExtra("endLocation", adapter.endLocation);
        intent.putExtra("avgSpeed", adapter.averageSpeed);
        intent.putExtra("maxSpeed", adapter.maxSpeed);
        String bonusPoints = adapter.bonusPoints;
        // English symbols keep '.' as the decimal separator. "#.#" keeps at most one decimal and
        // drops a trailing zero, so "12.34" becomes "12.3" and "7.0" becomes "7". bonusPoints must
        // parse as a double, or Double.valueOf throws.
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        double bonusValue = Double.valueOf(bonusPoints);
        String roundedBonus = df.format(bonusValue);
        intent.putExtra("bonusPoints", roundedBonus);
        intent.putExtra("hardbreak", adapter.hardBrakeCount);
        intent.putExtra("rapidspeed", adapter.rapidAccelerationCount);
        intent.putExtra("runningtime", adapter.runningTime);
        intent.putExtra("idletime", adapter.idleTime);
        intent.putExtra("distraction", adapter.distraction);
        intent.putExtra("penalty", adapter.penalty);
        intent.putExtra("startDate", adapter.formatStartDate);

        adapter.context.startActivity(intent);


    }
}
