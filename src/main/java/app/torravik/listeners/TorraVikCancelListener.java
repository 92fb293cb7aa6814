/*
 * Keeps the activity but onClick uses only the holder: dismissing holder.dialog is its whole
 * effect, so no trip state changes.
 */
package app.torravik.listeners;

import com.quamelor.onetouchUAT.torravik.TorraVikActivity;

import dialog.DialogClickListener;
import dialog.DialogHolder;

/**
 * Cancel button of the drive screen's dialogs: closes the dialog and leaves the trip as it is.
 */
public class TorraVikCancelListener implements DialogClickListener {
    public final TorraVikActivity activity;

    public TorraVikCancelListener(TorraVikActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogHolder holder) {
        holder.dialog.dismiss();
    }
}
