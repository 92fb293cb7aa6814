/*
 * Runs once to take the last known location from LocationHelper and write it into public fields of
 * a WorkshopListFragment, so it reads and changes that fragment's state directly. Any exception
 * from the lookup or the sort is printed and swallowed, which leaves the fields as they were.
 */
package com.quamelor.fragment;

import android.location.Location;

import app.util.LocationHelper;

/**
 * Reads the last known location into the fragment. If there is none, only usingGps is cleared;
 * otherwise the coordinates are stored and the list is re-sorted by distance from them.
 */
public class WorkshopListLocationTask implements Runnable {

    public final WorkshopListFragment fragment;

    public WorkshopListLocationTask(WorkshopListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            LocationHelper.getLastKnownLocation(true, fragment.getActivity());

            Location location = LocationHelper.getLastKnownLocation(true, fragment.getActivity());
            if (location == null) {
                fragment.usingGps = false;
            } else {
                fragment.usingGps = true;
                fragment.userLat = location.getLatitude();
                fragment.userLon = location.getLongitude();
                // Passes the values just stored, so the list order always matches userLat and
                // userLon.
                fragment.sortByDistance(fragment.userLat, fragment.userLon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
