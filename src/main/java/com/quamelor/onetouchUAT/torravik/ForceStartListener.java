package com.quamelor.onetouchUAT.torravik;

import dialog.DialogClickListener;
import dialog.DialogHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog action that starts the trip again with isforcestart set to "Y".
 */
public class ForceStartListener implements DialogClickListener {


    public final TorraVikActivity activity;

    public final JSONObject tripDetails;
    public final String tripKey;

    public ForceStartListener(TorraVikActivity torraVikActivity, JSONObject tripDetails, String tripKey) {
        activity = torraVikActivity;
        this.tripDetails = tripDetails;
        this.tripKey = tripKey;
    }

    @Override
    public void onClick(DialogHolder dialogHolder) {
        try {
            // Only the first "tripdetails" entry is kept. It is changed in place, so tripDetails
            // also carries the flag afterwards.
            JSONObject getTripDetailsObj = tripDetails.getJSONArray("tripdetails").getJSONObject(0);
            getTripDetailsObj.put("isforcestart", "Y");
            JSONArray jsArray = new JSONArray();
            jsArray.put(0, getTripDetailsObj);
            JSONObject obj = new JSONObject();
            obj.put("tripdetails", jsArray);
            System.out.println("cked==================");
            activity.new TripSaveCallback(activity, obj, tripKey, false, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogHolder.dialog.dismiss();
    }
}
