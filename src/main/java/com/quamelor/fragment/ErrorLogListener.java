package com.quamelor.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * The fragment argument is not kept. Errors are only written to the Volley log.
 */
public class ErrorLogListener implements Response.ErrorListener {
    public ErrorLogListener(DashboardFragment dashboardFragment) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("Error: " + error.getMessage());
    }
}
