package com.quamelor.onetouchUAT;

import android.content.Context;
import android.view.View;

public class MainAcceptListener implements View.OnClickListener {
    public final   MainActivity activity;
    public final   Context context;
    public final String campaignId;

    public MainAcceptListener(MainActivity a, String campaignId, Context c) {
        activity=a;
        this.campaignId=campaignId;
        this.context =c;
    }

    /**
     * Sends ACCEPT for the campaignId captured at construction, using the captured context.
     */
    @Override
    public void onClick(View v) {
        activity.updateCampaignStatus("ACCEPT", this.campaignId, this.context);
    }
}
