/*
 * Pushes the user's location into the EV charging screen. It stores the coordinates on the
 * activity, resets the list page size, reselects the current tab, shows nearby markers on the map
 * page and sorts the list page by distance. With no location yet, it shows a detecting snackbar
 * and, after 4000 ms, copies LocationService.lastLocation into the activity. If that value is set,
 * it runs itself again; otherwise it shows the failure text and restores the GPS button.
 */
package com.quamelor.onetouchUAT;

import android.os.Handler;
import android.view.View;

import com.amgeneral.amassurance.R;
import com.google.android.material.snackbar.Snackbar;
import com.quamelor.fragment.EvChargingListFragment;
import com.quamelor.fragment.EvChargingMapFragment;
import com.quamelor.util.LocationService;

public class EvChargingLocationRunnable implements Runnable {
    public final EV_Charging_filter activity;

    public EvChargingLocationRunnable(EV_Charging_filter evChargingActivity) {
             activity=evChargingActivity;

        }

        @Override
        public void run() {
            if (activity.userLocation != null) {
                activity.userLatitude = activity.userLocation.getLatitude();
                activity.userLongitude = activity.userLocation.getLongitude();
                // pageSize is static, so resetting it to 10 affects every EvChargingListFragment.
                EvChargingListFragment.pageSize = 10;
                // A currentTab of 0 reselects the map tab; any other value selects the list tab.
                // The pages are then updated in the same order in both cases.
                if (activity.currentTab == 0) {
                    activity.tabLayout.getTabAt(0).select();
                } else {
                    activity.tabLayout.getTabAt(1).select();
                }
                // Page 0 is cast to EvChargingMapFragment and page 1 to EvChargingListFragment; any
                // other fragment there throws ClassCastException.
                ((EvChargingMapFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 0)).showNearbyMarkers(activity.userLatitude, activity.userLongitude);
                ((EvChargingListFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 1)).sortByDistance(activity.userLatitude, activity.userLongitude);
                activity.gpsButton.setVisibility(View.VISIBLE);
            } else {
                activity.gpsSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.detecting_location), Snackbar.LENGTH_LONG);
                activity.gpsSnackbar.show();
                // new Handler() binds to the calling thread's Looper, so the retry runs on that
                // same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after 4000 ms. A fix that arrived meanwhile is applied;
                        // otherwise the failure text shows.
                        activity.userLocation = LocationService.lastLocation;
                        if (activity.userLocation != null) {
                            // The outer run() sees a non-null userLocation and takes the found
                            // branch, so this rerun cannot schedule another delay.
                            EvChargingLocationRunnable.this.run();
                            return;
                        }
                        activity.gpsSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.cant_detect_location), Snackbar.LENGTH_LONG);
                        activity.gpsSnackbar.show();
                        activity.gpsButton.setVisibility(View.VISIBLE);
                    }
                }, 4000);
            }
        }
    }
