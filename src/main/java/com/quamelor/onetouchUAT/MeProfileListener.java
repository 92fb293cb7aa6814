/*
 * Stores "Y" under bioAlertDisplay in SecurePrefs, closes the dialog, then opens ProfileActivity
 * from the Me screen.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.SecurePrefs;

public class MeProfileListener implements  DialogClickListener{
    public final  MeActivity activity;

    public MeProfileListener(MeActivity meActivity) {
             activity=meActivity;

        }

    @Override
    public void onClick(DialogHolder holder) {
        SecurePrefs.putSecureString("bioAlertDisplay","Y", activity.getApplicationContext());
        holder.dialog.dismiss();
        Intent intent=new Intent(activity, ProfileActivity.class);
        activity.startActivity(intent);
    }
}
