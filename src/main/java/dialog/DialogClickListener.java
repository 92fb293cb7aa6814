/*
 * Callback for one AlertDialogBuilder button; it runs before any auto-dismiss.
 */
package dialog;

/**
 * Click handler of an AlertDialogBuilder button; gets the holder of the dialog it belongs to.
 */
public interface DialogClickListener {
    void onClick(DialogHolder holder);
}
