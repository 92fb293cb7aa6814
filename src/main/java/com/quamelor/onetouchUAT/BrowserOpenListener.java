/*
 * Opens the activity's url in whichever app handles an ACTION_VIEW intent when the dialog button
 * is pressed.
 */
package com.quamelor.onetouchUAT;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class BrowserOpenListener implements DialogInterface.OnClickListener {
    public final  BrowserActivity activity;

    public BrowserOpenListener(BrowserActivity browserActivity) {
             activity=browserActivity;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // activity.url is read at click time, so the value the field holds then is what gets
            // opened.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.url));
            activity.startActivity(intent);
        }
    }
