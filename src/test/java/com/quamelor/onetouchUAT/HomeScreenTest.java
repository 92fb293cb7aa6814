/*
 * Runs MainActivity and its DashboardFragment directly against a local Server started before each
 * test. Tests seed state through SecurePrefs, the trip and profile databases and direct server
 * calls. They then drive clicks, dialogs, permission grants and the GPS provider state, and check
 * the intents started, the dialogs shown and the dashboard text. DriveConfig.isRecording is
 * static, so stop resets it to keep one test's recording flag out of the next.
 */
package com.quamelor.onetouchUAT;

import static com.quamelor.onetouchUAT.HomeTestSupport.lastStarted;
import static com.quamelor.onetouchUAT.HomeTestSupport.press;
import static com.quamelor.onetouchUAT.HomeTestSupport.shown;
import static com.quamelor.onetouchUAT.HomeTestSupport.startedClass;
import static com.quamelor.onetouchUAT.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.amgeneral.amassurance.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quamelor.Data.ProfileData;
import com.quamelor.fragment.DashboardFragment;
import com.quamelor.onetouchUAT.torravik.TorraVikActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util.DriveConfig;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import app.util.TripDatabaseHelper;
import server.Server;

/** The home screen and its dashboard, behind the gate (started directly), with the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * These five permissions are granted together, and the grant results passed to
     * onRequestPermissionsResult list five entries in the same order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE};
    Application context = RuntimeEnvironment.getApplication();
    Server server;

    @Before
    public void start() throws Exception {
        server = Server.start(Server.DEFAULT_PORT);
    }

    @After
    public void stop() {
        server.stop();
        DriveConfig.isRecording = false;
    }

    /**
     * Pending fragment transactions are run first, so a dashboard that was committed but not yet
     * attached can be found in fragment_container.
     */
    DashboardFragment dashboard(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    void insertTrip(String distance, String points) {
        ContentValues trip = new ContentValues();
        trip.put("trip_status", "0");
        // The points length and the distance are appended to the start time so each inserted trip
        // gets a different value. For example, ("30 km", "40") ends in "08:0230 km" and ("25 km",
        // "70") ends in "08:0225 km".
        trip.put("trip_starttime", "15/12/2026 08:0" + points.length() + distance);
        trip.put("trip_distance", distance);
        trip.put("trip_points", points);
        new TripDatabaseHelper(context).getWritableDatabase().insert("trip_details", null, trip);
    }

    @Test
    public void homeScreenUploadsPendingTripsMarksEachSentAndShowsTheSummary() throws Exception {
        HomeTestSupport.registerUser(context);
        insertTrip("30 km", "40");
        insertTrip("25 km", "70");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class);
        // The screen's setup runs inside printed, so everything printed until the greeting starts
        // with "Hello" can be checked afterwards.
        String printed = HomeTestSupport.printed(() -> {
            home.setup();
            waitFor(() -> dashboard(home.get()).welcomeText.getText().toString().startsWith("Hello"));
            return null;
        });
        DashboardFragment dashboard = dashboard(home.get());
        // The captured text must contain neither the IC after "nricno===" nor the vehicle plate;
        // the assertion message shows the captured text if it does.
        assertFalse(printed, printed.contains("nricno===" + HomeTestSupport.IC) || printed.contains("WXY1234"));

        assertEquals("Hello John Doe,", dashboard.welcomeText.getText().toString());
        // After the upload every pending trip must be gone from the local table. The totals then
        // follow from the two inserts: 30 + 25 = 55 km and 40 + 70 = 110 points.
        assertEquals(0, new TripDatabaseHelper(context).getTrips(context).size());
        assertEquals("55", dashboard.kmsText.getText().toString());
        assertEquals(65f, dashboard.kmsProgress.getMaxProgress(), 0);
        assertEquals("110", dashboard.pointsText.getText().toString());
        assertEquals("2", dashboard.levelText.getText().toString());
        assertEquals((float) DriveConfig.levelPoints.get(1), dashboard.pointsProgress.getMaxProgress(), 0);
        assertEquals(10f, dashboard.levelProgress.getMaxProgress(), 0);
        assertEquals(2f, dashboard.levelProgress.getProgress(), 0);

        // While recording, a newly inserted trip must stay in the table after a sync, leaving
        // exactly one row. The greeting is cleared first so waitFor sees the sync finish.
        DriveConfig.isRecording = true;
        insertTrip("5 km", "9");
        dashboard.welcomeText.setText("");
        dashboard.syncTripPoints();
        waitFor(() -> dashboard.welcomeText.getText().toString().startsWith("Hello"));
        assertEquals(1, new TripDatabaseHelper(context).getTrips(context).size());
    }

    @Test
    public void signOutAndStoreUpdateDialogsReachTheirListeners() throws Exception {
        HomeTestSupport.registerUser(context);
        // An IC different from the registered one makes the screen show the "not registered"
        // dialog. Pressing it must open SignupActivity and leave the stored nricno empty.
        SecurePrefs.putSecureString("nricno", "850505055555", context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown("not registered") != null);
        press(shown("not registered"));
        assertEquals(SignupActivity.class.getName(), startedClass());
        assertEquals("", SecurePrefs.getRawString("nricno", context));

        // The update dialog is raised directly through showInfoDialog. Pressing it must open the
        // store page for this package and clear isRegisterUser.
        SecurePrefs.putString("isRegisterUser", "true", context);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardFragment.showInfoDialog(dashboard(second), second, "Please update");
        shadowOf(Looper.getMainLooper()).idle();
        press(shown("Please update"));
        Intent store = lastStarted();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertEquals("", SecurePrefs.getRawString("isRegisterUser", context));
    }

    @Test
    public void cardsBadgesAndBottomNavigationOpenTheirScreens() {
        shadowOf(context).grantPermissions(PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardFragment dashboard = dashboard(activity);
        // The result is discarded; the checks that follow look only at intents started by the
        // clicks.
        lastStarted();

        dashboard.callUsCard.performClick();
        assertEquals("tel:" + context.getString(R.string.call_us), lastStarted().getDataString());
        dashboard.sosCard.performClick();
        Intent sos = lastStarted();
        assertEquals(SOSActivity.class.getName(), sos.getComponent().getClassName());
        assertEquals("[]", sos.getStringExtra("sosvehicle"));
        // Each card is paired with the activity it must start, then clicked in turn.
        Object[][] cards = {{dashboard.workshopCard, WorkshopFinderActivity.class}, {dashboard.branchCard, BranchFinderActivity.class},
                {dashboard.torraVikCard, TorraVikActivity.class},
                {dashboard.evCard, EV_Charging_filter.class}, {dashboard.profileLayout, ProfileActivity.class}};
        for (Object[] card : cards) {
            ((android.view.View) card[0]).performClick();
            assertEquals(((Class<?>) card[1]).getName(), startedClass());
        }
        dashboard.meCard.performClick();
        assertEquals("navigateProfile", lastStarted().getStringExtra("navigateTo"));
        dashboard.claimsCard.performClick();
        assertEquals("navigateClaims", lastStarted().getStringExtra("navigateTo"));
        // meBadge and notificationBadge are static fields on MainActivity, not fields of this
        // activity instance.
        MainActivity.meBadge.performClick();
        assertEquals("navigateProfile", lastStarted().getStringExtra("navigateTo"));
        MainActivity.notificationBadge.performClick();
        assertEquals(NotificationActivity.class.getName(), startedClass());

        BottomNavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.setSelectedItemId(R.id.navigation_proofoflives);
        Intent fitness = lastStarted();
        assertEquals(FitnessActivity.class.getName(), fitness.getComponent().getClassName());
        assertEquals("Dashboard", fitness.getStringExtra("PageName"));
        navigation.setSelectedItemId(R.id.navigation_walkthrough);
        assertEquals(HelpTourActivity.class.getName(), startedClass());
        navigation.setSelectedItemId(R.id.navigation_emergency);
        Intent call = lastStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18000000000", call.getDataString());
        // Going back to home must put a new dashboard instance in the container instead of reusing
        // the old one.
        navigation.setSelectedItemId(R.id.navigation_home);
        assertNotSame(dashboard, dashboard(activity));

        FitnessActivity page = Robolectric.buildActivity(FitnessActivity.class, fitness).setup().get();
        assertEquals(context.getString(R.string.fitness_title), ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
        page.findViewById(R.id.imgBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void resumeAsksForPermissionsThenSettingsThenLocation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Setup without granted permissions must request them with code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Resuming while still denied must show the permission message. Its button leads to this
        // app's details settings.
        controller.pause().resume();
        press(shown(context.getString(R.string.permission_message)));
        Intent details = lastStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + context.getPackageName(), details.getDataString());

        // Once permissions are granted but GPS is off, the next resume must ask for location
        // settings instead.
        shadowOf(context).grantPermissions(PERMISSIONS);
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.pause().resume();
        press(shown(context.getString(R.string.location_settings_prompt)));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted().getAction());
    }

    @Test
    public void grantWithGpsOnAsksNothingMore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(context).grantPermissions(PERMISSIONS);
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Each 0 in the results is PERMISSION_GRANTED. With GPS on, no location prompt may follow.
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, 0, 0, 0, 0});
        assertEquals(null, shown(context.getString(R.string.location_settings_prompt)));
    }

    @Test
    public void extrasWithoutANotificationIdOpenTheDashboard() {
        // A PageName extra without a notifyid must still end with the dashboard resumed.
        Intent intent = new Intent(context, MainActivity.class).putExtra("PageName", "Dashboard");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(dashboard(activity).isResumed());
    }

    /** The platform's geocoder, answering with one address. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns the same single address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "1 Jalan Ampang, Kuala Lumpur");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShadowAddressGeocoder.class)
    public void locationLineShowsTheAddressAndItsTooltip() {
        shadowOf(context).grantPermissions(PERMISSIONS);
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(3.139);
        here.setLongitude(101.687);
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardFragment dashboard = dashboard(activity);
        // Advancing the main looper by 20 ms lets the posted location lookup deliver its address
        // before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        assertEquals("1 Jalan Ampang, Kuala Lumpur", dashboard.locationText.getText().toString());
        dashboard.locationText.performClick();
        // Clicking the location line must open a popup whose TextView repeats the full address.
        TextView bubble = (TextView) shadowOf(context).getLatestPopupWindow().getContentView();
        assertEquals("1 Jalan Ampang, Kuala Lumpur", bubble.getText().toString());
    }

    @Test
    public void videoPollOffersTheAssessmentAndOpensIt() throws Exception {
        HomeTestSupport.registerUser(context);
        // An SOS record and a saved profile phone are needed before the home screen's poll offers
        // a video assessment.
        HomeTestSupport.call("savesosdetails", new JSONObject().put("ic", HomeTestSupport.IC).put("vehicle", "WXY1234"));
        ProfileData profile = new ProfileData();
        profile.setProfilePhone(HomeTestSupport.PHONE);
        new ProfileDatabaseHelper(context).saveProfile(profile);
        shadowOf(context).grantPermissions(PERMISSIONS);
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Ten seconds of looper time are advanced so the poll has run by the time the dialog is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> shown("Video Assessment is available") != null);
        press(shown("Video Assessment is available"));
        Intent video = lastStarted();
        // The expected link is the landing page string followed by the profile phone and "/A". It
        // must reach VideoStreamActivity as dynamicURL and be the URL its WebView loads.
        String url = context.getString(R.string.url_landpage_link) + HomeTestSupport.PHONE + "/A";
        assertEquals(url, video.getStringExtra("dynamicURL"));
        VideoStreamActivity stream = Robolectric.buildActivity(VideoStreamActivity.class, video).setup().get();
        assertEquals(url, shadowOf(stream.webView).getLastLoadedUrl());
    }
}
