/*
 * A click handler that closes the dialog held in MainActivity.campaignDialog.
 */
package com.quamelor.onetouchUAT;

import android.view.View;

public class MainCampaignDismissListener implements  View.OnClickListener{
    /**
     * campaignDialog is read at click time, so it must be set before the click.
     */
    public final  MainActivity activity;

    public MainCampaignDismissListener(MainActivity mainActivity) {
             activity=mainActivity;

        }

    /**
     * Closes campaignDialog only; no status is sent.
     */
    @Override
    public void onClick(View v) {
        activity.campaignDialog.dismiss();
    }
}
