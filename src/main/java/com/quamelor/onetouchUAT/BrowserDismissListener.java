/*
 * Closes the dialog whose button was pressed and does nothing else, whatever button index arrives
 * as which.
 */
package com.quamelor.onetouchUAT;

import android.content.DialogInterface;

public class BrowserDismissListener implements DialogInterface.OnClickListener {
    public BrowserDismissListener(BrowserActivity activity) {
             
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
