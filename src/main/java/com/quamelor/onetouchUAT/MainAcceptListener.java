package com.quamelor.onetouchUAT;

import android.content.Context;
import android.view.View;

public class MainAcceptListener implements View.OnClickListener {
    public final   MainActivity activity;
    public final   Context context;
    public final String sosId;

    public MainAcceptListener(MainActivity a, String sosId, Context c) {
        activity=a;
        this.sosId=sosId;
        this.context =c;
    }

    /**
     * Sends ACCEPT for the sosId captured at construction, using the captured context.
     */
    @Override
    public void onClick(View v) {
        activity.updateCampaignStatus("ACCEPT", this.sosId, this.context);
    }
}
