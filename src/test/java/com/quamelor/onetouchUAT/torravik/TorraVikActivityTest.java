/*
 * Runs TorraVikActivity against the local Server through whole trips. Starting a trip fetches a
 * trip id. GpsServices turns simulated GPS fixes into distance, speed samples and event lists held
 * in DriveConfig statics. Stopping saves the trip, and the tests read the stored record back from
 * TripsFixture. Other tests cover the clock, the permission and GPS prompts, forced stops by a
 * call, by idling or by a mock location, and the points rules. The helpers share the activity
 * field: open() rebuilds it, startTrip() and press() drive its alerts, and drive() runs a whole
 * trip and returns what the server stored.
 */
package com.quamelor.onetouchUAT.torravik;

import com.quamelor.onetouchUAT.HomeTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.amgeneral.amassurance.R;
import com.google.gson.JsonObject;
import com.quamelor.onetouchUAT.App;
import com.quamelor.onetouchUAT.CampaignActivity;
import com.quamelor.onetouchUAT.InfoLevelActivity;
import com.quamelor.onetouchUAT.SignupActivity;
import com.quamelor.onetouchUAT.TripHistoryActivity;
import com.quamelor.util.CallReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.util.DriveConfig;
import app.util.SecurePrefs;
import server.Server;
import server.TripsFixture;

/** The drive-safe screen, its trips through the server replacement, the tracking service and the forced stops. */
@RunWith(RobolectricTestRunner.class)
public class TorraVikActivityTest {
    /**
     * The account the trips are stored under, written as nricno in setUp.
     */
    static final String IC = "900115101234";
    /**
     * Must equal the ANDROID_ID set in setUp, since TripsFixture.register ties the account to this
     * id.
     */
    static final String DEVICE = "trips-device";
    Server server;
    Application app;
    /**
     * Set by open(). Helpers and tests act on whichever screen was opened last.
     */
    TorraVikActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Server.start(Server.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        app.getSharedPreferences(SecurePrefs.PREFS_NAME, 0).edit().putString("aessalt", "br3pl4c3m3ntSalt")
                .putString("aesivspec", "k7Wi5rA7eQ7hB2bF").putString("aespassword", "backendReplacementKey").commit();
        SecurePrefs.putSecureString("nricno", IC, app);
        // Granted up front so the screen does not stop at its permission prompt. The permission
        // test denies one afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // DriveConfig, CallReceiver and GpsServices keep state in statics that outlive a test, so
        // every field a trip touches is reset here. A fresh TripState means no trip is being
        // tracked.
        DriveConfig.currentTrip = new TripState();
        DriveConfig.tripStartTime = "";
        DriveConfig.tripEndTime = "";
        DriveConfig.hasAlarmed = false;
        DriveConfig.mockLocationDetected = false;
        CallReceiver.callState = 0;
        GpsServices.startCount = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void open() {
        activity = Robolectric.buildActivity(TorraVikActivity.class).setup().get();
    }

    /** The last alert shown (the request progress dialogs are left out). */
    AlertDialog dialog() {
        // Scans from the newest shown dialog backwards and skips any that is not an androidx
        // AlertDialog. It returns null when none was shown, and message() then throws.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    void press(int which) {
        // the builder wires its buttons when the dialog has been shown
        shadowOf(Looper.getMainLooper()).idle();
        dialog().getButton(which).performClick();
        // The second idle runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps START and waits for the server's R006. */
    void startTrip() throws InterruptedException {
        // The previous alert is kept so the wait ends only on a new one, not on an alert still
        // showing from an earlier step.
        AlertDialog before = dialog();
        activity.startLayout.performClick();
        HomeTestSupport.waitFor(() -> dialog() != before && dialog().isShowing());
    }

    GpsServices service() {
        // Robolectric only records a service start, so the test builds and creates GpsServices
        // itself to make its handling of fixes run.
        return Robolectric.buildService(GpsServices.class).create().get();
    }

    /**
     * Speed is in metres per second, so 6 and 13 become 21.6 and 46.8 km/h. The longitude and the
     * 5 m accuracy are fixed, and mock marks the fix as coming from a mock provider.
     */
    void fix(double latitude, float metresPerSecond, boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(101.6869);
        location.setAccuracy(5);
        location.setSpeed(metresPerSecond);
        location.setMock(mock);
        // simulateLocation hands the fix to listeners registered with the LocationManager, and the
        // idle then runs anything they posted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenShowsStoredTotalsClockAndOpensItsScreens() {
        // The stored totals in tripDetails are read on open: 150 points, 25 as "25 KMS", and level
        // 2 shown out of 10.
        SecurePrefs.putSecureString("tripDetails", "{\"totalpoints\":150,\"levelid\":2,\"distance\":25}", app);
        open();
        assertEquals("150", activity.pointsView.getText().toString());
        assertEquals("25 KMS", activity.kmsView.getText().toString());
        assertEquals("2/10", activity.levelView.getText().toString());
        // After a second the clock has ticked at least once, showing the day name and a 12-hour
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.timeView.getText().toString().matches("[A-Za-z]+,\\d\\d:\\d\\d:\\d\\d [AP]M"));

        activity.historyButton.performClick();
        assertEquals(TripHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.infoButton.performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoLevelActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("one", info.getStringExtra("html_type"));
        // The last known fix feeds the map link, whose data carries this latitude and longitude as
        // the start address.
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(3.139);
        last.setLongitude(101.6869);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(last);
        activity.gpsButton.performClick();
        assertEquals("https://maps.google.com/maps?saddr=3.139,101.6869", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void closedScreenStopsItsClock() {
        ActivityController<TorraVikActivity> controller = Robolectric.buildActivity(TorraVikActivity.class).setup();
        controller.pause().stop().destroy();
        // The field is blanked after destroy. If the clock still ran, two seconds of idling would
        // write a time into it.
        controller.get().timeView.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", controller.get().timeView.getText().toString());
    }

    @Test
    public void missingPermissionsAndGpsOffArePrompted() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<TorraVikActivity> controller = Robolectric.buildActivity(TorraVikActivity.class).setup();
        // With READ_PHONE_STATE denied, setup requests permissions with code 100.
        assertEquals(100, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        // The pause and resume after the request bring up permissionDialog.
        controller.pause().resume();
        android.app.AlertDialog explained = controller.get().permissionDialog;
        // Earlier starts are cleared so the next one read is the settings screen opened by the
        // positive button.
        shadowOf(controller.get()).clearNextStartedActivities();
        explained.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With permissions now granted, the GPS provider is switched off so the next resume shows
        // gpsStateReceiver's dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.pause().resume();
        assertTrue(controller.get().gpsStateReceiver.dialog.isShowing());
    }

    @Test
    public void gpsSwitchedOffWhileShowingPromptsUntilItIsBack() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open();
        // Turning the provider off while the screen is open shows the receiver's dialog, and
        // turning it back on hides it again.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.gpsStateReceiver.dialog.isShowing());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.gpsStateReceiver.dialog.isShowing());
    }

    @Test
    public void tripIsTrackedSavedAndEndsInTheCampaignSummary() throws Exception {
        TripsFixture.register(server, IC, DEVICE);
        open();
        startTrip();
        // The fixture hands out 1001 as the first trip id, stored under Htripid. START becomes
        // STOP, and the GpsServices start is requested.
        assertTrue(message().startsWith("Your trip has started"));
        assertTrue(DriveConfig.currentTrip.tracking);
        assertEquals("STOP", activity.startLabel.getText().toString());
        assertEquals(GpsServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("1001", SecurePrefs.getSecureString("Htripid", app));

        service();
        // The latitude moves 0.11 degrees north, about 12.2 km. Speeds of 21.6, 46.8, 21.6, 0 and
        // 0 km/h give one rapid acceleration (21 to 46) and two hard brakes (46 to 21, 21 to 0),
        // each named by whole km/h. Only three of the five fixes leave a speed sample.
        fix(3.1390, 6, false);
        fix(3.2490, 13, false);
        fix(3.2490, 6, false);
        fix(3.2490, 0, false);
        fix(3.2490, 0, false);
        assertEquals(Arrays.asList("21-46"), DriveConfig.rapidAccelEvents);
        assertEquals(Arrays.asList("46-21", "21-0"), DriveConfig.hardBrakeEvents);
        assertEquals(3, DriveConfig.speedSamples.size());
        assertTrue(activity.distanceView.getText().toString().matches("12\\.\\d+ km"));
        // the elapsed time moves once a second, so the looper rests in between
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // runningTimerView is static, so it is read from the class rather than the activity.
        assertEquals("00:00:02", TorraVikActivity.runningTimerView.getText().toString());

        // The first STOP tap only asks for confirmation with end_trip, and the negative button
        // keeps the trip tracking.
        activity.startLayout.performClick();
        assertEquals(activity.getString(R.string.end_trip), message());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertTrue(DriveConfig.currentTrip.tracking);
        activity.startLayout.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        HomeTestSupport.waitFor(() -> message().startsWith("Your trip has been saved"));
        JsonObject saved = TripsFixture.lastTrip(server, IC);
        // The saved record has status C, 12 km from the 12.2 km covered, a 29 km/h average, bonus
        // 6 and the one rapid acceleration. The label then returns to START.
        assertEquals("C", saved.get("status").getAsString());
        assertEquals(12, saved.get("distance").getAsInt());
        assertEquals(29, saved.get("averagespeed").getAsInt());
        assertEquals(6, saved.get("bonuspoints").getAsInt());
        assertEquals(1, saved.get("rapidacccount").getAsInt());
        assertEquals("START", activity.startLabel.getText().toString());

        // Confirming the saved alert opens CampaignActivity with the campaign message and the
        // trip's distance and average, and closes this screen.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), summary.getComponent().getClassName());
        assertTrue(summary.getStringExtra("campmsg").contains("December Drive"));
        assertEquals("12 Km", summary.getStringExtra("distance"));
        assertEquals("29", summary.getStringExtra("avgSpeed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openTripOffersForcedStartAndUnknownDeviceSignsOut() throws Exception {
        TripsFixture.register(server, IC, DEVICE);
        open();
        startTrip();
        // A fresh TripState and a new screen leave the server holding the first trip open while
        // the app tracks nothing. The next START is therefore told that trip has not ended.
        DriveConfig.currentTrip = new TripState();
        open();
        startTrip();
        assertTrue(message().contains("has not ended"));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertFalse(DriveConfig.currentTrip.tracking);
        startTrip();
        // Accepting the forced start closes the open trip on the server with status IC and starts
        // trip 1002 under Htripid.
        press(AlertDialog.BUTTON_POSITIVE);
        HomeTestSupport.waitFor(() -> DriveConfig.currentTrip.tracking);
        assertEquals("1002", SecurePrefs.getSecureString("Htripid", app));
        assertEquals("IC", TripsFixture.lastTrip(server, IC).get("status").getAsString());

        // the first screen's trip was replaced: finishing it is refused and the screen resets
        SecurePrefs.putSecureString("Htripid", "1001", app);
        activity.distanceText = "5.00 km";
        DriveConfig.speedSamples.add(50.0);
        activity.stopTrip(false);
        HomeTestSupport.waitFor(() -> message().contains("already ended"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("START", activity.startLabel.getText().toString());
    }

    @Test
    public void deviceNotRegisteredSignsOut() throws Exception {
        // The fixture registers a different account with this device, so this IC is reported as
        // not registered. Confirming clears nricno, opens signup and finishes.
        TripsFixture.register(server, "800101101234", DEVICE);
        open();
        startTrip();
        assertTrue(message().contains("not registered"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SignupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SecurePrefs.getSecureString("nricno", app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callIdleAndMockLocationStopTheTripWithItsOwnTimes() throws Exception {
        TripsFixture.register(server, IC, DEVICE);
        open();
        startTrip();
        // These are stale values as an earlier trip would leave them. The call stop must send this
        // trip's own running time and end address instead.
        DriveConfig.runningSeconds = 9999;
        DriveConfig.endAddress = "Jalan Lama";
        // An OFFHOOK phone-state broadcast delivered straight to CallReceiver stops the trip as a
        // distraction. The trip is saved as IC with distractioncount 1, a running time under a
        // minute, and the endtime held in DriveConfig.tripEndTime.
        new CallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        HomeTestSupport.waitFor(() -> message().equals(activity.getString(R.string.distraction_alert)));
        JsonObject call = TripsFixture.lastTrip(server, IC);
        assertEquals("IC", call.get("status").getAsString());
        assertEquals(1, call.get("distractioncount").getAsInt());
        assertTrue(call.get("overallrunningtime").getAsInt() < 60);
        assertEquals(DriveConfig.tripEndTime, call.get("endtime").getAsString());
        // the earlier trip's end address gives way to the current one (none known on this host)
        assertEquals("", call.get("endlocation").getAsString());

        startTrip();
        GpsServices service = service();
        // standing still: the idle timer counts the seconds, and at its end asks to stop
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Read before the stop, because the stored idletme must equal this count.
        int idleSeconds = DriveConfig.idleSeconds;
        assertTrue(idleSeconds >= 3);
        // onFinish is called directly rather than waiting out the timer's full length, and its
        // alert asks to stop the trip.
        service.idleTimer.onFinish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.if_nodistance_morethanTime), message());
        press(AlertDialog.BUTTON_POSITIVE);
        // With no distance covered, the stop ends on the min_km alert.
        HomeTestSupport.waitFor(() -> message().equals(activity.getString(R.string.min_km)));
        assertEquals(String.valueOf(idleSeconds), TripsFixture.lastTrip(server, IC).get("idletme").getAsString());
        assertFalse(DriveConfig.currentTrip.tracking);

        startTrip();
        // A fix flagged as mock stops tracking with the mocklocation alert. The trip stays open on
        // the server and the distance resets to 0 Km.
        fix(3.1390, 6, true);
        assertEquals(activity.getString(R.string.mocklocation), message());
        assertTrue(TripsFixture.openTrip(server, IC) != null);
        assertEquals("0 Km", activity.distanceText);
    }

    /** Starts a trip, lets it end with this distance and these speed samples, and returns what the server stored. */
    JsonObject drive(String distance, Double... speeds) throws Exception {
        startTrip();
        // Setting distanceText and the speed samples directly gives the stop its distance and
        // average without any GPS fix.
        activity.distanceText = distance;
        DriveConfig.speedSamples.addAll(Arrays.asList(speeds));
        // Captured before stopping so the wait ends only on a newly stored trip with tracking off.
        JsonObject last = TripsFixture.lastTrip(server, IC);
        activity.startLayout.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        HomeTestSupport.waitFor(() -> TripsFixture.lastTrip(server, IC) != last && !DriveConfig.currentTrip.tracking);
        return TripsFixture.lastTrip(server, IC);
    }

    @Test
    public void bonusPenaltyAndLevelRules() throws Exception {
        TripsFixture.register(server, IC, DEVICE);
        // A completed trip worth 95 points leaves the account just below the next level before the
        // first drive.
        TripsFixture.addTrip(server, IC, "{\"status\":\"C\",\"points\":\"95\",\"distance\":\"95\"}");
        open();
        // 95 points before: 12 km and a 6-point bonus reach level 2, which adds the level-up bonus
        JsonObject levelUp = drive("12.16 km", 21.6, 46.8, 21.6);
        // 28 is 12 distance points plus the 6 bonus plus 10 added by the level-up. actualpoints
        // and actualbonuspoints keep the 12 and the 6.
        assertEquals(28, levelUp.get("points").getAsInt());
        assertEquals(12, levelUp.get("actualpoints").getAsInt());
        assertEquals(6, levelUp.get("actualbonuspoints").getAsInt());
        assertEquals("2", levelUp.get("levelid").getAsString());
        // Each drive ends on the saved alert. Pressing it and reopening gives the next drive a
        // fresh screen.
        press(AlertDialog.BUTTON_POSITIVE);
        open();
        // over max_speed with an average under max_avg_speed: the penalty is taken from the points
        JsonObject penalty = drive("12.16 km", 60.0, 115.0);
        // The average is (60 + 115) / 2 = 87.5 km/h, so the stored 7 is the 12 points less the 5
        // penalty, with a 2.4 bonus and 115 as the max speed.
        assertEquals(7, penalty.get("points").getAsInt());
        assertEquals(5, penalty.get("penalty").getAsInt());
        assertEquals(2.4, penalty.get("bonuspoints").getAsDouble(), 0.001);
        assertEquals(115, penalty.get("maxspeed").getAsInt());
        press(AlertDialog.BUTTON_POSITIVE);
        open();
        // an average at or over max_avg_speed loses every point
        JsonObject fast = drive("12.16 km", 120.0, 115.0);
        // The average is (120 + 115) / 2 = 117.5 km/h, so there are no points and no penalty.
        assertEquals(0, fast.get("points").getAsInt());
        assertEquals(0, fast.get("penalty").getAsInt());
        press(AlertDialog.BUTTON_POSITIVE);
        open();
        // 5 km at an average of 6.5 km/h is saved as IC with the min_avgspeed alert, and 0.85 km
        // is saved as IC with min_km.
        assertEquals("IC", drive("5.00 km", 5.0, 8.0).get("status").getAsString());
        assertEquals(activity.getString(R.string.min_avgspeed), message());
        assertEquals("IC", drive("0.85 km", 30.0).get("status").getAsString());
        // the second trip on this screen averages its own samples only
        assertEquals(30, TripsFixture.lastTrip(server, IC).get("averagespeed").getAsInt());
        assertEquals(activity.getString(R.string.min_km), message());
    }

    @Test
    public void milesPreferenceShowsMilesAndSavesKilometres() throws Exception {
        TripsFixture.register(server, IC, DEVICE);
        // miles_per_hour in the default preferences changes the shown units while the saved
        // distance stays in kilometres.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("miles_per_hour", true).commit();
        App.isInBackground = false;
        open();
        startTrip();
        service();
        fix(3.1390, 6, false);
        fix(3.2490, 13, false);
        // The same 12.2 km shows as about 7.6 mi and 46.8 km/h as 29, yet the server still
        // receives 12 km.
        assertTrue(activity.distanceView.getText().toString().matches("7\\.\\d+ mi"));
        assertEquals("29 ", TorraVikActivity.currentSpeedView.getText().toString());
        activity.startLayout.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        HomeTestSupport.waitFor(() -> message().startsWith("Your trip has been saved"));
        assertEquals(12, TripsFixture.lastTrip(server, IC).get("distance").getAsInt());
    }

    @Test
    public void tripInACommaLocaleIsScored() throws Exception {
        Locale before = Locale.getDefault();
        // German formatting writes decimals with a comma. The "12.16 km" distance must still score
        // the same 12 points and 6 bonus, and the default is restored in finally for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            TripsFixture.register(server, IC, DEVICE);
            open();
            JsonObject saved = drive("12.16 km", 21.6, 46.8, 21.6);
            assertEquals(12, saved.get("actualpoints").getAsInt());
            assertEquals(6, saved.get("actualbonuspoints").getAsInt());
        } finally {
            Locale.setDefault(before);
        }
    }
}
