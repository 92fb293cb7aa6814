/*
 * Posted by EvChargingListFragment a few seconds after its view is made, it reads the last known
 * location and, when there is one, stores it on the fragment and re-sorts the list by distance.
 * Without a location it only marks the fragment as having none, and any exception is printed.
 */
package com.quamelor.fragment;

import android.location.Location;

import app.util.LocationHelper;

public class LocationRefreshTask implements Runnable {

    public final EvChargingListFragment fragment;

    public LocationRefreshTask(EvChargingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            LocationHelper.getLastKnownLocation(true, fragment.getActivity());

            Location location = LocationHelper.getLastKnownLocation(true, fragment.getActivity());

            // A null location keeps Load More and the filter callback in stored-order mode.
            if (location == null) {
                fragment.locationAvailable = false;
            } else {
                fragment.locationAvailable = true;
                fragment.latitude = location.getLatitude();
                fragment.longitude = location.getLongitude();
                fragment.sortByDistance(fragment.latitude, fragment.longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
