/*
 * Keeps the newest GPS fix in the static lastLocation for other code to read. onCreate registers
 * for GPS updates if either location permission is granted, seeds lastLocation with the last known
 * GPS fix, and adds a GNSS status callback only when fine location is granted. Each new fix
 * replaces lastLocation, and when GNSS reports a stop, lastLocation is cleared to null. Readers
 * must therefore expect null before the first fix and after GPS stops. onDestroy removes both
 * registrations.
 */
package com.quamelor.util;

import androidx.core.content.ContextCompat;
import androidx.core.location.GnssStatusCompat;
import androidx.core.location.LocationManagerCompat;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class LocationService extends Service implements
        LocationListener, GpsStatus.Listener {

    public LocationManager locationManager;

    /**
     * Static, so it can be read without a reference to the service; it is null before any fix and
     * again after a GPS stop.
     */
    public static Location lastLocation;

    // Apps targeting API 31 and up get no GpsStatus events; GNSS status reports the same stop.
    public final GnssStatusCompat.Callback gnssCallback = new GnssStatusCompat.Callback() {
        // Sends the stop through the legacy status handler, so both kinds of status report clear
        // lastLocation in the same way.
        @Override
        public void onStopped() {
            onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when it is started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // With neither permission granted, nothing is registered and lastLocation keeps whatever
        // value it already held.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
            return;
        // A minimum time of 0 and a minimum distance of 0 ask for every fix the GPS provider
        // produces.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, 0, this);
        // GNSS status needs fine location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            LocationManagerCompat.registerGnssStatusCallback(locationManager, gnssCallback, new Handler(Looper.getMainLooper()));

        if (locationManager != null) {
            // getLastKnownLocation can return null, so lastLocation may still be null here until
            // the first update arrives.
            lastLocation = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both removals are needed so that no fix or status callback reaches the service after it
        // is destroyed.
        locationManager.removeUpdates(this);
        LocationManagerCompat.unregisterGnssStatusCallback(locationManager, gnssCallback);
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Only GPS_EVENT_STOPPED changes state; the other events only print a line.
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                System.out.println("GPS_EVENT_STARTED");
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                System.out.println("GPS_EVENT_STARTED");
                lastLocation = null;
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                System.out.println("GPS_EVENT_STARTED");
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                System.out.println("GPS_EVENT_STARTED");
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored, so the previous location stays in place.
        if (location != null) {
            lastLocation = location;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider,
                                int status, Bundle extras) {

    }
    
}
