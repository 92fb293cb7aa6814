/*
 * A click handler that closes MainActivity's npsDialog.
 */
package com.quamelor.onetouchUAT;

import android.view.View;

public class MainNpsDismissListener implements View.OnClickListener {
    /**
     * The field is read at click time, so the dialog held then is the one closed.
     */
    public final MainActivity activity;

    public MainNpsDismissListener(MainActivity mainActivity) {
             activity=mainActivity;

        }

    /**
     * Closes npsDialog without submitting a rating.
     */
    @Override
    public void onClick(View v) {
        activity.npsDialog.dismiss();
    }
}
