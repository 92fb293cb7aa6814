/*
 * Shows the workshop finder's GPS button again and closes the dialog, making the button visible
 * before the dismiss call.
 */
package com.quamelor.onetouchUAT;

import android.view.View;

import dialog.DialogClickListener;
import dialog.DialogHolder;

public class WorkshopDismissListener implements DialogClickListener {
    public final  WorkshopFinderActivity activity;

    public WorkshopDismissListener(WorkshopFinderActivity workshopFinderActivity) {
             activity=workshopFinderActivity;

        }


    @Override
    public void onClick(DialogHolder dialog) {
        activity.gpsButton.setVisibility(View.VISIBLE);
        dialog.dialog.dismiss();
    }
}
