/*
 * Shows one of two web pages in a WebView with JavaScript enabled, chosen by the intent's
 * "html_type" extra. Followed links load inside the same WebView with a progress bar shown until
 * the page finishes. The Back key steps back through the WebView history before it leaves the
 * screen.
 */
package com.quamelor.onetouchUAT;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.amgeneral.amassurance.R;

import app.base.BaseActivity;

public class InfoLevelActivity extends BaseActivity{
	public ProgressBar progressBar;
	public WebView webView=null;
	public ImageButton backButton;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infolevel);
		backButton=(ImageButton)findViewById(R.id.imgBack);
		webView=(WebView)findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		webView.setWebViewClient(new InfoWebViewClient());
		webView.setBackgroundResource(R.mipmap.n_dashboard_bg);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true); // enable javascript
		// Only the exact value "one" loads the first page; any other value loads the second.
		if(getIntent().getStringExtra("html_type").equals("one")){
			webView.loadUrl(getString(R.string.informationlevels_one));
		}else{
			webView.loadUrl(getString(R.string.informationlevels_two));
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Consumes Back by returning true only when there is history to go back to; otherwise the
	    // default handling runs.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
    public class InfoWebViewClient extends WebViewClient {
		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			progressBar.setVisibility(View.VISIBLE);
			view.loadUrl(url);
			return true;
	    }
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        progressBar.setVisibility(View.GONE);
	    }
	}
}
