/*
 * On confirm, this clears SecurePrefs, finishes the host activity and opens the app's store page.
 * The market URI is limited to the Play Store app; if that cannot be started, it opens the web
 * store page for the same package instead.
 */
package com.quamelor.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.SecurePrefs;

public class RateAppListener implements DialogClickListener{
    public final DashboardFragment dashboardFragment;
    public final Context context;

    public RateAppListener(DashboardFragment dashboardFragment, Context context) {
        this.dashboardFragment = dashboardFragment;
        this.context = context;
    }

    @Override
    public void onClick(@NonNull DialogHolder dialogHolder) {
        SecurePrefs.clearPrefs( context);
        dashboardFragment.getActivity().finish();
        // The package name is still readable after finish, because finish only schedules the
        // close.
        String packageName = dashboardFragment.getActivity().getApplicationContext().getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Restricting the intent to the Play Store package makes startActivity throw
            // ActivityNotFoundException when that app is missing, which sends control to the catch
            // below.
            goToMarket.setPackage("com.android.vending");
            dashboardFragment.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            dashboardFragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        // The dialog is dismissed after both paths, including the web fallback.
        dialogHolder.dialog.dismiss();
    }
}
