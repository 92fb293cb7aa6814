/*
 * Opens three single-purpose pages straight from intents and checks what each one shows or starts.
 * The campaign page takes a message, winner flag and trip figures and passes the figures on to the
 * trip details page. The info page maps its html_type extra to a string resource used as the URL.
 * The browser page opens with a dialog that hands its URL to an outside viewer.
 */
package com.quamelor.onetouchUAT;

import static com.quamelor.onetouchUAT.HomeTestSupport.lastStarted;
import static com.quamelor.onetouchUAT.HomeTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.amgeneral.amassurance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.SecurePrefs;

/** The campaign result, information and browser pages. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    Application context = RuntimeEnvironment.getApplication();

    @Test
    public void campaignResultGreetsAndForwardsTheTripFigures() {
        // The stored name is upper case, and the greeting must show it in title case after "Hi, ".
        SecurePrefs.putSecureString("username", "JANE TAN", context);
        Intent intent = new Intent(context, CampaignActivity.class).putExtra("campmsg", "You won December Drive")
                .putExtra("campwinner", true).putExtra("distance", "60").putExtra("point", "10");
        CampaignActivity activity = Robolectric.buildActivity(CampaignActivity.class, intent).setup().get();
        assertEquals("Hi, Jane Tan", activity.nameText.getText().toString());
        assertEquals(context.getString(R.string.congratulations), activity.levelLabelText.getText().toString());

        // OK must start TripDetailsActivity with the distance passed through and finish the
        // campaign page. No avgSpeed extra was given, so the forwarded value is the string "null",
        // not a null reference.
        activity.okButton.performClick();
        Intent details = lastStarted();
        assertEquals(TripDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("60", details.getStringExtra("distance"));
        assertEquals("null", details.getStringExtra("avgSpeed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoPageLoadsItsLevelPage() {
        // An html_type of "two" must load exactly the informationlevels_two string as the WebView
        // URL.
        Intent intent = new Intent(context, InfoLevelActivity.class).putExtra("html_type", "two");
        InfoLevelActivity activity = Robolectric.buildActivity(InfoLevelActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.informationlevels_two), shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void browserPageOffersToOpenItsUrl() {
        Intent intent = new Intent(context, BrowserActivity.class).putExtra("url", "http://127.0.0.1:18089/pages/terms");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the offer must start an ACTION_VIEW intent whose data is the page's own url
        // field.
        press(offer);
        Intent view = lastStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.url, view.getDataString());
    }
}
