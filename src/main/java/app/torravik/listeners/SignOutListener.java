/*
 * Signs the user out when the dialog is confirmed. It clears secure preferences, trip tables and
 * stored profiles, then starts the signup screen and closes the activity.
 */
package app.torravik.listeners;

import android.content.Context;
import android.content.Intent;

import com.quamelor.onetouchUAT.SignupActivity;
import com.quamelor.onetouchUAT.torravik.TorraVikActivity;

import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.util.SecurePrefs;

public class SignOutListener implements DialogClickListener {

    final public TorraVikActivity activity;
    final public Context context;

    public SignOutListener(TorraVikActivity activity, Context context)
    {
        this.activity =activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogHolder holder) {
       SecurePrefs.clearPrefs(context);
        activity.tripDatabase.clearAllTables();
        activity.profileDatabase.clearProfiles();

        Intent intent = new Intent(context, SignupActivity.class);
        activity.startActivity(intent);
        activity.finish();
        // finishAffinity also closes the activities below this one in the task, so back navigation
        // can't return to signed-in screens.
        activity.finishAffinity();

        holder.dialog.dismiss();
    }
}
