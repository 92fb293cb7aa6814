/*
 * When the user confirms the dialog, this wipes SecurePrefs, every table of the dashboard's
 * tripDatabase and its stored profiles. It then finishes the host activity, sends the user to the
 * home screen and dismisses the dialog.
 */
package com.quamelor.fragment;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.SecurePrefs;

public class ExitToHomeListener implements DialogClickListener{
    public final DashboardFragment dashboardFragment;
    public final Context context;

    public ExitToHomeListener(DashboardFragment dashboardFragment, Context context) {
        this.dashboardFragment = dashboardFragment;
        this.context = context;
    }

    @Override
    public void onClick(@NonNull DialogHolder dialogHolder) {
        SecurePrefs.clearPrefs( context);
        dashboardFragment.tripDatabase.clearAllTables();
        dashboardFragment.profileStore.clearProfiles();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // The home intent starts in a new task of its own.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // finish only schedules the close, so the fragment is still attached when startActivity
        // runs just after.
        dashboardFragment.getActivity().finish();
        dashboardFragment.startActivity(startMain);

        dialogHolder.dialog.dismiss();
    }
}
