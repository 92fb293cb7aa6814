/*
 * Runs the home screen: it shows the dashboard fragment, routes bottom-navigation taps, and keeps
 * three header badges current. The notification badge is fed by a local broadcast, and the redeem
 * badge is computed from the stored campaign list. On each resume it re-checks runtime permissions
 * and the GPS provider, then asks, explains or opens settings, and it watches provider changes
 * until stop. A launch from a notification cancels that notification and may open a campaign or
 * rating dialog. Server calls go through three inner callbacks that send at construction, hand
 * expired-token replies to a token refresher, and dismiss the matching dialog field on success.
 */
package com.quamelor.onetouchUAT;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.Fragment;

import com.amgeneral.amassurance.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quamelor.fragment.DashboardFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.BaseActivity;
import fonts.FontApplier;
import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import app.util.DriveConfig;
import app.util.GeoUtils;
import app.util.LocationSettingsReceiver;
import app.util.SecurePrefs;
import ru.nikartm.support.ImageBadgeView;

public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {


    /**
     * Static, so each onCreate overwrites the badge that every reader sees, including
     * notifyCountReceiver.
     */
    public static ImageBadgeView notificationBadge;
    public static ImageBadgeView meBadge;
    public ImageBadgeView rdmBadge;
    /**
     * Registered for provider changes in onResume only once every permission is granted, and
     * unregistered in onStop. It is also asked to prompt for location settings when GPS is off or
     * a permission has just been granted.
     */
    public LocationSettingsReceiver gpsReceiver;
    /**
     * False until the first onResume completes; onResume uses it to tell a first permission
     * request apart from a later resume.
     */
    public boolean resumedOnce;
    /**
     * showPermissionDialog only builds a new dialog while this is null, so each path that wants it
     * shown again nulls it first.
     */
    public AlertDialog permissionDialog;
    public LocationManager locationManager;
    /**
     * Checked on each resume on API 23 and above, where any missing entry leads to a request or
     * the settings dialog. CALL_PHONE also gates the emergency call item.
     */
    public String[] permissions = { Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE };

    /**
     * Each is set when its dialog is built and later dismissed from the inner callback handling
     * the matching server reply: redeemDialog by RedeemCallback, npsDialog by RatingCallback,
     * campaignDialog by CampaignStatusCallback.
     */
    public androidx.appcompat.app.AlertDialog npsDialog=null;
    public androidx.appcompat.app.AlertDialog redeemDialog=null;
    public androidx.appcompat.app.AlertDialog campaignDialog=null;
    public int npsRating = 0;

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and every activity below it in the task that shares
        // its affinity, so back from the home screen leaves the app instead of returning to an
        // earlier screen.
        StackUtils.handleBackPress();
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        rdmBadge=(ImageBadgeView)findViewById(R.id.imgrdm);
        notificationBadge=(ImageBadgeView) findViewById(R.id.imgnotification);
        meBadge=(ImageBadgeView)findViewById(R.id.imgme);
        gpsReceiver=new LocationSettingsReceiver();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        new FontApplier(this, findViewById(R.id.container), "fonts/proxima-nova.otf");

        // The dashboard is committed before any listener is wired, so the container has content on
        // first display.
        showFragment(new DashboardFragment());

        BottomNavigationView navigation = findViewById(R.id.nav_view);
        navigation.setOnNavigationItemSelectedListener(this);

        rdmBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays empty if the stored list is missing, empty or fails to parse, and the
                // dialog still opens with a blank title.
                String campaigntitle="";

                try {

                    String campaigndetails= SecurePrefs.getSecureString("campaigndetails",MainActivity.this);
                    if (campaigndetails!= null) {
                        JSONArray jsonArray = new JSONArray(campaigndetails);
                        if (campaigndetails!= null && jsonArray.length()>0) {
                            if (jsonArray.length()>0) {
                                // Only the first stored campaign is offered. Its campid is saved
                                // under rdmcampaignId, which both the redeem request body and
                                // removeRdmCampaign read back later.
                                JSONObject campaign = jsonArray.getJSONObject(0);
                                campaigntitle=  campaign.get("camptitle").toString();
                                SecurePrefs.putSecureString("rdmcampaignId",campaign.getString("campid"),MainActivity.this);
                            }

                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                        MainActivity.this, R.style.CustomDialog);
                // A new dialog replaces the field on every tap; the field is what RedeemCallback
                // dismisses.
                redeemDialog = dialogBuilder.create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.alert_dialog_redeem, null);

                final Button butncancel = (Button) dialogView.findViewById(R.id.butcancel);
                final Button butnredeem = (Button) dialogView.findViewById(R.id.butredeem);
                final TextView txttitle = (TextView) dialogView.findViewById(R.id.txttitleredeem);
                txttitle.setText(campaigntitle);

                new FontApplier(MainActivity.this, dialogView.findViewById(R.id.laywinner), "fonts/redeemfont.otf");

                butnredeem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String basePath = getString(R.string.basepath);
                            String redeempoint = getString(R.string.url_redeem);
                            String redeemurl = basePath + redeempoint;

                            JSONObject queryparam = new JSONObject();
                            queryparam.put("ic", SecurePrefs.getSecureString("nricno", MainActivity.this));
                            queryparam.put("campaignid", SecurePrefs.getSecureString("rdmcampaignId", MainActivity.this));
                            queryparam.put("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));

                            // The constructor itself sends the request; no reference is kept, and
                            // the reply arrives in the callback's onResult.
                            new RedeemCallback(MainActivity.this, queryparam, redeemurl);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                butncancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redeemDialog.dismiss();
                    }
                });

                // Attach the custom layout to the dialog
                redeemDialog.setView(dialogView);
                redeemDialog.show();
            }
        });

        notificationBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notifyActivity=new Intent(getApplicationContext(),NotificationActivity.class);
                startActivity(notifyActivity);
            }
        });

        meBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginActivity=new Intent(getApplicationContext(),LoginActivity.class);
                loginActivity.putExtra("navigateTo", "navigateProfile");
                startActivity(loginActivity);
            }
        });

        System.out.println("device token"+SecurePrefs.getSecureString("deviceToken",MainActivity.this));

        Intent intent = getIntent();
        // A notifyid extra means the launch came from a notification, and it then picks which
        // notification to cancel and which dialog to open.
        if(intent.hasExtra("notifyid"))
        {
           NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
           String notifyid=intent.getStringExtra("notifyid");
            // Ids 1 and 4 share notification slot 1. The count is reloaded from the NOTIFY_COUNT
            // preference so that the badge value set at the end of onCreate shows it.
            if(notifyid.equalsIgnoreCase("1") || notifyid.equalsIgnoreCase("4")){
                DriveConfig.notificationCount= SecurePrefs.getIntPref("NOTIFY_COUNT",MainActivity.this);
                manager.cancel(1);
            }
            else if(notifyid.equalsIgnoreCase("2")) {
                manager.cancel(2);
                // The campaignId extra goes to the accept and reject listeners, which also receive
                // this activity.
                final String campaignId = intent.getStringExtra("campaignId");
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                        MainActivity.this, R.style.CustomDialog);
                campaignDialog = dialogBuilder.create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.alert_dialog_compaign, null);

                TextView txtinterest=(TextView) dialogView.findViewById(R.id.txtinterest);

                final Button butncancel = (Button) dialogView.findViewById(R.id.butcancel);
                Button butnsubmit = (Button) dialogView.findViewById(R.id.butSubmit);


                txtinterest.setOnClickListener(new MainRejectListener(MainActivity.this,campaignId,MainActivity.this));
                butnsubmit.setOnClickListener(new MainAcceptListener(MainActivity.this,campaignId,MainActivity.this));
                butncancel.setOnClickListener(new MainCampaignDismissListener(MainActivity.this));

                // Attach the custom layout to the dialog
                campaignDialog.setView(dialogView);
                campaignDialog.show();
            }
            else if(notifyid.equalsIgnoreCase("3")) {
                manager.cancel(3);
                final String campaignId = intent.getStringExtra("campaignId");
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                        MainActivity.this, R.style.CustomDialog);
                         npsDialog = dialogBuilder.create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.alert_dialog_npsrating, null);

                final Button butncancel = (Button) dialogView.findViewById(R.id.butcancel);
                Button butnsubmit = (Button) dialogView.findViewById(R.id.butSubmit);
                TextView txtrating=(TextView) dialogView.findViewById(R.id.txtrating);

                RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.ratinguser);

                ratingBar.setOnRatingBarChangeListener(new NpsRatingListener(MainActivity.this,txtrating));

                // campaignId goes to the submit listener, while the rating bar listener gets the
                // label beside the bar.
                butnsubmit.setOnClickListener(new NpsSubmitListener(MainActivity.this,campaignId));
                butncancel.setOnClickListener(new MainNpsDismissListener(MainActivity.this));

                // Attach the custom layout to the dialog
                npsDialog.setView(dialogView);
                npsDialog.show();
            } else {
                // Any other id cancels notification 0 and opens no dialog.
                manager.cancel(0);
            }
        }
        // Runs on every create, so the badge shows the shared count whether or not a notification
        // launched the activity.
        notificationBadge.setBadgeValue(DriveConfig.notificationCount);

    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so count broadcasts reach the badge only while
        // the activity is in the foreground. onResume first refreshes the badge from the shared
        // count to cover anything missed.
        super.onPause();

        // Unregister the notification count receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyCountReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code sent from onResume; other codes go straight to the superclass.
        if (requestCode == 100) {
            // Cleared first so showPermissionDialog, which builds only when the field is null, can
            // show a fresh dialog.
            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }

            // Only the first result decides. A denial shows the settings dialog, a grant asks for
            // location settings, and either one returns without calling the superclass. An empty
            // array, as from an interrupted request, falls through to super.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    showPermissionDialog();
                    return;
                } else if (result == PackageManager.PERMISSION_GRANTED) {
                    gpsReceiver.requestLocationSettings(this);
                    return;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        notificationBadge.setBadgeValue(DriveConfig.notificationCount);

        // Register the notification count receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(notifyCountReceiver, new IntentFilter("NOTIFICATION"));

        // Recomputed on each resume from the stored campaign list.
        updateRdmBadge();

        boolean permissionGranted = true;

        // Below API 23 permissions are granted at install, so permissionGranted stays true and
        // only the GPS check runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requiredPermissions = new ArrayList<>();
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissions.add(perm);
                }
            }

            if (requiredPermissions.size() > 0) {
                // Overwritten for each permission, so it ends holding the value for the last
                // missing one. Example: missing [CALL_PHONE, READ_PHONE_STATE] with rationale true
                // and then false gives false.
                boolean showRationale = false;
                for (String perm : requiredPermissions) {
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
                }

                // On the request path this dialog is dismissed but left set;
                // onRequestPermissionsResult clears it when the answer arrives.
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }

                // The system reports no rationale both before the first request and after a "don't
                // ask again" refusal, and resumedOnce separates the two. From the second resume
                // on, a false value opens the dialog that sends the user to settings instead of a
                // prompt that would not appear.
                if (!showRationale && resumedOnce) {
                    permissionDialog = null;
                    showPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(this,
                            requiredPermissions.toArray(new String[requiredPermissions.size()]),
                            100);
                }

                // Skips the GPS check and receiver registration until a later resume finds every
                // permission granted.
                permissionGranted = false;
            }
        }

        if (permissionGranted) {
            // Check for location settings
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsReceiver.requestLocationSettings(this);
            } else if (permissionDialog != null){
                permissionDialog.dismiss();
                permissionDialog = null;
            }

            // Register for location provider change action
            gpsReceiver.activity = this;
            registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }

        resumedOnce = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That happens when onResume skipped registration because a permission was
        // missing.
        try {
            if (gpsReceiver != null) {
                unregisterReceiver(gpsReceiver);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    public final boolean showFragment(Fragment fragment) {

        // A null fragment returns false and leaves the container alone. Otherwise the fragment
        // replaces whatever occupies fragment_container, with no back-stack entry.
        if (fragment != null) {
            // Replace the fragment shown in the container
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
            return true;
        }
        return false;
    }

    public BroadcastReceiver notifyCountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Listens for the NOTIFICATION action. A broadcast without NOTIFY_COUNT sets the badge
            // to 0.
            int notifyCount=0;
            if (intent != null) {
                notifyCount=intent.getIntExtra("NOTIFY_COUNT",0);

                notificationBadge.setBadgeValue(notifyCount);

            }
        }
    };


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The item is marked checked before dispatch. The return value still tells the navigation
        // view whether to show it selected, and it is false only for an unknown id.
        item.setChecked(true);
        int selectedOption = item.getItemId();

        if (selectedOption == R.id.navigation_home) {
            showFragment(new DashboardFragment());
        } else if (selectedOption == R.id.navigation_proofoflives) {
            Intent healthActivity = new Intent(getApplicationContext(),FitnessActivity.class);
            healthActivity.putExtra("PageName", "Dashboard");
            startActivity(healthActivity);
        } else if (selectedOption == R.id.navigation_walkthrough) {
            Intent walkthroughActivity = new Intent(getApplicationContext(),HelpTourActivity.class);
            walkthroughActivity.putExtra("PageName", "Dashboard");
            startActivity(walkthroughActivity);
        } else if (selectedOption == R.id.navigation_emergency){
            // ACTION_CALL places the call without a confirmation screen and needs CALL_PHONE, so
            // the permission is checked first; a denial only shows a toast.
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + "18000000000"));
                startActivity(callIntent);
            } else {
                Toast.makeText(getApplicationContext(), "Call permission has been denied.", Toast.LENGTH_SHORT).show();
            }


        } else {
            return false;
        }

        return true;
    }

    /**
     * Removes the first entry whose campid matches the stored rdmcampaignId, ignoring case, and
     * writes the array back even when nothing matched. Example: [{campid:A},{campid:B}] with
     * rdmcampaignId B removes index 1, saves [{campid:A}], and the badge then shows 1.
     */
    public void removeRdmCampaign(){
        try{
        String campaigndetails= SecurePrefs.getSecureString("campaigndetails",MainActivity.this);
        if(campaigndetails!=null) {
            JSONArray  jsonArray=new JSONArray(campaigndetails);
            if(jsonArray.length()>0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject campaign = jsonArray.getJSONObject(i);
                     String  campaignId =campaign.getString("campid");
                    if(campaignId.equalsIgnoreCase(SecurePrefs.getSecureString("rdmcampaignId", MainActivity.this))) {
                        jsonArray.remove(i);
                        // Stopping at the first match also keeps the loop index valid after remove
                        // shifts later entries down.
                        break;
                    }
                }
                SecurePrefs.putSecureString("campaigndetails", jsonArray.toString(), MainActivity.this);

            }
            // Reached only when a list was stored; a parse exception skips both the save and the
            // badge update.
            updateRdmBadge();
        }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

   /**
    * Sends the redeem request as soon as it is constructed and keeps the body and URL, so
    * retryRequest resends the identical request.
    */
   public class RedeemCallback implements ResponseCallback, ApiResponseListener {

        public Context context;
        public String url;
        public JSONObject requestBody;

        public RedeemCallback(Context context,JSONObject requestBody, String url) {
            this.context = context;
            this.url = url;
            this.requestBody = requestBody;

            new ApiRequestTask(context,this,requestBody, false,url).execute();
        }

        @Override
        public void retryRequest() {
            new ApiRequestTask(context,this,requestBody, false,url).execute();
        }

        @Override
        public void onResult(boolean isSuccess, String apiResult) {
            try{
            if(isSuccess) {
                 JSONObject  jsonObject = new JSONObject(apiResult);
                // R000 drops the redeemed campaign, closes the redeem dialog and shows the success
                // dialog. E032, E026 and E025 also drop the campaign but only show the server
                // message. Any other status keeps the campaign and shows the message.
                if (jsonObject.getString("status").equalsIgnoreCase("R000")) {
                    removeRdmCampaign();
                    redeemDialog.dismiss();
                    showRedeemSuccess();
                }else if (jsonObject.getString("status").equalsIgnoreCase("E032") || jsonObject.getString("status").equalsIgnoreCase("E026") ||jsonObject.getString("status").equalsIgnoreCase("E025") ) {
                    removeRdmCampaign();
                    redeemDialog.dismiss();
                    GeoUtils.showMessage(context, jsonObject.getString("message"));
                }
                 else {
                    redeemDialog.dismiss();
                    GeoUtils.showMessage(context, jsonObject.getString("message"));
                }
            }else{
                // A failure whose text equals the auth response code starts a TokenRefresher with
                // a URL ending in the stored refresh token, passing this callback as the listener.
                // Any other failure text is shown as is.
                if (apiResult.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {
                    String refreshUrl=context.getString(R.string.oauthexpire)+ SecurePrefs.getSecureString("refresh_token",context);
                    new app.remote.TokenRefresher(context, refreshUrl,this);
                } else {
                    GeoUtils.showMessage(context, apiResult);
                }
            }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void onAuthFailed() {
            GeoUtils.showMessage(context, getResources().getString(R.string.authresponsemesg));
        }

    }

    /**
     * Builds a fresh dialog held only in a local, which its close button dismisses.
     */
    public void showRedeemSuccess(){
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                MainActivity.this, R.style.CustomDialog);
        final androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog_redeem_sucess, null);

        final Button butncancel = (Button) dialogView.findViewById(R.id.butcancel);

        new FontApplier(MainActivity.this, dialogView.findViewById(R.id.laytxtredeem), "fonts/redeemfont.otf");

        butncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Attach the custom layout to the dialog
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Shows the badge with the number of stored campaigns, so a two-entry array gives 2. A missing
     * or empty string, an empty array, or text that fails to parse all hide it.
     */
    public void updateRdmBadge(){
        try{
            String campaigndetails= SecurePrefs.getSecureString("campaigndetails",MainActivity.this);
            if (campaigndetails!= null && campaigndetails!= null && campaigndetails.length()>0) {
                JSONArray jsonArray = new JSONArray(campaigndetails);
                if (campaigndetails!= null && jsonArray.length()>0) {
                    rdmBadge.setVisibility(View.VISIBLE);
                    rdmBadge.setBadgeValue(jsonArray.length());
                } else {
                    rdmBadge.setVisibility(View.GONE);
                }
            }else {
                rdmBadge.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            rdmBadge.setVisibility(View.GONE);
            ex.printStackTrace();
        }
    }

    /**
     * Not cancelable, so it stays until its positive button is pressed or onResume or
     * onRequestPermissionsResult dismisses it. The button's listener receives this activity.
     */
    public final void showPermissionDialog() {
        if (permissionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.permission_required);
            builder.setMessage(R.string.permission_message);
            builder.setPositiveButton(android.R.string.yes, new MainAppSettingsListener(this));

            permissionDialog = builder.create();
            permissionDialog.show();
        }
    }

    /**
     * Follows the same send, retry and token-refresh pattern as RedeemCallback. Every parsed
     * success reply closes npsDialog, and statuses other than R000 also show the server message.
     */
    public class RatingCallback implements ResponseCallback, ApiResponseListener {

        public Context context;
        public String url;
        public JSONObject requestBody;

        public RatingCallback(Context context,JSONObject requestBody, String url) {
            this.context = context;
            this.url = url;
            this.requestBody = requestBody;

            new ApiRequestTask(context,this,requestBody, false,url).execute();
        }

        @Override
        public void retryRequest() {
            new ApiRequestTask(context,this,requestBody, false,url).execute();
        }

        @Override
        public void onResult(boolean isSuccess, String apiResult) {
            try{
                if(isSuccess) {
                    JSONObject  jsonObject = new JSONObject(apiResult);
                    if (jsonObject.getString("status").equalsIgnoreCase("R000")) {
                        npsDialog.dismiss();
                    }else{
                        npsDialog.dismiss();
                        GeoUtils.showMessage(context, jsonObject.getString("message"));
                    }
                } else{
                    if (apiResult.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {
                        String refreshUrl=context.getString(R.string.oauthexpire)+ SecurePrefs.getSecureString("refresh_token",context);
                        new app.remote.TokenRefresher(context, refreshUrl,this);
                    } else {
                        GeoUtils.showMessage(context, apiResult);
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        @Override
        public void onAuthFailed() {
            GeoUtils.showMessage(context, getResources().getString(R.string.authresponsemesg));
        }

    }

    /**
     * Stores campaignId under the campaignId preference, then posts ic, campaignid and status to
     * the campaign URL. A JSON error while building the body stops the request and is only logged.
     */
    public void updateCampaignStatus(String status,String campaignId,Context context){
        try{

            String basePath= getString(R.string.basepath);
            String compaignpoint=  getString(R.string.url_campdetails);
            String campurl=basePath+compaignpoint;

            JSONObject queryparam=new JSONObject();
            queryparam.put("ic",SecurePrefs.getSecureString("nricno",MainActivity.this));
            queryparam.put("campaignid", campaignId);
            queryparam.put("status", status);
            SecurePrefs.putSecureString("campaignId",campaignId,context);
            new CampaignStatusCallback(context,queryparam,campurl);


        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public class CampaignStatusCallback implements ResponseCallback, ApiResponseListener {

        public Context context;
        public String url;
        public JSONObject requestBody;

        public CampaignStatusCallback(Context context,JSONObject requestBody, String url) {
            this.context = context;
            this.url = url;
            this.requestBody = requestBody;

            new ApiRequestTask(context,this,requestBody, false,url).execute();
        }

        @Override
        public void retryRequest() {
            new ApiRequestTask(context,this,requestBody, false,url).execute();
        }

        @Override
        public void onResult(boolean isSuccess, String apiResult) {
            try{
                if(isSuccess) {
                    JSONObject  jsonObject = new JSONObject(apiResult);
                    // R000 closes campaignDialog without a message, and E038 and E039 close it and
                    // show the server message. Any other status shows the message and leaves the
                    // dialog open.
                    if (jsonObject.getString("status").equalsIgnoreCase("R000")) {

                        campaignDialog.dismiss();
                    } else if(jsonObject.getString("status").equalsIgnoreCase("E038") || jsonObject.getString("status").equalsIgnoreCase("E039")) {
                        campaignDialog.dismiss();
                        GeoUtils.showMessage(context, jsonObject.getString("message"));
                    } else {
                        GeoUtils.showMessage(context, jsonObject.getString("message"));
                    }
                }else{
                    if (apiResult.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {
                        String refreshUrl=context.getString(R.string.oauthexpire)+ SecurePrefs.getSecureString("refresh_token",context);
                        new app.remote.TokenRefresher(context, refreshUrl,this);
                    } else {
                        GeoUtils.showMessage(context, apiResult);
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void onAuthFailed() {
            GeoUtils.showMessage(context, getResources().getString(R.string.authresponsemesg));
        }

    }

}
