/*
 * Click handler bound to one campaign: each press asks MainActivity to set campaignId to REJECT,
 * using the context given at construction.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.view.View;

public class MainRejectListener implements  View.OnClickListener{
    public final MainActivity activity;
    public final   Context context;
    /**
     * Fixed for the listener's lifetime, so each campaign view needs its own instance.
     */
    public final String campaignId;

    public MainRejectListener(MainActivity mainActivity, String campaignId, Context ctx) {
        activity=mainActivity;
        this.campaignId=campaignId;
        this.context =ctx;
    }

    /**
     * Sends REJECT for the campaignId captured at construction, using the captured context.
     */
    @Override
    public void onClick(View v) {
        activity.updateCampaignStatus("REJECT", this.campaignId, this.context);
    }
}
