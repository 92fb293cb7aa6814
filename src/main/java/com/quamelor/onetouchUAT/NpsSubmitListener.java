package com.quamelor.onetouchUAT;

import android.view.View;

import com.amgeneral.amassurance.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.SecurePrefs;

public class NpsSubmitListener implements View.OnClickListener {
    public final   MainActivity activity;
    public final String sosId;

    public NpsSubmitListener(MainActivity a, String sosId) {
        this.activity=a;
        this.sosId=sosId;
        }

    @Override
    public void onClick(View v) {

        // An npsRating of 0 means no rating was chosen, so nothing is sent.
        if(activity.npsRating!=0) {
            String sosId=this.sosId;
            System.out.println("nricno==="+SecurePrefs.getSecureString("nricno",this.activity));
            try {
                String rnd = this.activity.getString(R.string.basepath)+this.activity.getString(R.string.url_savenpsrating);

                // Example body: {"npsRating":[{"npsid":"1","rating":4,"ic":…}],"sosid":…}. A JSON
                // failure is only printed.
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("npsid", "1");
                object.put("rating", activity.npsRating);
                object.put("ic", SecurePrefs.getSecureString("nricno",this.activity));
                array.put(object);
                JSONObject obj = new JSONObject();
                obj.put("npsRating", array);
                obj.put("sosid", sosId);
                activity.new RatingCallback(activity, obj, rnd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
