/*
 * Handles the click on a dialog shown with campaign results. It scans the campaign array, adds
 * winning campaigns to the list kept in secure preferences under campaigndetails, and builds a
 * message for type A campaigns. It then clears the shared speed samples and opens either the
 * campaign screen or the trip details screen, passing trip figures read from the activity. Finally
 * it finishes the activity.
 */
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
        boolean iswinner = false, iscampaign = false;
        String campaignmessage = "", storedDetails = "";

        JSONArray campaignDetails = new JSONArray();

        try {

            int totalcampaigns = campaigns.length();
            if (totalcampaigns > 0) {


                // Earlier winners are loaded first, so new ones are appended to them. An empty
                // stored string skips parsing and starts a fresh array.
                storedDetails = SecurePrefs.getSecureString("campaigndetails", activity);
                if (storedDetails.length() > 0) {
                    campaignDetails = new JSONArray(storedDetails);
                }

                iscampaign = false;
                iswinner = false;
                campaignmessage = "";
                // Each type A campaign overwrites the message and the winner flag, so the last one
                // decides. For example, a winning A followed by a non-winning A ends with iswinner
                // false and the eligibility message.
                for (int i = 0; i < totalcampaigns; i++) {

                    JSONObject campaignobj = campaigns.getJSONObject(i);
                    String camptype = campaignobj.get("camptype").toString();

                    if (camptype.equalsIgnoreCase("A")) {
                        // the title stays as the message if building the full text fails
                        campaignmessage = campaignobj.get("camptitle").toString();
                        String winningind = campaignobj.get("winind").toString();
                        if (winningind.equalsIgnoreCase("W")) {

                            // Winner text is winnermsg1, a space, the title, then winnermsg2 with
                            // no space before it, unlike the eligibility text.
                            campaignmessage = activity.getResources().getString(R.string.winnermsg1) + " " + campaignmessage + activity.getResources().getString(R.string.winnermsg2);
                            campaignDetails.put(campaignobj);
                            iswinner = true;
                        } else {

                            iswinner = false;
                            campaignmessage = activity.getResources().getString(R.string.eligiblemsg1) + " " + campaignmessage + " " + activity.getResources().getString(R.string.eligiblemsg2);
                        }
                        iscampaign = true;
                    } else if (campaignobj.get("winind").toString().equalsIgnoreCase("W")) {

                        // Winning campaigns of other types are stored too, but they don't set
                        // iscampaign, so on their own they never open the campaign screen.
                        campaignDetails.put(campaignobj);
                    }
                }
                // The list is written back only when at least one campaign arrived, replacing the
                // stored array with the old entries plus this call's winners.
                SecurePrefs.putSecureString("campaigndetails", campaignDetails.toString(), activity);
            }
        } catch (Exception ex) {
            // Any failure, such as a missing key or unparsable stored JSON, is only logged. The
            // flags keep whatever was set before the failure, and the navigation below still runs.
            ex.printStackTrace();
        }
        DriveConfig.speedSamples.clear();
        // Both screens get the same trip figures, with the average speed turned into a String; the
        // campaign screen also gets the message and the winner flag.
        if (iscampaign) {
            final Intent intent = new Intent(activity, CampaignActivity.class);
            intent.putExtra("campmsg", campaignmessage);
            intent.putExtra("campwinner", iswinner);
            intent.putExtra("maxSpeed", activity.maxSpeedText);
            intent.putExtra("avgSpeed", activity.averageSpeedValue + "");
            intent.putExtra("distance", activity.distanceText);
            intent.putExtra("point", activity.actualPoints);
            intent.putExtra("bonus_point", activity.actualBonusPoints);
            intent.putExtra("levelpoints", activity.nextThreshold);
            intent.putExtra("levellabel", activity.levelLabel);
            activity.startActivity(intent);
            activity.finish();

        } else {
            final Intent intent = new Intent(activity, TripDetailsActivity.class);
            intent.putExtra("maxSpeed", activity.maxSpeedText);
            intent.putExtra("avgSpeed", activity.averageSpeedValue + "");
            intent.putExtra("distance", activity.distanceText);
            intent.putExtra("point", activity.actualPoints);
            intent.putExtra("bonus_point", activity.actualBonusPoints);
            intent.putExtra("levelpoints", activity.nextThreshold);
            intent.putExtra("levellabel", activity.levelLabel);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
