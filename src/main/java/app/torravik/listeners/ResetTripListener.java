/*
 * Dialog click handler that closes the dialog, then asks the activity to reset the current trip.
 */
package app.torravik.listeners;

import com.quamelor.onetouchUAT.torravik.TorraVikActivity;

import dialog.DialogClickListener;
import dialog.DialogHolder;

public class ResetTripListener implements DialogClickListener {
    public final TorraVikActivity activity;

    public ResetTripListener(TorraVikActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogHolder holder)
    {
        holder.dialog.dismiss();
        activity.resetTrip();
    }
}
