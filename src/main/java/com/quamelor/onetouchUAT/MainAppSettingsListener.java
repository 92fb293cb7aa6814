/*
 * Closes the activity's permission dialog and opens this app's details page in the system
 * Settings, where its permissions can be changed.
 */
package com.quamelor.onetouchUAT;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class MainAppSettingsListener implements android.content.DialogInterface.OnClickListener{
    public final  MainActivity activity;

    public MainAppSettingsListener(MainActivity mainActivity) {
             activity=mainActivity;

        }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.permissionDialog.dismiss();
        // Clearing the field marks that no permission dialog is open any more.
        activity.permissionDialog = null;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI built from the app's own package name selects this app's details page
        // rather than another's.
        Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }
    }
