/*
 * Collects settings in public fields, then build() makes an AppCompat AlertDialog from them
 * without showing it. Buttons are created with null listeners and rewired in an OnShowListener,
 * because the dialog's buttons exist only once it is shown. Replacing their click listeners
 * removes the dialog's own close-on-click, so closing depends on autoDismiss. Title, message and
 * buttons are fixed at build(); the listeners are read at show time and autoDismiss at click time.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the app's alert dialogs from public fields. Each button runs its listener with the dialog's
 * holder; with autoDismiss the dialog closes after the listener has run.
 */
public class AlertDialogBuilder {
    private final Context context;
    public String title;
    public String message;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public boolean autoDismiss = true;
    public boolean showPositiveButton;
    public String positiveText;
    public DialogClickListener positiveListener;
    public String negativeText;
    public DialogClickListener negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (showPositiveButton || positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        final DialogHolder holder = new DialogHolder(dialog);
        dialog.setOnShowListener(shown -> {
            wire(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener, holder);
            wire(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener, holder);
        });
        return dialog;
    }

    private void wire(AlertDialog dialog, int which, DialogClickListener listener, DialogHolder holder) {
        // getButton gives null for a button that wasn't added, and that button is skipped.
        if (dialog.getButton(which) == null) {
            return;
        }
        dialog.getButton(which).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(holder);
            }
            // The dialog closes only after the listener returns. With autoDismiss false it stays
            // open until the listener or other code closes it.
            if (autoDismiss) {
                dialog.dismiss();
            }
        });
    }
}
