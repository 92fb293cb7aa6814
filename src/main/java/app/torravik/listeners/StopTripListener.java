/*
 * Dialog button handler for the drive screen: it dismisses holder.dialog first and then calls
 * activity.stopTrip(false) on the activity it was given.
 */
package app.torravik.listeners;

import com.quamelor.onetouchUAT.torravik.TorraVikActivity;

import dialog.DialogClickListener;
import dialog.DialogHolder;

public class StopTripListener implements DialogClickListener {


    final public TorraVikActivity activity;

    public StopTripListener(TorraVikActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogHolder holder)
    {
        holder.dialog.dismiss();
        activity.stopTrip(false);
    }
}
