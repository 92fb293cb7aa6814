/*
 * Hosts a WebView that opens either the claims-status page or a claims-register page whose URL
 * carries an encrypted summary of the user and vehicle. The mode comes from the claimstatus extra
 * and the vehicle from the claimdetails JSON list sent by ClaimsMenuActivity; name, email and
 * phone come from the stored profile. The WebChromeClient and onActivityResult share fileCallback
 * so that a file picker opened by the page can hand its result back.
 */
package com.quamelor.onetouchUAT;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amgeneral.amassurance.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamelor.Data.ProfileData;
import com.quamelor.Data.SOSVehicleData;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

import app.base.BaseActivity;
import app.util.ProfileDatabaseHelper;
import common.AppUtils;

public class ClaimsRegisterActivity extends BaseActivity {

    public ImageButton backButton;
    /**
     * Holds the single pending file-chooser callback; it is set by onShowFileChooser and cleared
     * once answered.
     */
    public ValueCallback<Uri[]> fileCallback;
    public TextView titleText;
    public WebView webView;
    public ProgressBar progressBar;
    public String profilePhone;
    public String profileName;
    public String profileEmail;

    public String vehicle;
    public String source;
    public String timestamp;
    public String channel;
    public boolean claimStatus;
    public String url = "";

    public ClaimsRegisterActivity() {
        new Gson();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_claims);

        backButton = (ImageButton) this.findViewById(R.id.imgBack);

        webView = (WebView) this.findViewById(R.id.webview);

        titleText = (TextView) this.findViewById(R.id.txttitle);

        ProfileDatabaseHelper profileStore = new ProfileDatabaseHelper(getApplicationContext());
        ProfileData profileData = profileStore.loadProfile();


        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            try {
                // A missing claimstatus reads as false, which means register mode.
                claimStatus = extras.getBoolean("claimstatus");

                JSONArray claimDetails = new JSONArray(extras.getString("claimdetails"));

                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<SOSVehicleData>>() {
                }.getType();
                ArrayList<SOSVehicleData> vehicles = gson.fromJson(claimDetails.toString(), type);

                // A vehicle is named only when exactly one SOS-applicable policy came through;
                // zero or several give "NA". If the extras are absent or fail to parse, vehicle
                // stays null and is joined below as the text "null".
                if (vehicles.size() == 1) {
                    vehicle = vehicles.get(0).getVehicle();
                } else {
                    vehicle = "NA";
                }

            } catch (Exception e) {

                e.printStackTrace();

            }


        }

        source = "onetouch";
        // Empty profile fields become "NA" so every slot of the joined string has a value.
        profileName = profileData.getProfileName().length() != 0 ? profileData.getProfileName() : "NA";
        profileEmail = profileData.getProfileEmail().length() != 0 ? profileData.getProfileEmail() : "NA";
        profilePhone = profileData.getProfilePhone().length() != 0 ? profileData.getProfilePhone() : "NA";


        channel = "A";

        // Timestamp format dd-MM-yyyy HH:mm:ss, in local time and the device's default locale.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());

        Date date = new Date();

        timestamp = dateFormat.format(date);

        if (claimStatus) {
            url = getResources().getString(R.string.url_claims_status);
            titleText.setText("Claims Enquiry");

        } else {
            // Seven fields joined by "~" in fixed order; with one vehicle ABC123 and an empty
            // profile this gives onetouch~ABC123~NA~NA~NA~A~ followed by the timestamp.
            String params = source + "~" + vehicle + "~" + profileName + "~" + profilePhone + "~" + profileEmail + "~" + channel + "~" + timestamp;

            String enc = "";
            try {
                enc = AppUtils.encrypt(params);
                System.out.println("enc=" + enc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If encryption throws, enc stays empty and the bare register URL is loaded.
            url = getResources().getString(R.string.url_claims_register) + enc;
            titleText.setText("Claims Register");
        }

        System.out.println("url===" + url);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        webView.setWebChromeClient(new WebChromeClient() {


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Release any pending callback before taking the new one
                if (fileCallback != null) {
                    // Answering the older callback with null releases the page's earlier request
                    // before the new one is taken.
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                fileCallback = filePathCallback;
                // Create android file intent
                Intent intent = fileChooserParams.createIntent();
                try {
                    // Request code 100 is what onActivityResult matches to route the picked files
                    // back.
                    ClaimsRegisterActivity.this.startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    // With no app to pick files, the callback is dropped and false tells the
                    // WebView this call did not take it.
                    fileCallback = null;
                    return false;
                }
                return true;
            }

        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes each visit fetch the page afresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Remote debugging of the page is on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.clearHistory();
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                System.out.println("page finished===");
                System.out.println("response===");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(View.VISIBLE);


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView instead of being handed to another
                // app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The spinner is hidden on errors as well, so a failed load does not leave it
                // showing.
                progressBar.setVisibility(View.GONE);

            }

        });
        webView.loadUrl(url);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 100) {
            if (null == fileCallback) return;
            // parseResult turns the picker's result into Uri values; a cancelled pick gives null,
            // which still answers the page.
            Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The action bar's home item closes the screen like the back arrow.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
