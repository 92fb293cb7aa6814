/*
 * When the permission dialog's button is pressed, closes that dialog and opens the system settings
 * page for this app, leaving the activity running.
 */
package app.torravik.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.quamelor.onetouchUAT.torravik.TorraVikActivity;

public class OpenAppSettingsListener implements DialogInterface.OnClickListener {

    public final TorraVikActivity activity;

    public OpenAppSettingsListener(TorraVikActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        activity.permissionDialog.dismiss();
        activity.permissionDialog = null;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI carrying the app's own package name tells the settings action which app's
        // details page to show.
        Uri uri = Uri.fromParts("package",
                activity.getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);

    }
}
