package app.torravik.listeners;

import com.quamelor.onetouchUAT.torravik.TorraVikActivity;

import dialog.DialogClickListener;
import dialog.DialogHolder;

public class TorraVikDismissListener implements DialogClickListener {


    final public TorraVikActivity activity;

    public TorraVikDismissListener(TorraVikActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogHolder holder)
    {
        // Dismisses first, then stops the trip with false, the same steps as
        // TorraVikDismissCallback.
        holder.dialog.dismiss();
        activity.stopTrip(false);
    }
}
