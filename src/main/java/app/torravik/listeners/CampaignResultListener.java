package app.torravik.listeners;

import android.content.Intent;

import com.amgeneral.amassurance.R;
import com.quamelor.onetouchUAT.CampaignActivity;
import com.quamelor.onetouchUAT.TripDetailsActivity;
import com.quamelor.onetouchUAT.torravik.TorraVikActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.DriveConfig;
import app.util.SecurePrefs;

public class CampaignResultListener implements DialogClickListener {

    public final TorraVikActivity activity;
    public final JSONArray campaigns;

    public CampaignResultListener(TorraVikActivity activity,JSONArray campaigns)
    {
        this.activity = activity;
        this.campaigns = campaigns;
    }

    @Override
    public void onClick(DialogHolder holder) {

        holder.dialog.dismiss();
        // These defaults lead to TripDetailsActivity if there are no campaigns or parsing fails
        // early.
        boolean iswinner = false, iscampaign = false;
        String campaignmessage = "", campstr = "";

        JSONArray jsonArray = new JSONArray();

        try {

            int totalcampaigns = campaigns.length();
            if (totalcampaigns > 0) {


                campstr = SecurePrefs.getSecureString("campaigndetails", activity);
                // An empty stored string starts a fresh list; otherwise new winners are appended
                // to what is already stored.
                if (campstr.length() > 0) {
                    jsonArray = new JSONArray(campstr);
                }

                iscampaign = false;
                iswinner = false;
                campaignmessage = "";
                // Only type "A" sets the message, so with several type "A" entries the last one
                // wins. Winners of any type are appended, with no check against what is stored.
                for (int i = 0; i < totalcampaigns; i++) {

                    JSONObject campaignobj = campaigns.getJSONObject(i);
                    // get throws on a missing key, which ends the loop and skips the save below.
                    String camptype = campaignobj.get("camptype").toString();

                    if (camptype.equalsIgnoreCase("A")) {
                        // the title stays as the message if building the full text fails
                        campaignmessage = campaignobj.get("camptitle").toString();
                        String winningind = campaignobj.get("winind").toString();
                        if (winningind.equalsIgnoreCase("W")) {

                            campaignmessage = activity.getResources().getString(R.string.winnermsg1) + " " + campaignmessage + activity.getResources().getString(R.string.winnermsg2);
                            jsonArray.put(campaignobj);
                            iswinner = true;
                        } else {

                            iswinner = false;
                            campaignmessage = activity.getResources().getString(R.string.eligiblemsg1) + " " + campaignmessage + " " + activity.getResources().getString(R.string.eligiblemsg2);
                        }
                        iscampaign = true;
                    } else if (campaignobj.get("winind").toString().equalsIgnoreCase("W")) {

                        jsonArray.put(campaignobj);
                    }
                }
                // Saved only if the whole loop finishes; a failure part-way leaves the stored
                // details unchanged.
                SecurePrefs.putSecureString("campaigndetails", jsonArray.toString(), activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared on every path before the screen is left.
        DriveConfig.speedSamples.clear();
        if (iscampaign) {
            // Both targets receive the same trip figures; only CampaignActivity also gets the
            // message and the winner flag.
            final Intent i = new Intent(activity, CampaignActivity.class);
            i.putExtra("campmsg", campaignmessage);
            i.putExtra("campwinner", iswinner);
            i.putExtra("maxSpeed", activity.maxSpeedText);
            // Appending "" turns the average speed into a String extra.
            i.putExtra("avgSpeed", activity.averageSpeedValue + "");
            i.putExtra("distance", activity.distanceText);
            i.putExtra("point", activity.actualPoints);
            i.putExtra("bonus_point", activity.actualBonusPoints);
            i.putExtra("levelpoints", activity.nextThreshold);
            i.putExtra("levellabel", activity.levelLabel);
            activity.startActivity(i);
            activity.finish();

        } else {
            final Intent in = new Intent(activity, TripDetailsActivity.class);
            in.putExtra("maxSpeed", activity.maxSpeedText);
            in.putExtra("avgSpeed", activity.averageSpeedValue + "");
            in.putExtra("distance", activity.distanceText);
            in.putExtra("point", activity.actualPoints);
            in.putExtra("bonus_point", activity.actualBonusPoints);
            in.putExtra("levelpoints", activity.nextThreshold);
            in.putExtra("levellabel", activity.levelLabel);
            activity.startActivity(in);
            activity.finish();
        }
    }
}
