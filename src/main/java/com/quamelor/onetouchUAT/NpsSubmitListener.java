/*
 * Sends the chosen NPS score for one campaign. It builds a request body holding a one-element
 * npsRating array (npsid "1", the rating, and ic read from SecurePrefs) plus sosid set to
 * campaignId. It then hands the body and the save-rating URL to MainActivity's RatingCallback.
 */
package com.quamelor.onetouchUAT;

import android.view.View;

import com.amgeneral.amassurance.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.SecurePrefs;

public class NpsSubmitListener implements View.OnClickListener {
    public final   MainActivity activity;
    public final String campaignId;

    public NpsSubmitListener(MainActivity mainActivity, String campaignId) {
        this.activity=mainActivity;
        this.campaignId=campaignId;
        }

    @Override
    public void onClick(View v) {

        // An npsRating of 0 means no rating was chosen, so nothing is sent.
        if(activity.npsRating!=0) {
            System.out.println("nricno==="+SecurePrefs.getSecureString("nricno",this.activity));
            try {
                String url = this.activity.getString(R.string.basepath)+this.activity.getString(R.string.url_savenpsrating);

                JSONArray ratings = new JSONArray();
                JSONObject rating = new JSONObject();
                rating.put("npsid", "1");
                rating.put("rating", activity.npsRating);
                rating.put("ic", SecurePrefs.getSecureString("nricno",this.activity));
                ratings.put(rating);
                JSONObject requestBody = new JSONObject();
                requestBody.put("npsRating", ratings);
                requestBody.put("sosid", campaignId);
                // The callback object is created and not kept, so the send depends only on its
                // constructor.
                activity.new RatingCallback(activity, requestBody, url);
            } catch (Exception e) {
                // JSON or lookup errors are only printed; the user gets no feedback, and npsRating
                // is left unchanged.
                e.printStackTrace();
            }
        }

    }
}
