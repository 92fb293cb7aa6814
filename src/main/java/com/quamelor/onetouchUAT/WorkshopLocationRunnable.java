/*
 * Pushes the current location into the workshop finder. It stores the coordinates on the activity,
 * resets the list page size, reselects the current tab, shows nearby places on the map page and
 * sorts the list page by distance. With no location yet, it shows a detecting snackbar and, after
 * 4000 ms, copies LocationService.lastLocation into currentLocation. If that value is set it runs
 * itself again; otherwise it shows the failure text.
 */
package com.quamelor.onetouchUAT;

import android.os.Handler;
import android.view.View;

import com.amgeneral.amassurance.R;
import com.google.android.material.snackbar.Snackbar;
import com.quamelor.fragment.NearbyMapFragment;
import com.quamelor.fragment.WorkshopListFragment;
import com.quamelor.util.LocationService;

public class WorkshopLocationRunnable implements Runnable {
    public final  WorkshopFinderActivity activity;

    public WorkshopLocationRunnable(WorkshopFinderActivity workshopFinderActivity) {
             activity=workshopFinderActivity;

        }

        @Override
        public void run() {
            if (activity.currentLocation != null) {
                activity.latitude = activity.currentLocation.getLatitude();
                activity.longitude = activity.currentLocation.getLongitude();
                // pageSize is static, so resetting it to 10 affects every WorkshopListFragment.
                WorkshopListFragment.pageSize = 10;
                // A selectedTab of 0 reselects the map tab; any other value selects the list tab.
                // Both pages are then updated in the same order.
                if (activity.selectedTab == 0) {
                    activity.tabLayout.getTabAt(0).select();
                } else {
                    activity.tabLayout.getTabAt(1).select();
                }

                ((NearbyMapFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 0)).showNearbyPlaces(activity.latitude, activity.longitude);
                ((WorkshopListFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 1)).sortByDistance(activity.latitude, activity.longitude);
                activity.gpsButton.setVisibility(View.VISIBLE);
            } else {
                activity.detectingSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.detecting_location), Snackbar.LENGTH_LONG);
                activity.detectingSnackbar.show();
                // new Handler() binds to the calling thread's Looper, so the retry runs on that
                // same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after 4000 ms. A fix that arrived meanwhile centres the tabs;
                        // otherwise the failure text shows. The GPS button reappears on both paths.
                        activity.currentLocation = LocationService.lastLocation;
                        if (activity.currentLocation != null) {
                            // The outer run() now sees a non-null currentLocation and takes the
                            // found branch, so this rerun cannot schedule another delay.
                            WorkshopLocationRunnable.this.run();
                            return;
                        }
                        activity.detectingSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.cant_detect_location), Snackbar.LENGTH_LONG);
                        activity.detectingSnackbar.show();
                        activity.gpsButton.setVisibility(View.VISIBLE);
                    }
                }, 4000);
            }
        }
    }
