/*
 * Volley success handler that decides from a JSON response whether a video is available for the
 * dashboard's profile. If either indicator equals "Y", it sets the dashboard's videoAvailable and
 * videoUrl, shows the video dialog and drops everything pending on refreshHandler. Otherwise it
 * clears both fields.
 */
package com.quamelor.fragment;

import android.util.Log;

import com.amgeneral.amassurance.R;

import com.android.volley.Response;

import org.json.JSONObject;

public class VideoIndicatorListener implements Response.Listener<JSONObject>{
    public final DashboardFragment dashboardFragment;

    public VideoIndicatorListener(DashboardFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("RES:",response.toString());
        try {
            String  indicator= response.getString("videoStreamingInd");
            String uploadInd=   response.getString("videoUploadInd");
            // All three keys are read before the check, so a missing videoTinyKey throws
            // JSONException, and the catch then skips the "Y" path as well.
            String tinyKey=response.getString("videoTinyKey");

            // The comparison is case-sensitive, so "y" does not match.
            if(indicator.equals("Y") || uploadInd.equals("Y")){
                System.out.println("YYaaaaaaaaaaaaa");
                dashboardFragment.videoAvailable=true;
                // The URL is the url_landpage_link string followed by profilePhone and "/A".
                dashboardFragment.videoUrl =dashboardFragment.getString(R.string.url_landpage_link)+ dashboardFragment.profilePhone+"/A";
                dashboardFragment.showVideoDialog();
                // Passing null removes every pending callback and message on refreshHandler.
                dashboardFragment.refreshHandler.removeCallbacksAndMessages(null);
            }else{
                Log.d("Tiny:",tinyKey);
                dashboardFragment.videoAvailable=false;
                dashboardFragment.videoUrl = "";
                System.out.println("No Indicators available");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
