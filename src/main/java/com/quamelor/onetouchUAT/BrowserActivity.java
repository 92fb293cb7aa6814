/*
 * Shows a confirmation dialog whose message is the "url" extra. OK and No hand the click to
 * BrowserOpenListener and BrowserDismissListener, and every dismissal, whether from a button or
 * from back, ends the activity, so the screen never outlives its dialog.
 */
package com.quamelor.onetouchUAT;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.amgeneral.amassurance.R;

import app.base.BaseActivity;

/**
 * Offers to open the "url" extra in an external browser. The screen closes with the offer.
 */
public class BrowserActivity extends BaseActivity {
    /**
     * Read from the intent in onCreate and also used as the dialog's message.
     */
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");

        new AlertDialog.Builder(this)
                .setTitle(R.string.open_in_browser)
                .setMessage(url)
                .setPositiveButton(R.string.ok, new BrowserOpenListener(this))
                .setNegativeButton(R.string.no, new BrowserDismissListener(this))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
