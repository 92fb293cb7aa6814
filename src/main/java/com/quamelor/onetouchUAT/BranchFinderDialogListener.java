package com.quamelor.onetouchUAT;

import android.view.View;

import dialog.DialogClickListener;
import dialog.DialogHolder;

public class BranchFinderDialogListener implements DialogClickListener {
    public final  BranchFinderActivity activity;

    public BranchFinderDialogListener(BranchFinderActivity branchFinderActivity) {
             activity=branchFinderActivity;

        }

    /**
     * Makes the GPS button visible, then dismisses the dialog that was passed in.
     */
    @Override
    public void onClick(DialogHolder dialog) {
        activity.gpsButton.setVisibility(View.VISIBLE);
        dialog.dialog.dismiss();
    }
}
