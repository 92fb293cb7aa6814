/*
 * Runs once, posted by BranchListFragment: it reads the last known location and decides whether
 * the fragment lists branches in input order or by distance. Any exception is printed, and the
 * list stays empty.
 */
package com.quamelor.fragment;

import android.location.Location;

import app.util.LocationHelper;

public class LocationLoader implements Runnable {
    public final BranchListFragment fragment;

    public LocationLoader(BranchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            LocationHelper.getLastKnownLocation(true, fragment.getActivity());
            Location location = LocationHelper.getLastKnownLocation(true, fragment.getActivity());
            // With no location, the unsorted first page is shown.
            if (null == location) {
                fragment.loadBranchPage();
            } else {
                // The coordinates are stored on the fragment so Load More can reuse them.
                fragment.latitude = location.getLatitude();
                fragment.longitude = location.getLongitude();
                fragment.sortBranchesByDistance(fragment.latitude, fragment.longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
