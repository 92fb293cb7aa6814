package com.quamelor.onetouchUAT;

import android.view.View;

public class MainRatingDismissListener implements  View.OnClickListener{
    public final  MainActivity activity;

    public MainRatingDismissListener(MainActivity a) {
             activity=a;

        }

    /**
     * Closes campaignDialog only; no status is sent.
     */
    @Override
    public void onClick(View v) {
        activity.campaignDialog.dismiss();
    }
}
