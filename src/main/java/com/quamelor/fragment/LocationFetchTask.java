/*
 * Runnable that initMap posts after a delay. It reads the last known location; with none, it shows
 * the branches unsorted through loadBranches. Otherwise it stores the coordinates on the fragment
 * and sorts the branches by distance.
 */
package com.quamelor.fragment;

import app.util.LocationHelper;

public class LocationFetchTask implements Runnable{
    public final BranchMapFragment fragment;

    public LocationFetchTask(BranchMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        try {
            //find user lat long
            android.location.Location location=  LocationHelper.getLastKnownLocation(true, fragment.getActivity());
            location=  LocationHelper.getLastKnownLocation(true, fragment.getActivity());
            if (location==null) {
                fragment.loadBranches();
            }else {
                fragment.userLat = location.getLatitude();
                fragment.userLon = location.getLongitude();

                //sort branches by distance from the user's location
                fragment.sortBranchesByDistance(fragment.userLat, fragment.userLon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
