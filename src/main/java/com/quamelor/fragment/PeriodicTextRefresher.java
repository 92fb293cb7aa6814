/*
 * Runnable that refreshes the dashboard's location text from GeoUtils and then posts itself again
 * every 20000 ms on the given handler. The loop stops only when its callbacks are removed from
 * that handler.
 */
package com.quamelor.fragment;

import android.os.Handler;

import app.util.GeoUtils;

public class PeriodicTextRefresher implements Runnable{
    public final DashboardFragment dashboardFragment;
    public final Handler handler;

    public PeriodicTextRefresher(DashboardFragment dashboardFragment, Handler handler) {
        this.dashboardFragment = dashboardFragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        //location update
        String loc = GeoUtils.getAddressFromLocation(dashboardFragment.getActivity());

        // An empty address leaves the earlier text and tooltip state unchanged, and the refresh is
        // still scheduled again.
        if(!loc.equals(""))
        {
            dashboardFragment.locationText.setText(loc);
            dashboardFragment.tooltipEnabled = true;
        }
        handler.postDelayed(this, 20000); //20 seconds
    }
}
