/*
 * Robolectric tests that push simulated GPS fixes through the shadow LocationManager and check
 * what the location code records: the last known fix, the static LocationService.lastLocation, and
 * one off_location row per trip. The fix helper posts each fix and then drains the main looper, so
 * listeners see it before the asserts run. LocationService.lastLocation is static and outlives
 * each test, so a test that reads it must reset it or set it up first. Permissions are granted
 * through the shadow application before a service is created, because a service created without
 * them records nothing.
 */
package com.quamelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.util.LocationHelper;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;

/** The location services: last fix for the finders, the off-line route log, the last known fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest {
    Application app;
    LocationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow of this manager is the one fix() feeds, so the services under test must look
        // the manager up the same way to receive the simulated fixes.
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The longitude is always 101.6869, which is why every point in the stored route ends in
     * ",101.6869".
     */
    Location fix(double latitude, float metresPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(101.6869);
        location.setSpeed(metresPerSecond);
        shadowOf(manager).simulateLocation(location);
        // Location callbacks are posted to the main looper, so without idling the asserts would
        // run before any listener saw the fix.
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    @Test
    public void lastKnownFixNeedsALocationPermission() {
        // Cleared first because a fix recorded by another test in the same run would otherwise
        // still be there.
        LocationService.lastLocation = null;
        fix(3.139, 0);
        // A fix exists, but with no location permission granted the helper gives null.
        assertNull(LocationHelper.getLastKnownLocation(true, app));
        Robolectric.buildService(LocationService.class).create();
        // A service created without permission must not register for fixes, so the fix already
        // posted never reaches it.
        assertNull(LocationService.lastLocation);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse permission is enough: the helper now returns the fix posted before the grant.
        assertEquals(3.139, LocationHelper.getLastKnownLocation(true, app).getLatitude(), 0);
        Robolectric.buildService(LocationService.class).create();
        Location moved = fix(3.2, 0);
        // The service created after the grant listens, so a new fix replaces the static value.
        assertEquals(moved.getLatitude(), LocationService.lastLocation.getLatitude(), 0);
    }

    @Test
    public void routeOfMovingFixesIsKeptPerTrip() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The route row is keyed by this stored trip id; the query below looks it up by "T1".
        SecurePrefs.putSecureString("trip_id", "T1", app);
        ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class).create().startCommand(0, 1);
        fix(3.1, 0);
        fix(3.2, 10);
        fix(3.3, 20);
        Cursor row = new ProfileDatabaseHelper(app).getReadableDatabase()
                .rawQuery("select locations, avgspeed from off_location where trip_id=?", new String[]{"T1"});
        // The three fixes go into a single row for the trip, not one row per fix.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // Each point is written as "lat,lng|", trailing separator included, in arrival order.
        assertEquals("3.1,101.6869|3.2,101.6869|3.3,101.6869|", row.getString(0));
        // 54 matches (10 + 20) / 2 m/s × 3.6 = 54 km/h: the zero-speed fix is in the route but not
        // in the average.
        assertEquals(54, row.getDouble(1), 0);
        row.close();
        service.destroy();
    }

    @Test
    public void gpsStopClearsTheFixAndAStoppedServiceTakesNoMore() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        fix(3.2, 0);
        // A GNSS stop must clear the last fix.
        shadowOf(manager).simulateGnssStatusStopped();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LocationService.lastLocation);
        service.destroy();
        // After destroy the service has no listener left, so this fix leaves the value null.
        fix(3.3, 0);
        assertNull(LocationService.lastLocation);
    }
}
