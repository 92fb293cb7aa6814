package com.quamelor.onetouchUAT;

import android.content.Context;
import android.view.View;

public class MainRejectListener implements  View.OnClickListener{
    public final MainActivity activity;
    public final   Context context;
    public final String sosId;

    public MainRejectListener(MainActivity a, String sosId, Context c) {
        activity=a;
        this.sosId=sosId;
        this.context =c;
    }

    /**
     * Sends REJECT for the sosId captured at construction, using the captured context.
     */
    @Override
    public void onClick(View v) {
        activity.updateCampaignStatus("REJECT", this.sosId, this.context);
    }
}
