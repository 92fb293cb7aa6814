/*
 * Wraps one built dialog. AlertDialogBuilder makes one holder per dialog and passes the same
 * holder to both of its buttons.
 */
package dialog;

import android.app.Dialog;

/**
 * Hands the shown dialog to its button listeners.
 */
public class DialogHolder {
    public Dialog dialog;

    public DialogHolder(Dialog dialog) {
        this.dialog = dialog;
    }
}
