package com.quamelor.fragment;

import network.NetworkError;
import network.NetworkLog;
import network.RequestCallbacks;

/**
 * The fragment argument is not kept. Errors are only written to NetworkLog with an empty tag.
 */
public class ErrorLogListener implements RequestCallbacks.ErrorListener {
    public ErrorLogListener(DashboardFragment dashboardFragment) {
    }

    @Override
    public void onError(NetworkError error) {
        NetworkLog.write("", "Error: " + error.getMessage());
    }
}
