/*
 * Applies the activity's known location to the branch finder's map and list pages. While no
 * location is known, it shows a detecting snackbar instead, and 4000 ms later shows a failure
 * message if there is still none. It works only through public fields of the BranchFinderActivity
 * it is given: it reads currentLocation and selectedTab, and writes snackbar, latitude, longitude,
 * the selected tab and the GPS button. When a location is present, both pages are sorted by
 * distance from it.
 */
package com.quamelor.onetouchUAT;

import android.os.Handler;
import android.view.View;

import com.amgeneral.amassurance.R;
import com.google.android.material.snackbar.Snackbar;
import com.quamelor.fragment.BranchListFragment;
import com.quamelor.fragment.BranchMapFragment;

public class BranchFinderLocationRunnable implements Runnable {
    public final  BranchFinderActivity activity;

    public BranchFinderLocationRunnable(BranchFinderActivity branchFinderActivity) {
             activity=branchFinderActivity;

        }

        @Override
        public void run() {
            if (activity.currentLocation != null) {
                // Hides the snackbar the activity currently holds, such as the detecting message
                // set by the else branch on an earlier run, before the pages change.
                activity.snackbar.dismiss();
                activity.latitude = activity.currentLocation.getLatitude();
                activity.longitude = activity.currentLocation.getLongitude();
                // The branches differ only in which tab is selected and which page is sorted
                // first. A selectedTab of 0 selects the map tab (index 0); any other value selects
                // the list tab (index 1). Both pages are re-sorted either way.
                if (activity.selectedTab == 0) {
                    // visibleCount is static, so resetting it to 10 affects every
                    // BranchListFragment, not only the one in this pager.
                    BranchListFragment.visibleCount = 10;
                    activity.tabLayout.getTabAt(0).select();
                    ((BranchMapFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 0)).sortBranchesByDistance(activity.latitude, activity.longitude);
                    ((BranchListFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 1)).sortBranchesByDistance(activity.latitude, activity.longitude);
                    activity.gpsButton.setVisibility(View.VISIBLE);
                } else {
                    BranchListFragment.visibleCount = 10;
                    activity.tabLayout.getTabAt(1).select();
                    ((BranchListFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 1)).sortBranchesByDistance(activity.latitude, activity.longitude);
                    ((BranchMapFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 0)).sortBranchesByDistance(activity.latitude, activity.longitude);
                    activity.gpsButton.setVisibility(View.VISIBLE);
                }
            } else {
                activity.snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.detecting_location), Snackbar.LENGTH_LONG);
                activity.snackbar.show();
                // new Handler() binds to the calling thread's Looper, so the delayed check runs on
                // that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    // This check runs after 4000 ms, and the GPS button is shown whether or
                    // not a location arrived.
                    if (activity.currentLocation == null) {
                            activity.snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.cant_detect_location), Snackbar.LENGTH_LONG);
                            activity.snackbar.show();
                    }
                    activity.gpsButton.setVisibility(View.VISIBLE);
                    }
                }, 4000);
            }
        }
    }
