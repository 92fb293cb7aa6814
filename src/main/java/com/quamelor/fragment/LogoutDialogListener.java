/*
 * When the user confirms logout, this clears SecurePrefs, every tripDatabase table and the stored
 * profiles. It then opens SignupActivity, finishes the current activity and dismisses the dialog.
 */
package com.quamelor.fragment;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.quamelor.onetouchUAT.SignupActivity;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.SecurePrefs;

public class LogoutDialogListener implements DialogClickListener{
    public final DashboardFragment dashboardFragment;
    public final Context context;

    public LogoutDialogListener(DashboardFragment dashboardFragment, Context context) {
        this.dashboardFragment = dashboardFragment;
        this.context = context;
    }

    @Override
    public void onClick(@NonNull DialogHolder dialogHolder) {
        SecurePrefs.clearPrefs( context);
        dashboardFragment.tripDatabase.clearAllTables();
        dashboardFragment.profileStore.clearProfiles();
        // Signup is started before finish, so the user moves straight to it and not back to an
        // earlier screen.
        dashboardFragment.startActivity(new Intent(context, SignupActivity.class));
        dashboardFragment.getActivity().finish();
        dialogHolder.dialog.dismiss();
    }
}
