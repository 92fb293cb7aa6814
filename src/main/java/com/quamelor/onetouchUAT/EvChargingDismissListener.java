/*
 * Shows the EV charging screen's GPS button again and closes the dialog, making the button visible
 * before the dismiss call.
 */
package com.quamelor.onetouchUAT;

import android.view.View;

import dialog.DialogClickListener;
import dialog.DialogHolder;

public class EvChargingDismissListener implements DialogClickListener {
    public final EV_Charging_filter activity;

    public EvChargingDismissListener(EV_Charging_filter evChargingActivity) {
             activity =evChargingActivity;
        }


    @Override
    public void onClick(DialogHolder dialog) {
        activity.gpsButton.setVisibility(View.VISIBLE);
        dialog.dialog.dismiss();
    }
}
