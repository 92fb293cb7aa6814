/*
 * Fills trip history from the local Server with TripsFixture records, then checks the list, its
 * search filters, the date pickers and the details screen. It also checks the trip summary
 * screens, which take DriveConfig statics and intent extras. Each test starts the server, fixes
 * ANDROID_ID and the SecurePrefs entries, and registers the IC value with that device id. loaded()
 * adds three trips and waits for the asynchronous fetch to fill the activity's list before any
 * assertion runs.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.amgeneral.amassurance.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import app.util.DriveConfig;
import app.util.SecurePrefs;
import server.Server;
import server.TripsFixture;

/** Trip history from the server replacement, its search, date pickers and details, and the trip summary screens. */
@RunWith(RobolectricTestRunner.class)
public class TripHistoryActivityTest {
    /**
     * Written under nricno and used as the TripsFixture account, so the records added there are
     * the ones the screen is expected to list.
     */
    static final String IC = "900115101234";
    Server server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = Server.start(Server.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        // This device id matches the one passed to TripsFixture.register below, tying the account
        // to this emulated device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "trips-device");
        // Seeds the aessalt, aesivspec and aespassword entries in SecurePrefs' own file before the
        // first secure write, so every test starts from the same entries. commit makes them
        // visible at once.
        app.getSharedPreferences(SecurePrefs.PREFS_NAME, 0).edit().putString("aessalt", "br3pl4c3m3ntSalt")
                .putString("aesivspec", "k7Wi5rA7eQ7hB2bF").putString("aespassword", "backendReplacementKey").commit();
        SecurePrefs.putSecureString("nricno", IC, app);
        TripsFixture.register(server, IC, "trips-device");
    }

    @After
    public void tearDown() {
        // Stopping frees DEFAULT_PORT for the next test's Server.start.
        server.stop();
    }

    /**
     * Builds one completed (status C) trip record in the server's JSON shape. Only the id, the day
     * of the month, distance, points, bonus, hard brakes, penalty and rapid-acceleration count
     * vary. actualpoints and actualbonuspoints copy points and bonus.
     */
    static String trip(String id, String day, String km, String points, String bonus, String hardBrakes, String penalty, String rapid) {
        return "{\"tripid\":\"" + id + "\",\"levelid\":\"1\",\"starttime\":\"" + day + "-Dec-2026 10:00:00 AM\",\"endtime\":\""
                + day + "-Dec-2026 10:30:00 AM\",\"startlocation\":\"\",\"endlocation\":\"Jalan Ampang\",\"status\":\"C\",\"distance\":\""
                + km + "\",\"maxspeed\":\"85\",\"averagespeed\":\"52\",\"points\":\"" + points + "\",\"bonuspoints\":\"" + bonus
                + "\",\"overallrunningtime\":\"1500\",\"idletme\":\"300\",\"rapidacccount\":\"" + rapid + "\",\"hardbrakecount\":\""
                + hardBrakes + "\",\"distractioncount\":\"0\",\"penalty\":\"" + penalty + "\",\"actualpoints\":\"" + points
                + "\",\"actualbonuspoints\":\"" + bonus + "\"}";
    }

    TripHistoryActivity loaded() throws InterruptedException {
        // Trip 1001 is day 15, 12 km, 18 points, 3.5 bonus, 1 hard brake, 0 penalty and 4 rapid.
        // Trip 1002 is day 16, 30 km, 25 points, no bonus, 2 hard brakes, 5 penalty and 1 rapid.
        // They differ in every varied field, which lets each search query match just one of them.
        TripsFixture.addTrip(server, IC, trip("1001", "15", "12", "18", "3.5", "1", "0", "4"));
        TripsFixture.addTrip(server, IC, trip("1002", "16", "30", "25", "0", "2", "5", "1"));
        // A record with status IC and no other fields, so the tests can show that only completed
        // trips are listed.
        TripsFixture.addTrip(server, IC, "{\"tripid\":\"1003\",\"status\":\"IC\"}");
        TripHistoryActivity activity = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        // The fetch finishes off the main thread and posts back. The loop therefore idles the main
        // looper and sleeps until the list fills or 10 seconds pass. On timeout it returns anyway,
        // and the callers' count assertions fail.
        for (long end = System.currentTimeMillis() + 10000; activity.trips.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void historyListsCompletedTripsAndOpensTheirDetails() throws Exception {
        TripHistoryActivity activity = loaded();
        // Two, not three, because the IC-status record is left out.
        assertEquals(2, activity.tripAdapter.getItemCount());
        // Measuring and laying out the list by hand creates the row views, which the test host
        // does not do on its own.
        activity.tripList.measure(1080, 1920);
        activity.tripList.layout(0, 0, 1080, 1920);
        View row = activity.tripList.getChildAt(0);
        // The first row is day 16, so trips are listed newest first.
        assertEquals("16-Dec-2026", ((TextView) row.findViewById(R.id.txtTripDate)).getText().toString());
        row.findViewById(R.id.txtMore).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(TripHistoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Trip 1002's empty startlocation is passed on as "-".
        assertEquals("-", details.getStringExtra("startLocation"));

        TripHistoryDetailsActivity screen = Robolectric.buildActivity(TripHistoryDetailsActivity.class, details).setup().get();
        // Times come from the starttime string. 1500 running seconds show as 00:25:00 and 300 idle
        // seconds as 00:05:00. The bonus of 0 is shown with two decimals.
        assertEquals("10:00 AM", screen.startTimeView.getText().toString());
        assertEquals("0.00", screen.bonusPointsView.getText().toString());
        assertEquals("00:25:00", screen.runningTimeView.getText().toString());
        assertEquals("00:05:00", screen.idleTimeView.getText().toString());
        assertEquals("Jalan Ampang", screen.endLocationView.getText().toString());
    }

    @Test
    public void tripWithoutEndTimeKeepsTheOthersListed() throws Exception {
        // Added before loaded(), this day-14 trip has no endtime. The list still holds all three
        // completed trips, with this oldest one last at index 2 and "-" as its end time.
        TripsFixture.addTrip(server, IC, "{\"tripid\":\"1000\",\"status\":\"C\",\"starttime\":\"14-Dec-2026 10:00:00 AM\"}");
        TripHistoryActivity activity = loaded();
        assertEquals(3, activity.tripAdapter.getItemCount());
        assertEquals("-", activity.trips.get(2).getFormat_end_time());
    }

    @Test
    public void searchFiltersByEachSpinnerChoice() throws Exception {
        TripHistoryActivity activity = loaded();
        // Spinner position i picks the field query i targets. 3.5 is 1001's bonus, 16-dec is
        // 1002's date in lower case, 2 is 1002's hard brakes, 30 is 1002's distance, 18 is 1001's
        // points, 5 is 1002's penalty and 4 is 1001's rapid count.
        String[] queries = {"3.5", "16-dec", "2", "30", "18", "5", "4"};
        String[] expected = {"1001", "1002", "1002", "1002", "1001", "1002", "1001"};
        for (int i = 0; i < queries.length; i++) {
            // Selecting the spinner item sets selectedFilter to the matching label. Typing then
            // refilters the adapter at once, with no looper idle in between.
            activity.onItemSelected(activity.searchSpinner, null, i, i);
            assertEquals(activity.searchLabels.get(i), activity.selectedFilter);
            activity.searchInput.setText(queries[i]);
            assertEquals(queries[i], 1, activity.tripAdapter.getItemCount());
            assertEquals(queries[i], expected[i], activity.tripAdapter.trips.get(0).getId());
        }
        // A query that matches no trip empties the list and shows the no-data text.
        activity.searchInput.setText("no such value");
        assertEquals(View.VISIBLE, activity.noDataText.getVisibility());
    }

    @Test
    public void pickedStartDateIsShownAndBoundsTheEndPicker() throws Exception {
        TripHistoryActivity activity = loaded();
        // A touch on the from-date field shows the start picker, which is added only after the
        // looper runs.
        activity.fromDateInput.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.startDatePicker.isAdded());
        // onDateSet is called with the picker that raised it, which is how the activity knows
        // which field to fill.
        activity.onDateSet(activity.startDatePicker, 2026, Calendar.DECEMBER, 10);
        assertEquals("10-Dec-2026", activity.fromDateInput.getText().toString());
        activity.toDateInput.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The picked start day becomes the end picker's minimum date.
        assertEquals(10, activity.endDatePicker.getMinDate().get(Calendar.DAY_OF_MONTH));
        activity.onDateSet(activity.endDatePicker, 2026, Calendar.DECEMBER, 12);
        assertEquals("12-Dec-2026", activity.toDateInput.getText().toString());
    }

    @Test
    public void tripSummaryAndMoreDetailsShowTheLastTrip() {
        SecurePrefs.putSecureString("username", "ANN TAN", app);
        // These statics are set before either screen is built because MoreTripDetailsActivity
        // shows them: 1500 and 300 seconds become 00:25:00 and 00:05:00.
        DriveConfig.hasAlarmed = false;
        DriveConfig.runningSeconds = 1500;
        DriveConfig.idleSeconds = 300;
        DriveConfig.rapidAccelCount = 2;
        DriveConfig.speedPenalty = 5;
        Intent intent = new Intent(app, TripDetailsActivity.class).putExtra("maxSpeed", "115 Km/h").putExtra("avgSpeed", "87")
                .putExtra("distance", "12 Km").putExtra("point", "7").putExtra("bonus_point", "2.4")
                .putExtra("levelpoints", "100").putExtra("levellabel", "LEVEL 1");
        TripDetailsActivity summary = Robolectric.buildActivity(TripDetailsActivity.class, intent).setup().get();
        // With these extras the summary opens with the max_speed_content alert already shown.
        assertEquals(summary.getString(R.string.max_speed_content),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("87 Km/h", summary.avgSpeedText.getText().toString());
        assertEquals("Score : 7 points", summary.earnedPointsText.getText().toString());
        assertEquals("Target Points : 100", summary.targetPointsText.getText().toString());
        // The stored username is shown after "Hi, " in title case.
        assertTrue(summary.nameText.getText().toString().startsWith("Hi, Ann"));
        summary.moreButton.performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreTripDetailsActivity.class.getName(), more.getComponent().getClassName());

        MoreTripDetailsActivity counters = Robolectric.buildActivity(MoreTripDetailsActivity.class, more).setup().get();
        assertEquals("00:25:00", counters.runningTimeText.getText().toString());
        assertEquals("00:05:00", counters.idleTimeText.getText().toString());
        assertEquals("2", counters.rapidAccelerationText.getText().toString());
        assertEquals("5", counters.penaltyText.getText().toString());

        // Going back from the summary starts the main screen.
        summary.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tripSummaryReadsAFractionalAverageInACommaLocale() {
        Locale before = Locale.getDefault();
        // Under the German default the decimal separator is a comma, yet the "52.5" extra must
        // still parse and print with a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            SecurePrefs.putSecureString("username", "ANN TAN", app);
            Intent intent = new Intent(app, TripDetailsActivity.class).putExtra("maxSpeed", "90 Km/h").putExtra("avgSpeed", "52.5");
            TripDetailsActivity summary = Robolectric.buildActivity(TripDetailsActivity.class, intent).setup().get();
            assertEquals("52.5 Km/h", summary.avgSpeedText.getText().toString());
        } finally {
            // Restoring the default keeps other tests in their original locale.
            Locale.setDefault(before);
        }
    }
}
