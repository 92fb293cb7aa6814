package com.quamelor.onetouchUAT;

import android.view.View;

public class MainDismissListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainDismissListener(MainActivity a) {
             activity=a;

        }

    /**
     * Closes npsDialog without submitting a rating.
     */
    @Override
    public void onClick(View v) {
        activity.npsDialog.dismiss();
    }
}
