/*
 * Shows the terms page from the terms_condition_link string in a WebView with JavaScript enabled,
 * and hides the progress bar once a page finishes. Continue stores "true" under
 * isTermsConditionsReadedII and moves to WelcomeActivity only when the accept box is ticked;
 * otherwise a reminder message appears. Back steps through the WebView history before leaving the
 * screen, and any link tapped inside the page is sent to an external viewer instead of loading in
 * place.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import app.base.BaseActivity;
import app.util.GeoUtils;
import app.util.SecurePrefs;

import com.amgeneral.amassurance.R;
import com.quamelor.onetouchUAT.slider.WelcomeActivity;

/**
 * TermsConditionActivity This class is responsible for display HTML
 * tags and webview.
 */
public class TermsConditionActivity extends BaseActivity {

    public WebView webView = null;
    public ProgressBar progressBar;
    public Button continueButton;
    public CheckBox acceptCheckBox;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);
        acceptCheckBox = findViewById(R.id.checkBoxAcceptTerms);
        continueButton = findViewById(R.id.btnContinue);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar1);
        webView.setWebViewClient(new TermsWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.terms_condition_link));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptCheckBox.isChecked()) {
                    // SplashActivity treats any non-empty value under this key as accepted, and
                    // finish() keeps back navigation from returning to this screen.
                    SecurePrefs.putSecureString("isTermsConditionsReadedII", "true", getApplicationContext());
                    Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    GeoUtils.showMessage(TermsConditionActivity.this, getString(R.string.accept_alert_txt));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the page history first, and the default handling closes the activity
        // only when no history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class TermsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is hidden after the first finished page and is not shown again, since
            // onPageStarted does not restore it.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any link opens the privacy policy page in an external browser
            Intent urlOpen = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.insurer.example/content/privacy-policy-documents"));
            startActivity(urlOpen);
            return true;
        }
    }
}
