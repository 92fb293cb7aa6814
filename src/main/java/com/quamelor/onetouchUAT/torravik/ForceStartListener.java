/*
 * Dialog click handler that resubmits a trip with a force-start flag. It takes the first entry of
 * the tripdetails array, sets isforcestart to "Y", wraps it as the sole element of a new
 * tripdetails array, and passes that request with url to a new TripSaveCallback on the activity.
 */
package com.quamelor.onetouchUAT.torravik;

import dialog.DialogClickListener;
import dialog.DialogHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForceStartListener implements DialogClickListener {


    public final TorraVikActivity activity;

    public final JSONObject tripDetails;
    public final String url;

    public ForceStartListener(TorraVikActivity torraVikActivity, JSONObject tripDetails, String url) {
        activity = torraVikActivity;
        this.tripDetails = tripDetails;
        this.url = url;
    }

    @Override
    public void onClick(DialogHolder dialogHolder) {
        try {
            JSONObject tripObj = tripDetails.getJSONArray("tripdetails").getJSONObject(0);
            tripObj.put("isforcestart", "Y");
            JSONArray jsArray = new JSONArray();
            jsArray.put(0, tripObj);
            JSONObject request = new JSONObject();
            request.put("tripdetails", jsArray);
            System.out.println("cked==================");
            activity.new TripSaveCallback(activity, request, url, false, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the dialog closes even when the JSON is missing or
        // malformed.
        dialogHolder.dialog.dismiss();
    }
}
