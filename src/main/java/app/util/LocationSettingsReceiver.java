/*
 * Keeps one activity and one prompt dialog in fields shared by its two entry points. A screen
 * calls requestLocationSettings, which records the activity and, while GPS is off, shows a prompt
 * whose OK button opens the location source settings. onReceive runs on each provider change:
 * while that activity is still live and GPS is off it asks again, otherwise it dismisses a prompt
 * that is still showing.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.amgeneral.amassurance.R;

/**
 * Asks the user to turn location on, through the platform's location settings screen, while GPS is
 * off. Registered for PROVIDERS_CHANGED_ACTION by a screen that hands itself in as activity, it
 * asks when GPS is switched off while that screen is showing.
 */
public class LocationSettingsReceiver extends BroadcastReceiver {

    public Activity activity;
    public AlertDialog dialog;

    public void requestLocationSettings(final Activity activity) {
        this.activity = activity;
        // The same activity supplies the location service, the dialog's window and the settings
        // launch.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only while GPS is off, and one prompt at a time, however often the screen resumes.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || (dialog != null && dialog.isShowing())) {
            return;
        }
        // The field keeps the newest prompt, so the showing check above and onReceive's dismiss
        // act on it.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.location_settings_prompt)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.no_thanks, null)
                .show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no recorded activity, one that is finishing, or GPS back on, the else branch runs
        // instead, e.g. switching GPS on while the prompt shows closes it.
        if (activity != null && !activity.isFinishing() && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            requestLocationSettings(activity);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
