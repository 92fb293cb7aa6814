/*
 * Tests TermsConditionActivity. The terms page loads into its WebView, and Continue is refused
 * with an alert until the accept box is ticked. A ticked Continue stores the terms flag, opens the
 * welcome slides and finishes. A second test shows that a link followed inside the page is handed
 * to an outside viewer instead of loading in the WebView.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amgeneral.amassurance.R;
import com.quamelor.onetouchUAT.slider.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.util.SecurePrefs;

@RunWith(RobolectricTestRunner.class)
public class TermsConditionActivityTest {

    @Test
    public void continueNeedsTheTickThenOpensTheSlides() {
        TermsConditionActivity terms = Robolectric.buildActivity(TermsConditionActivity.class).setup().get();
        assertEquals(terms.getString(R.string.terms_condition_link), shadowOf(terms.webView).getLastLoadedUrl());

        terms.continueButton.performClick();
        assertEquals(Arrays.asList(terms.getString(R.string.message) + ": " + terms.getString(R.string.accept_alert_txt)), AppTest.shownDialogs());
        ShadowDialog.getLatestDialog().dismiss();
        // The refused tap must leave the flag empty and start nothing, so startup routing would
        // still come back to this screen.
        assertEquals("", SecurePrefs.getSecureString("isTermsConditionsReadedII", terms));
        assertNull(shadowOf(terms).getNextStartedActivity());

        terms.acceptCheckBox.setChecked(true);
        terms.continueButton.performClick();
        assertEquals("true", SecurePrefs.getSecureString("isTermsConditionsReadedII", terms));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void linksInThePageOpenOutside() {
        TermsConditionActivity terms = Robolectric.buildActivity(TermsConditionActivity.class).setup().get();
        // Returning true means the WebView does not load the link itself. The ACTION_VIEW that is
        // started carries a fixed privacy-policy address, not the clicked one.
        assertTrue(terms.new TermsWebViewClient().shouldOverrideUrlLoading(terms.webView, "http://127.0.0.1/elsewhere"));
        Intent view = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.insurer.example/content/privacy-policy-documents", view.getDataString());
    }
}
