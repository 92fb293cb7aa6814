/*
 * Loads the "dynamicURL" extra into a WebView with JavaScript on, and hides the progress bar once
 * a page finishes. Hardware back first steps back through the WebView's history and leaves the
 * screen only when no history is left. The on-screen back button always leaves at once.
 */
package com.quamelor.onetouchUAT;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.amgeneral.amassurance.R;

import app.base.BaseActivity;

/**
 * Shows the video assessment page given as "dynamicURL" in a WebView, with in-page back navigation.
 */
public class VideoStreamActivity extends BaseActivity {
	public ProgressBar progressBar;
	public WebView webView;
	public ImageButton backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infolevel);

		backButton = (ImageButton) findViewById(R.id.imgBack);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		webView.getSettings().setJavaScriptEnabled(true);
		// Lets the page start media playback without the user tapping first.
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hidden after the first finished page and not shown again for later ones.
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("dynamicURL"));

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For example, after following two links inside the page, two back presses go back twice
		// and the third closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
