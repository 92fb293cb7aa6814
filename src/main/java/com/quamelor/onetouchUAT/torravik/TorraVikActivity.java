/*
 * Runs the trip screen: a clock, the current address, live speed, level, points and km progress,
 * and a start/stop control. A start tap sends a status "S" record through TripSaveCallback. An
 * "R006" reply stores the server's level, bonus, points and trip id, then startTrip resets shared
 * DriveConfig and GpsServices state and starts GpsServices. A stop tap opens a dialog with a
 * StopTripListener, and EventBus triggers "1" and "3" call stopTrip directly. stopTrip turns
 * distance and speed samples into points through updateLevel, then sends the summary with
 * saveTrip, using the start time and stored trip id that the start path leaves behind.
 */
package com.quamelor.onetouchUAT.torravik;

import app.torravik.listeners.TorraVikCancelListener;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.remote.TokenRefresher;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.amgeneral.amassurance.R;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.quamelor.Data.TripData;
import com.quamelor.onetouchUAT.InfoLevelActivity;
import com.quamelor.onetouchUAT.TripHistoryActivity;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import common.AppUtils;
import app.torravik.listeners.CampaignResultListener;
import app.torravik.listeners.StopTripListener;
import app.torravik.listeners.OpenAppSettingsListener;
import app.torravik.listeners.ResetTripListener;
import app.torravik.listeners.SignOutListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import dialog.AlertDialogBuilder;
import app.util.DriveConfig;
import app.util.GeoUtils;
import app.util.LocationSettingsReceiver;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import app.util.TripDatabaseHelper;

public class TorraVikActivity extends AppCompatActivity {
    /**
     * Static, so it holds the view from the most recent onCreate; resetTrip clears its text when a
     * trip ends.
     */
    public static TextView runningTimerView;
    public static TextView currentSpeedView;
    public LinearLayout gpsButton;
    public ImageButton backButton,infoButton,historyButton;
    public TextView timeView, locationView;
    public LinearLayout startLayout;
    public TextView levelView,pointsView,kmsView;
    public CircleProgressbar pointsProgress,levelProgress,kmsProgress;
    public AlertDialog permissionDialog;
    /**
     * A TorraVikListener made in onCreate. onResume and startTrip attach it to
     * DriveConfig.currentTrip, which is how the running trip reaches this screen.
     */
    public TripState.Listener tripListener;
    /**
     * False until the first onResume completes. On that first pass, missing permissions go to the
     * system request. On later passes without a rationale, the settings dialog is shown instead.
     */
    public boolean wasResumed;
    public LocationManager locationManager;
    public LocationSettingsReceiver gpsStateReceiver;

    public TextView distanceView,startLabel;
	public SharedPreferences prefs;

    /**
     * Last address shown by updateLocation("start"). The 20-second refresh overwrites it.
     */
    public String currentAddress = "";

    /**
     * On API 23 and above, onResume checks each entry on every resume and requests the missing
     * ones with request code 100.
     */
    public String[] requiredPermissions = new String[]{ Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE ,Manifest.permission.READ_PHONE_STATE};

    /**
     * True while no trip runs, and the start tap branches on it. startTrip and onResume (when the
     * service still tracks) set it false; resetTrip sets it true again.
     */
    public boolean isStopped = true;

    /**
     * distanceText is the distance text that stopTrip parses, such as "12.46 km" or "300 m". Only
     * stopTrip rewrites it here, into whole-km text like "13 Km".
     */
    public String speedStatus = "0", distanceText = "0";
    public TripDatabaseHelper tripDatabase;
    public ProfileDatabaseHelper profileDatabase;
    /**
     * Set by updateLevel. levelCode is parsed to the levelid of both the start record and the
     * saved summary; while it is still null the start record sends 0.
     */
    public String nextThreshold, levelLabel, levelCode;
    /**
     * distanceValue begins as whole km and becomes the trip's points after updateLevel.
     * actualPoints and actualBonusPoints keep the values before bonus folding, for the save
     * request.
     */
    public String distanceValue = "0", actualPoints = "0", actualBonusPoints = "0", bonusValue = "0";
    /**
     * The two lists are filled by stopTrip only on a completed trip, then read by saveTrip from
     * these fields rather than from its parameters.
     */
    public String maxSpeedText, rapidAccelList = "", hardBrakeList = "";
    /**
     * previousPoints, bonusPoints and serverLevelId come from an "R006" reply. updateLevel adds
     * previousPoints to pick the band, and uses serverLevelId to decide whether bonusPoints is
     * added.
     */
    public int previousPoints = 0;
    public double bonusPoints;
    /**
     * Integer accumulator for speed samples. startTrip sets it back to 0, so each trip averages
     * only its own samples.
     */
    public int averageSpeedValue = 0;
    /**
     * stopTrip parses DriveConfig.tripStartTime and tripEndTime with this pattern, but they are written
     * with R.string.common_date_format. Parsing therefore succeeds only while that resource
     * produces text in this same pattern. Month and AM/PM names follow the default locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
    public int serverLevelId = 0;
    /**
     * Both run repeating runnables on the main looper, and onDestroy removes their callbacks.
     */
    public Handler clockHandler, addressHandler;



    @Override
    public void onBackPressed() {
        // Closes the screen without touching the trip state or the location service.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_safe);


        Context context = getApplicationContext();
        if (context != null) {
            // On API 26 and above a high-importance channel with this id is created; the builder
            // below uses the same id.
            String NOTIFICATION_CHANNEL_ID = "com.amgeneral.amassurance_geo_tracking";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelName = "Location tracking notifications";
                NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                context.getSystemService(NotificationManager.class).createNotificationChannel(chan);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setSmallIcon(android.R.mipmap.sym_def_app_icon);
            notificationBuilder.setContentTitle("Wakeup");
            notificationBuilder.setContentText("wakeup");
            notificationBuilder.setOnlyAlertOnce(true);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText("wakeup");
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        // On API 29 and above, background location is asked for on its own with request code 1.
        // onRequestPermissionsResult handles only code 100, so this result goes straight to the
        // superclass.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        1);
            }
        }
        // The trip database uses the application context, while the profile database is given this
        // activity.
        tripDatabase = new TripDatabaseHelper(getApplicationContext());
        profileDatabase = new ProfileDatabaseHelper(TorraVikActivity.this);
        gpsStateReceiver = new LocationSettingsReceiver();

        startLabel = (TextView) this.findViewById(R.id.txtStart);
        // The start/stop label uses an icon font from assets; the speed view gets its own font
        // further down.
        Typeface fontIcon = Typeface.createFromAsset(getAssets(), "fonts/nf.ttf");
        startLabel.setTypeface(fontIcon);



        runningTimerView = (TextView) this.findViewById(R.id.txtRunningTimer);
        distanceView = (TextView) this.findViewById(R.id.txtCurrentDistance);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        startLayout = (LinearLayout) this.findViewById(R.id.laystart);

        pointsView=(TextView)findViewById(R.id.txtPoints);
        kmsView = (TextView) findViewById(R.id.txtKMS);
        levelView= (TextView)findViewById(R.id.txtLevel);
        pointsProgress= findViewById(R.id.circularPoints);
        kmsProgress= findViewById(R.id.circularKMS);
        levelProgress= findViewById(R.id.circularLevel);
        timeView = (TextView) findViewById(R.id.txttime);
        locationView = (TextView) findViewById(R.id.txtlocation);

        gpsButton = (LinearLayout) findViewById(R.id.butGPS);
        backButton = (ImageButton) findViewById(R.id.imgBack);
        infoButton = (ImageButton) findViewById(R.id.imgInfo);
        historyButton = (ImageButton) findViewById(R.id.imgPoints);

        locationView.setSelected(true);// used for transit the text
        distanceView.setVisibility(View.GONE);
        JSONObject object;

        // Summary stored in secure prefs as JSON with totalpoints, levelid and distance. With no
        // stored summary, the level shows as 1 of levelPoints.size(). Any parse or index error
        // lands in the catch and leaves the remaining views as they are.
        try {
            object = new JSONObject();
            String tripDetails = SecurePrefs.getSecureString("tripDetails",this);
            if(tripDetails == null || tripDetails.length() == 0){
                levelView.setText("1/"+DriveConfig.levelPoints.size());
                levelProgress.setMaxProgress(DriveConfig.levelPoints.size());
                levelProgress.setProgress(1);
            }else {
                object = new JSONObject(tripDetails);
                int pointCount=object.getInt("totalpoints");
                int levelCount=object.getInt("levelid");
                int kmCount=object.getInt("distance");
                // A stored levelid of 0 is shown as level 1, so the level ring and the points-ring
                // choice below never start from 0.
                if(levelCount == 0){
                    levelCount = 1;
                }
                pointsView.setText(String.valueOf(pointCount));
                kmsView.setText(String.valueOf(kmCount)+" KMS" );
                levelView.setText(String.valueOf(levelCount)+"/"+DriveConfig.levelPoints.size() );
                // The km ring's maximum is always 10 above the distance, so 25 km shows as 25 of
                // 35.
                kmsProgress.setMaxProgress(kmCount + 10);
                kmsProgress.setProgress(kmCount);

                levelProgress.setMaxProgress(DriveConfig.levelPoints.size());
                levelProgress.setProgress(levelCount);

                // The points ring's maximum is the threshold of the current level, e.g. level 3
                // uses levelPoints.get(2). Levels outside 1 to 10 get a maximum of 0.
                if(levelCount == 1){
                    pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(0));
                }else if(levelCount == 2){
                    pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(1));
                }else if(levelCount == 3){
                    System.out.println("setMaxProgress=="+DriveConfig.levelPoints.get(2));
                    pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(2));
                }
                else if(levelCount == 4){
                    pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(3));
                }
                else if(levelCount == 5){
                    pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(4));
                }
                else if(levelCount == 6){
                    pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(5));
                }
                else if(levelCount == 7){
                    pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(6));
                }
                else if(levelCount == 8){
                    pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(7));
                }
                else if(levelCount == 9){
                    pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(8));
                }
                else if(levelCount == 10){
                    pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(9));
                }else{
                    pointsProgress.setMaxProgress(0);
                }

                pointsProgress.setProgress(pointCount);

            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        // The clock first ticks 10 ms after creation, then reposts itself every second until
        // onDestroy removes it.
        clockHandler = new Handler(getMainLooper());
        // passing in the UI thread's looper
        clockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Locale.US keeps day and AM/PM names in English whatever the device locale is.
                timeView.setText(new SimpleDateFormat("EEEE,hh:mm:ss a", Locale.US).format(new Date()));
                clockHandler.postDelayed(this, 1000);
            }
        }, 10);

        // The address refresh reposts itself every 20 seconds. The direct call below fills the
        // view at once as well.
        addressHandler = new Handler(getMainLooper());
        // passing in the UI thread's looper
        addressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLocation("start");
                addressHandler.postDelayed(this, 20000);
            }
        }, 10);

        updateLocation("start");

        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), InfoLevelActivity.class);
                intent.putExtra("html_type", "one");
                startActivity(intent);
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TripHistoryActivity.class);
                startActivity(intent);
            }
        });
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label is disabled for one second after each tap, through a handler on the
                // main looper, to damp repeated taps.
                startLabel.setEnabled(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLabel.setEnabled(true);
                    }
                }, 1000);

                // A trip is running. The end address and end time are taken at the tap, so
                // stopTrip's running time counts to this moment, not to when the dialog is
                // confirmed.
                if (!isStopped) {

                    updateLocation("stop");

                    Date currentDate = Calendar.getInstance().getTime();
                    // Written with R.string.common_date_format, while stopTrip parses it with
                    // dateFormat.
                    DriveConfig.tripEndTime = new SimpleDateFormat(getString(R.string.common_date_format)).format(currentDate);

                    TorraVikActivity activity = TorraVikActivity.this;

                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.title = activity.getString(R.string.message);
                    builder.message = activity.getString(R.string.end_trip);
                    builder.cancelable = false;
                    builder.autoDismiss = false;
                    builder.positiveText = activity.getString(R.string.ok);
                    builder.positiveListener = new StopTripListener(activity);
                    builder.negativeText = "Cancel";
                    builder.negativeListener = new TorraVikCancelListener(activity);
                    builder.build().show();

                } else {
                    // A start is only sent when the shared trip is not already tracking. The trip
                    // itself begins later, in startTrip, once the server replies "R006".
                    if (!DriveConfig.currentTrip.tracking) {
                        try {
                            Date d = Calendar.getInstance().getTime();
                            DriveConfig.tripStartTime = new SimpleDateFormat(getString(R.string.common_date_format)).format(d);

                            String url = getString(R.string.basepath) + getString(R.string.url_savedrivepoints);

                            TripData tripData = new TripData();

                            tripData.setIcNo(SecurePrefs.getSecureString("nricno", TorraVikActivity.this));
                            // The start record carries trip id 0, status "S", empty end fields and
                            // zero counters. The server's reply supplies the real trip id.
                            tripData.setHistripid(0);
                            tripData.setTripid(0);

                            tripData.setLevelid(levelCode != null && levelCode.length() > 0 ? Integer.parseInt(levelCode) : 0);
                            tripData.setStarttime(DriveConfig.tripStartTime);
                            tripData.setEndtime("");
                            tripData.setStartlocation(DriveConfig.startAddress);

                            tripData.setEndlocation("");
                            tripData.setStatus("S");

                            tripData.setDistance(0);

                            tripData.setMaxspeed(0);
                            tripData.setAveragespeed(0);

                            tripData.setPoints(0);
                            tripData.setBonuspoints(0);
                            tripData.setOverallrunningtime("");
                            tripData.setIdletme("");
                            tripData.setRapidacccount(0);
                            tripData.setHardbrakecount(0);
                            tripData.setRapidaccelist("");
                            tripData.setHardbrakelist("");
                            tripData.setDistractioncount(0);
                            tripData.setPenalty(0);
                            tripData.setActualpoints(0);
                            tripData.setActualbonuspoints(0);
                            tripData.setIsforcestart("N");

                            List<TripData> tripDatalist = new ArrayList<>();
                            tripDatalist.add(tripData);

                            // Gson turns the one-element list into a JSON array, wrapped as
                            // {"tripdetails":[...]}. saveTrip builds the same shape, and
                            // TripSaveCallback.onResult reads its status back from it.
                            String tripDataString = new Gson().toJson(tripDatalist);

                            JSONArray jsonarray = new JSONArray(tripDataString);
                            JSONObject request = new JSONObject();
                            request.put("tripdetails", jsonarray);

                            // The constructor starts the request. An empty errorMessage is passed
                            // because only "IC" requests show it.
                            new TripSaveCallback(TorraVikActivity.this, request, url, false, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The last location is refreshed first. If no latitude is known, the tap does
                    // nothing, and a failure is only printed.
                    GeoUtils.updateLastLocation(TorraVikActivity.this);
                    if (GeoUtils.latitude != null) {

                        // A map is opened at the current coordinates through an ACTION_VIEW
                        // intent.
                        String uri = "https://maps.google.com/maps?saddr=" + GeoUtils.latitude + "," + GeoUtils.longitude;

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tripListener = new TorraVikListener();

        // Used by onResume to check whether the GPS provider is enabled.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        currentSpeedView = (TextView) findViewById(R.id.currentSpeed);
        Typeface fontSpeed = Typeface.createFromAsset(getAssets(), "fonts/speed_font.ttf");
        currentSpeedView.setTypeface(fontSpeed);

        // The toolbar back button, the hardware back key and the home item all just finish the
        // screen.
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops both self-reposting runnables. Without this they would keep
        // rescheduling and touching this screen's views after it is destroyed.
        clockHandler.removeCallbacksAndMessages(null);
        addressHandler.removeCallbacksAndMessages(null);
    }

    // Displays a dialog with error message explaining that the location permission is missing.
    public final void showPermissionDialog() {
        // Only one dialog is shown at a time: nothing happens while permissionDialog is set.
        // Callers set it to null first to get a fresh one.
        if (permissionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.permission_required);
            builder.setMessage(R.string.permission_message);
            builder.setPositiveButton(android.R.string.yes, new OpenAppSettingsListener(this));
            permissionDialog = builder.create();
            permissionDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // For code 100 only the first result decides. Denied shows the settings dialog; granted
        // asks for location settings. So [GRANTED, DENIED] ends in the settings request. An empty
        // result array, or any other code, falls through to the superclass.
        if (requestCode == 100) {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }

            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    showPermissionDialog();
                    return;
                } else if (result == PackageManager.PERMISSION_GRANTED) {
                    gpsStateReceiver.requestLocationSettings(this);
                    return;
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // startTrip can register this screen too. EventBus refuses a second registration, so the
        // check avoids that.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering before going invisible lets sticky events wait for the next onStart.
        EventBus.getDefault().unregister(this);

        try {
            // unregisterReceiver throws IllegalArgumentException when onResume never registered
            // the receiver, for example while permissions were missing, so that case is caught.
            if (gpsStateReceiver != null) {
                unregisterReceiver(gpsStateReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the location service still tracks a trip, the running distance, start time and STOP
        // look are restored. Otherwise the distance view stays hidden.
        if(DriveConfig.currentTrip.tracking){
            distanceView.setVisibility(View.VISIBLE);
            distanceView.setText(DriveConfig.tripDistance);
        }else{
            distanceView.setVisibility(View.GONE);
        }
        if(DriveConfig.currentTrip.tracking){

            if (DriveConfig.startTimeText != null)
                timeView.setText(DriveConfig.startTimeText);
            startLabel.setText("STOP");
            startLayout.setBackground(getResources().getDrawable(R.mipmap.stop));
            isStopped = false;
        }

        // The shared trip is created, or its listener is rebound to this screen's
        // TorraVikListener, so updates reach the current screen.
        if (DriveConfig.currentTrip == null) {
            TripState trip = new TripState();
            trip.listener = tripListener;
            DriveConfig.currentTrip = trip;
        } else {
            DriveConfig.currentTrip.listener = tripListener;
        }

        // needsSettings stays true unless permissions are missing on API 23 and above. Only then
        // is GPS checked and the provider receiver registered.
        ArrayList<String> permsToRequest = new ArrayList<>();
        boolean needsSettings = true;

        boolean resumed = wasResumed;

        // if Marshmallow (API 23)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : requiredPermissions) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    // Permission not granted, let's grab it
                    permsToRequest.add(perm);
                }
            }

            // Check do we need to provide rational
            if (permsToRequest.size() > 0) {
                // needRational ends up holding the answer for the last missing permission only.
                boolean needRational = false;
                for (String perm : permsToRequest) {
                    needRational = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
                }

                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }

                // A rationale or the first resume sends the system request with code 100.
                // Otherwise the custom dialog leading to app settings is shown, after clearing the
                // field so showPermissionDialog builds it again.
                if (needRational || !resumed) {
                    String[] permsToRequestArr = new String[permsToRequest.size()];
                    ActivityCompat.requestPermissions(this,
                            permsToRequest.toArray(permsToRequestArr),
                            100);
                } else {
                    permissionDialog = null;
                    showPermissionDialog();
                }
            }

            if (permsToRequest.size() > 0) {
                needsSettings = false;
            }
        }

        if (needsSettings) {
            // With GPS off, the receiver asks for location settings. With it on, a leftover
            // permission dialog is closed.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsStateReceiver.requestLocationSettings(this);
            } else {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
            }
            // The receiver is given this screen before registration, so provider changes can reach
            // it.
            gpsStateReceiver.activity = this;
            registerReceiver(gpsStateReceiver,
                    new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }

        // Set only after the whole pass, so the permission branch above still sees false on the
        // first resume.
        wasResumed = true;


    }

    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * type "start" refreshes the displayed address. type "stop" stores DriveConfig.endAddress.
     * Failures are only printed.
     */
    public final void updateLocation(String type) {

        try {

            String address = GeoUtils.getAddressFromLocation(TorraVikActivity.this);
            // locationFlag 0 means this trip's start address is not yet taken. startTrip sets it
            // to 0, so the first "start" call after it records startAddress and sets the flag to
            // 1. Later "start" calls only update the view.
            if(DriveConfig.locationFlag == 0){
             if(type.equals("start")){
                    currentAddress = address;
                    Log.e("location1"," ");
                    locationView.setText(currentAddress);
                    DriveConfig.startAddress = address;
                    DriveConfig.locationFlag = 1;
                }else{
                    DriveConfig.endAddress = address;
                }
            }else{
                if(type.equals("start")){
                    Log.e("location2"," ");
                    currentAddress = address;
                    locationView.setText(address);

                }else{
                    DriveConfig.endAddress = address;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sticky, so a trigger posted while the screen was unregistered is delivered on the next
     * register. stopTrip and resetTrip post a sticky "0" to replace the last trigger, so it is not
     * replayed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // "1" marks a distraction alarm and forces a stop with one distraction. stopTrip then
        // saves it as incomplete with the distraction message when under 1 km.
        if (event.equals("1")) {
            DriveConfig.hasAlarmed = true;
            DriveConfig.distractionCount = 1;

            stopTrip(true);

        } else if (event.equals("2")) {
            Log.d("IDLE TRIGGER", "IDLE");

            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.title = getString(R.string.message);
            builder.message = getString(R.string.if_nodistance_morethanTime);
            builder.cancelable = false;
            builder.autoDismiss = false;
            builder.positiveText = getString(R.string.ok);
            builder.positiveListener = new StopTripListener(this);
            builder.build().show();

        } else if (event.equals("3")) {
            DriveConfig.mockLocationDetected = true;
            stopTrip(true);
        }
    }
    // Update trip level and calculate trip points


    public void updateLevel() {
        // bonusValue is first cut to at most two decimals, so 3.456 becomes "3.46". actualBonusPoints
        // and actualPoints keep these pre-bonus values for the save request. levelPoints must
        // hold at least ten thresholds, because the bands below read indexes 0 to 9.
        double bonus = Double.parseDouble(bonusValue);
        // DecimalFormat's default rounding is half-even, and the English symbols keep "." as the
        // decimal point that later parsing expects.
        NumberFormat numberFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        bonusValue = String.valueOf(numberFormat.format(bonus));

        actualBonusPoints = bonusValue;
        actualPoints = distanceValue;
        // distanceValue must hold whole-number text here, or parseInt throws. stopTrip rounds it
        // to whole km beforehand.
        int distanceCount = Integer.parseInt(distanceValue);
        // previousPoints is added only to choose the band. calculationValue, the points for this
        // trip, starts from the distance alone.
        double calculationCount = Integer.parseInt(distanceValue) + previousPoints;

        // Below the first threshold the trip stays level 1. No bonus is folded in, and bonusValue
        // keeps its value for the save.
        if (calculationCount < DriveConfig.levelPoints.get(0)) {
            nextThreshold = "" + DriveConfig.levelPoints.get(0);

            levelLabel = "LEVEL 1";
            levelCode = "1";
            distanceValue = String.valueOf(distanceCount);

        } else if (calculationCount >= DriveConfig.levelPoints.get(0) && calculationCount < DriveConfig.levelPoints.get(1)) {

            // Each band reaches the next threshold. With thresholds [100, 200], distance "30",
            // previousPoints 90, bonusPoints 5, bonusValue "2.5" and serverLevelId 1: the count
            // 120 falls here, the points become 30 + 5 + 2.5 = 37.5, the count becomes 127.5, and
            // the level is 2.
            nextThreshold = "" + DriveConfig.levelPoints.get(1);
            double calculationValue = (distanceCount);
            // Bonuses are folded in only while the server's level is below this band's level. Then
            // bonusValue is zeroed so it is not sent twice. Otherwise bonusValue stays as a
            // separate amount.
            if (serverLevelId < 2) {
                double pointValue = calculationValue + bonusPoints;
                calculationValue = pointValue + Double.parseDouble(bonusValue);
                calculationCount = calculationCount + bonusPoints + Double.parseDouble(bonusValue);
                bonusValue = "0";
            }
            // The level is picked from the count after bonuses, which can move it into a higher
            // band than the one this branch was chosen for.
            int activeLevel = levelFor(calculationCount);

            levelLabel = "LEVEL " + activeLevel;
            levelCode = "" + activeLevel;

            // The fractional points are rounded to whole text in distanceValue, e.g. 37.5 becomes
            // "38".
            roundDistance(String.valueOf(calculationValue));

        } else if (calculationCount >= DriveConfig.levelPoints.get(1) && calculationCount < DriveConfig.levelPoints.get(2)) {

            nextThreshold = "" + DriveConfig.levelPoints.get(2);
            double calculationValue = (distanceCount);
            if (serverLevelId < 3) {
                double pointValue = calculationValue + bonusPoints;
                calculationValue = pointValue + Double.parseDouble(bonusValue);
                calculationCount = calculationCount + bonusPoints + Double.parseDouble(bonusValue);
                bonusValue = "0";
            }
            int activeLevel = levelFor(calculationCount);
            levelLabel = "LEVEL " + activeLevel;
            levelCode = "" + activeLevel;

            roundDistance(String.valueOf(calculationValue));

        } else if (calculationCount >= DriveConfig.levelPoints.get(2) && calculationCount < DriveConfig.levelPoints.get(3)) {

            nextThreshold = "" + DriveConfig.levelPoints.get(3);
            double calculationValue = (distanceCount);
            if (serverLevelId < 4) {
                double pointValue = calculationValue + bonusPoints;
                calculationValue = pointValue + Double.parseDouble(bonusValue);
                calculationCount = calculationCount + bonusPoints + Double.parseDouble(bonusValue);
                bonusValue = "0";
            }
            int activeLevel = levelFor(calculationCount);

            levelLabel = "LEVEL " + activeLevel;
            levelCode = "" + activeLevel;

            roundDistance(String.valueOf(calculationValue));

        } else if (calculationCount >= DriveConfig.levelPoints.get(3) && calculationCount < DriveConfig.levelPoints.get(4)) {

            nextThreshold = "" + DriveConfig.levelPoints.get(4);
            double calculationValue = (distanceCount );
            if (serverLevelId < 5) {
                double pointValue = calculationValue + bonusPoints;
                calculationValue = pointValue + Double.parseDouble(bonusValue);
                calculationCount = calculationCount + bonusPoints + Double.parseDouble(bonusValue);
                bonusValue = "0";
            }
            int activeLevel = levelFor(calculationCount);

            levelLabel = "LEVEL " + activeLevel;
            levelCode = "" + activeLevel;

            roundDistance(String.valueOf(calculationValue));

        } else if (calculationCount >= DriveConfig.levelPoints.get(4) && calculationCount < DriveConfig.levelPoints.get(5)) {

            nextThreshold = "" + DriveConfig.levelPoints.get(5);
            double calculationValue = (distanceCount );
            if (serverLevelId < 6) {
                double pointValue = calculationValue + bonusPoints;
                calculationValue = pointValue + Double.parseDouble(bonusValue);
                calculationCount = calculationCount + bonusPoints + Double.parseDouble(bonusValue);
                bonusValue = "0";
            }
            int activeLevel = levelFor(calculationCount);

            levelLabel = "LEVEL " + activeLevel;
            levelCode = "" + activeLevel;

            roundDistance(String.valueOf(calculationValue));

        } else if (calculationCount >= DriveConfig.levelPoints.get(5) && calculationCount < DriveConfig.levelPoints.get(6)) {

            nextThreshold = "" + DriveConfig.levelPoints.get(6);
            double calculationValue = (distanceCount );
            if (serverLevelId < 7) {
                double pointValue = calculationValue + bonusPoints;
                calculationValue = pointValue + Double.parseDouble(bonusValue);
                calculationCount = calculationCount + bonusPoints + Double.parseDouble(bonusValue);
                bonusValue = "0";
            }

            int activeLevel = levelFor(calculationCount);

            levelLabel = "LEVEL " + activeLevel;
            levelCode = "" + activeLevel;

            roundDistance(String.valueOf(calculationValue));

        } else if (calculationCount >= DriveConfig.levelPoints.get(6) && calculationCount < DriveConfig.levelPoints.get(7)) {

            nextThreshold = "" + DriveConfig.levelPoints.get(7);
            double calculationValue = (distanceCount );
            if (serverLevelId < 8) {
                double pointValue = calculationValue + bonusPoints;
                calculationValue = pointValue + Double.parseDouble(bonusValue);
                calculationCount = calculationCount + bonusPoints + Double.parseDouble(bonusValue);
                bonusValue = "0";
            }

            int activeLevel = levelFor(calculationCount);

            levelLabel = "LEVEL " + activeLevel;
            levelCode = "" + activeLevel;

            roundDistance(String.valueOf(calculationValue));

        } else if (calculationCount >= DriveConfig.levelPoints.get(7) && calculationCount < DriveConfig.levelPoints.get(8)) {

            nextThreshold = "" + DriveConfig.levelPoints.get(8);
            double calculationValue = (distanceCount);
            if (serverLevelId < 9) {
                double pointValue = calculationValue + bonusPoints;
                calculationValue = pointValue + Double.parseDouble(bonusValue);
                calculationCount = calculationCount + bonusPoints + Double.parseDouble(bonusValue);
                bonusValue = "0";
            }
            int activeLevel = levelFor(calculationCount);

            levelLabel = "LEVEL " + activeLevel;
            levelCode = "" + activeLevel;

            roundDistance(String.valueOf(calculationValue));

        } else if (calculationCount >= DriveConfig.levelPoints.get(8) && calculationCount < DriveConfig.levelPoints.get(9)) {

            nextThreshold = "" + DriveConfig.levelPoints.get(9);
            double calculationValue = (distanceCount);
            if (serverLevelId < 10) {
                double pointValue = calculationValue + bonusPoints;
                calculationValue = pointValue + Double.parseDouble(bonusValue);
                calculationCount = calculationCount + bonusPoints + Double.parseDouble(bonusValue);
                bonusValue = "0";
            }
            int activeLevel = levelFor(calculationCount);

            levelLabel = "LEVEL " + activeLevel;
            levelCode = "" + activeLevel;

            roundDistance(String.valueOf(calculationValue));

        } else if (calculationCount >= DriveConfig.levelPoints.get(9)) {

            // Past the last threshold, nextThreshold repeats the top threshold, since no higher
            // one exists.
            nextThreshold = "" + DriveConfig.levelPoints.get(9);
            double calculationValue = (distanceCount);
            if (serverLevelId < 10) {
                double pointValue = calculationValue + bonusPoints;
                calculationValue = pointValue + Double.parseDouble(bonusValue);
                calculationCount = calculationCount + bonusPoints + Double.parseDouble(bonusValue);
                bonusValue = "0";
            }
            int activeLevel = levelFor(calculationCount);

            levelLabel = "LEVEL " + activeLevel;
            levelCode = "" + activeLevel;

            roundDistance(String.valueOf(calculationValue));
        }
    }

    // Rounds the value to a whole number, half up on the first decimal
    public void roundDistance(String calculationValue) {
        // The value is first formatted to one decimal with half-even rounding, e.g. "37.46"
        // becomes "37.5". A whole value formats with no ".", such as "37", and is kept as it is.
        distanceValue = String.valueOf(calculationValue);
        NumberFormat numberFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));// 1digit after the Decimal point
        distanceValue = String.valueOf(numberFormat.format(Double.valueOf(distanceValue)));


        if (distanceValue.contains(".")) {
            String value = distanceValue;
            String whole = distanceValue.substring(0, value.indexOf("."));
            value = distanceValue;
            String tenths = value.substring(value.indexOf(".") + 1, distanceValue.length());
            // The single tenths digit picks floor or ceil, so "37.4" gives "37" and "37.5" gives
            // "38". The text before "." of the result is kept.
            if (Integer.parseInt(tenths) < 5) {
                value = String.valueOf(Math.floor(Double.parseDouble(distanceValue)));
                distanceValue = value;
                whole = value.substring(0, value.indexOf("."));
                distanceValue = whole;
            } else {
                value = String.valueOf(Math.ceil(Double.parseDouble(distanceValue)));
                distanceValue = value;
                whole = value.substring(0, value.indexOf("."));
                distanceValue = whole;
            }
        }
    }

    // Maps the total points to a level using the level thresholds
    public final int levelFor(double totalPoints) {

        // Band i, from levelPoints[i-1] up to levelPoints[i], returns i + 1. With thresholds [100,
        // 200, 300], 150 gives 2 and 250 gives 3. The top two ranges both give 10. A value below
        // the first threshold matches no branch and reaches the last return.
        if (totalPoints >= DriveConfig.levelPoints.get(0) && totalPoints < DriveConfig.levelPoints.get(1)) {
            return 2;
        } else if (totalPoints >= DriveConfig.levelPoints.get(1) && totalPoints < DriveConfig.levelPoints.get(2)) {
            return 3;
        } else if (totalPoints >= DriveConfig.levelPoints.get(2) && totalPoints < DriveConfig.levelPoints.get(3)) {
            return 4;
        }else if (totalPoints >= DriveConfig.levelPoints.get(3) && totalPoints < DriveConfig.levelPoints.get(4)) {
            return 5;
        }else if (totalPoints >= DriveConfig.levelPoints.get(4) && totalPoints < DriveConfig.levelPoints.get(5)) {
            return 6;
        }else if (totalPoints >= DriveConfig.levelPoints.get(5) && totalPoints < DriveConfig.levelPoints.get(6)) {
            return 7;
        }else if (totalPoints >= DriveConfig.levelPoints.get(6) && totalPoints < DriveConfig.levelPoints.get(7)) {
            return 8;
        }else if (totalPoints >= DriveConfig.levelPoints.get(7) && totalPoints < DriveConfig.levelPoints.get(8)) {
            return 9;
        }else if (totalPoints >= DriveConfig.levelPoints.get(8) && totalPoints < DriveConfig.levelPoints.get(9)) {
            return 10;
        }else if (totalPoints >= DriveConfig.levelPoints.get(9)) {
            return 10;
        }
        return 10;
    }

    // Stops the GPS trip and saves the trip summary
    public void stopTrip(boolean isForced) {

        // The shared distance display goes back to zero before the summary is worked out.
        DriveConfig.tripDistance = "0.00 km";
        // Forced and idle stops come without the stop tap, which is what sets the end time and
        // the end address.
        if (isForced || DriveConfig.tripEndTime.length() == 0) {
            updateLocation("stop");
            DriveConfig.tripEndTime = dateFormat.format(Calendar.getInstance().getTime());
        }

        try {
            // Running time is the gap between the two stored times minus idle seconds. For
            // example, 10:00:00 to 10:30:00 with 300 idle seconds gives 1500. A parse failure
            // leaves runningSeconds as it was.
            Date startReportDate = dateFormat.parse(DriveConfig.tripStartTime);
            Date endReportDate = dateFormat.parse(DriveConfig.tripEndTime);

            DriveConfig.runningSeconds = (int) ((endReportDate.getTime() - startReportDate.getTime()) / 1000);
            DriveConfig.runningSeconds -= DriveConfig.idleSeconds;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Date currentDate = Calendar.getInstance().getTime();
        // The end time is overwritten with the current moment after running time is computed, so
        // the saved end time is the moment stopTrip runs.
        DriveConfig.tripEndTime = dateFormat.format(currentDate);

        // The location service is stopped before the summary is built.
        stopService(new Intent(getBaseContext(), GpsServices.class));

        String rawDistance = distanceText;
        if (rawDistance != null) {

            // "12.46 km" is cut at the space to 12.46. It formats to "12.5" and is ceiled to 13,
            // giving "13 Km" and points base "13". Readings of 1 km or less with a decimal keep
            // distanceText and distanceValue unchanged.
            if (rawDistance.toLowerCase().contains("km")) {

                if (rawDistance.contains(".")) {

                    rawDistance = rawDistance.substring(0, rawDistance.indexOf(" "));

                    double km = Double.parseDouble(rawDistance);
                    if (km > 1) {
                        NumberFormat numberFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));// 1digit after the Decimal point
                        rawDistance = String.valueOf(numberFormat.format(Double.valueOf(rawDistance)));
                        // If formatting drops the decimal, as 12.96 becoming "13", the whole text
                        // is read as tenths. Floor and ceil of a whole number are equal, so the
                        // result is still "13".
                        String tenths = rawDistance.substring(rawDistance.indexOf(".") + 1, rawDistance.length());
                        if (Integer.parseInt(tenths) < 5) {
                            rawDistance = String.valueOf(Math.floor(Double.parseDouble(rawDistance)));
                        } else {
                            rawDistance = String.valueOf(Math.ceil(Double.parseDouble(rawDistance)));
                        }
                        String wholeKm = rawDistance.substring(0, rawDistance.indexOf("."));
                        distanceText = wholeKm + " Km";
                        distanceValue = wholeKm;
                    }
                } else {
                    // A whole-km reading such as "5 km" just takes the number, giving "5 Km".
                    rawDistance = rawDistance.substring(0, rawDistance.indexOf(" "));
                    distanceText = rawDistance + " Km";
                    distanceValue = rawDistance;
                }
            } else {
                // Metre and mile readings are converted to km and rounded the same way. "300 m"
                // becomes 0.3 and then "0 Km", and "800 m" becomes 0.8 and then "1 Km". distanceValue
                // stays "0" if the text has one character or contains no "m".
                distanceValue = "0";
                if (rawDistance.length() > 1) {
                    if (rawDistance.toLowerCase().contains("m")) {
                        // Miles use 1.609344 km each and other readings 0.001, so "2 mi" becomes
                        // 3.218688, then "3.2", then "3 Km".
                        rawDistance = String.valueOf(Double.valueOf(rawDistance.substring(0, rawDistance.indexOf(" "))) * (rawDistance.endsWith(" mi") ? 1.609344 : 0.001));
                        NumberFormat numberFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        rawDistance = String.valueOf(numberFormat.format(Double.valueOf(rawDistance)));
                        String tenths = rawDistance.substring(rawDistance.indexOf(".") + 1, rawDistance.length());

                        if (Integer.parseInt(tenths) < 5) {
                            rawDistance = String.valueOf(Math.floor(Double.parseDouble(rawDistance)));
                        } else {
                            rawDistance = String.valueOf(Math.ceil(Double.parseDouble(rawDistance)));
                        }
                        String wholeKm = rawDistance.substring(0, rawDistance.indexOf("."));
                        System.out.println("Floor of '" + rawDistance);
                        distanceText = wholeKm + " Km";
                        distanceValue = wholeKm;
                    }
                }
            }
        }

        // Each compound addition truncates to int, so samples 30.7 and 40.6 sum to 70 and average
        // 35. The division runs only when the sum exceeds 1, which also keeps an empty list from
        // dividing by zero.
        for (Double sample : DriveConfig.speedSamples)
            averageSpeedValue += sample;
        if (averageSpeedValue > 1)
            averageSpeedValue = averageSpeedValue / DriveConfig.speedSamples.size();

        // The number before the first space is the distance used for the bonus check.
        String distanceNumber = distanceText;
        if (distanceText.contains(" "))
            distanceNumber = distanceText.substring(0, distanceText.indexOf(" "));

        // From min_km_for_bonus upward, the bonus depends on the average speed. From 10 to 80 the
        // rate resource is multiplied by km; with a rate of 0.5 and 20 km that gives 10.0. Above
        // 80 up to 100 the second rate applies. From 101 to 109 a fixed resource value is used.
        // Other speeds leave bonusValue unchanged.
        if (Double.parseDouble(distanceNumber) >= getResources().getInteger(R.integer.min_km_for_bonus)) {
            if (averageSpeedValue <= 80 && averageSpeedValue >= 10) {
                double averageBonus = 0;
                double kms = Double.parseDouble(distanceNumber);
                averageBonus = Double.parseDouble(getString(R.string.avg_with_eighty)) * kms;
                bonusValue = String.valueOf(averageBonus);


            } else if (averageSpeedValue <= 100 && averageSpeedValue > 80) {
                double averageBonus = 0;
                double kms = Double.parseDouble(distanceNumber);
                averageBonus = Double.parseDouble(getString(R.string.avg_eithy_to_hundred)) * kms;
                bonusValue = String.valueOf(averageBonus);

            } else if (averageSpeedValue > 100 && averageSpeedValue < 110) {
                bonusValue = getString(R.string.avg_above_hundred);
            }
        }

        // The check below cuts at the first space. A bare "0" has none and would throw there.
        if (distanceText.equals("0"))
            distanceText = "0 Km";

        // A sorted copy leaves the shared sample order alone. The largest sample is the maximum
        // speed.
        List<Double> sortedSpeeds = null;
        if (DriveConfig.speedSamples != null && DriveConfig.speedSamples.size()!=0) {

            sortedSpeeds = new ArrayList<>(DriveConfig.speedSamples);
            Collections.sort(sortedSpeeds);
        }
        // With no samples, Double.MIN_VALUE casts to 0, giving "0 Km/h".
        double maxSpeed = sortedSpeeds == null ? Double.MIN_VALUE : sortedSpeeds.get(sortedSpeeds.size() - 1);
        maxSpeedText = (int) maxSpeed + " Km/h";

        // Reaching max_speed sets the penalty. Below max_avg_speed, the penalty is subtracted from
        // the points when they cover it, so "30" less 10 becomes "20"; otherwise all points go to
        // zero. At or above max_avg_speed, all points and the penalty are zeroed.
        if (maxSpeed >= getResources().getInteger(R.integer.max_speed)) {
            DriveConfig.speedPenalty = getResources().getInteger(R.integer.max_speed_penalty);
            if (averageSpeedValue < getResources().getInteger(R.integer.max_avg_speed)) {

                if (Integer.parseInt(distanceValue) >= getResources().getInteger(R.integer.max_speed_penalty)) {

                    actualPoints = String.valueOf(Integer.parseInt(distanceValue) - getResources().getInteger(R.integer.max_speed_penalty));
                    distanceValue = String.valueOf(Integer.parseInt(distanceValue) - getResources().getInteger(R.integer.max_speed_penalty));
                } else {
                    bonusValue = "0";
                    distanceValue = "0";
                    actualBonusPoints = "0";
                    actualPoints = "0";

                }

            } else {
                bonusValue = "0";
                distanceValue = "0";
                actualBonusPoints = "0";
                actualPoints = "0";
                DriveConfig.speedPenalty = 0;
            }
        }

        // updateLevel runs after the penalty, so levels and bonus folding use the penalised
        // points.
        updateLevel();
        // Forced stops, from distraction or mock location, keep the computed level but zero every
        // point value. A mock location also zeroes the distance and shows a message.
        if (isForced) {
            if (DriveConfig.mockLocationDetected) {
                distanceText = "0 Km";

                GeoUtils.showMessage(TorraVikActivity.this, getString(R.string.mocklocation));
            }
            bonusValue = "0";
            distanceValue = "0";
            actualBonusPoints = "0";
            actualPoints = "0";
        }

        // Under 1 km the trip is saved as "IC", with the distraction or short-distance message.
        // With a mock location nothing is saved, and the flag is cleared for the next trip.
        if (Double.parseDouble(distanceText.substring(0, distanceText.indexOf(" "))) < 1) {

            if (!DriveConfig.mockLocationDetected) {
                if (DriveConfig.hasAlarmed) {
                    DriveConfig.hasAlarmed = false;
                    saveTrip(levelCode, DriveConfig.tripStartTime, DriveConfig.tripEndTime, DriveConfig.startAddress, DriveConfig.endAddress, distanceText, maxSpeedText, averageSpeedValue + "", distanceValue, bonusValue, DriveConfig.runningSeconds + "", DriveConfig.idleSeconds + "", DriveConfig.rapidAccelCount + "", DriveConfig.hardBrakeCount + "", DriveConfig.distractionCount + "", DriveConfig.speedPenalty + "", actualPoints, actualBonusPoints, "IC", getString(R.string.distraction_alert));
                } else {
                    saveTrip(levelCode, DriveConfig.tripStartTime, DriveConfig.tripEndTime, DriveConfig.startAddress, DriveConfig.endAddress, distanceText, maxSpeedText, averageSpeedValue + "", distanceValue, bonusValue, DriveConfig.runningSeconds + "", DriveConfig.idleSeconds + "", DriveConfig.rapidAccelCount + "", DriveConfig.hardBrakeCount + "", DriveConfig.distractionCount + "", DriveConfig.speedPenalty + "", actualPoints, actualBonusPoints, "IC", getString(R.string.min_km));
                }
            }
            DriveConfig.mockLocationDetected = false;

        } else {
            // An average under 10 km/h is saved as "IC" and its message is also shown at once. The
            // server reply to an "IC" record is not read.
            if (averageSpeedValue < 10) {
                saveTrip(levelCode, DriveConfig.tripStartTime, DriveConfig.tripEndTime, DriveConfig.startAddress, DriveConfig.endAddress, distanceText, maxSpeedText, averageSpeedValue + "", distanceValue, bonusValue, DriveConfig.runningSeconds + "", DriveConfig.idleSeconds + "", DriveConfig.rapidAccelCount + "", DriveConfig.hardBrakeCount + "", DriveConfig.distractionCount + "", DriveConfig.speedPenalty + "", actualPoints, actualBonusPoints, "IC", getString(R.string.min_avgspeed));
                GeoUtils.showMessage(TorraVikActivity.this, getString(R.string.min_avgspeed));
            } else {
                try {
                    // The event lists are kept as their toString text in the fields that saveTrip
                    // sends.
                    JSONArray jsonArray = new JSONArray(DriveConfig.rapidAccelEvents);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("rapid_accelration_list", jsonArray);

                    rapidAccelList = DriveConfig.rapidAccelEvents.toString();

                    JSONArray jsonBrakeArray = new JSONArray(DriveConfig.hardBrakeEvents);

                    jsonObject = new JSONObject();
                    jsonObject.put("hard_break_list", jsonBrakeArray);

                    hardBrakeList = DriveConfig.hardBrakeEvents.toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only this path sends a completed "C" record, whose reply is handled in full by
                // TripSaveCallback.
                saveTrip(levelCode, DriveConfig.tripStartTime, DriveConfig.tripEndTime, DriveConfig.startAddress, DriveConfig.endAddress, distanceText, maxSpeedText, averageSpeedValue + "", distanceValue, bonusValue, DriveConfig.runningSeconds + "", DriveConfig.idleSeconds + "", DriveConfig.rapidAccelCount + "", DriveConfig.hardBrakeCount + "", DriveConfig.distractionCount + "", DriveConfig.speedPenalty + "", actualPoints, actualBonusPoints, "C", "");

                if (speedStatus.equals("0")) {
                    speedStatus = "0 Km/h";
                } else {
                    Log.d("TRIP SAVE STATUS", "Trip not completed");
                }
            }
            // The sticky "0" replaces the last trigger, so a later registration does not replay
            // "1" or "3". The screen then stops listening until onStart or startTrip registers it
            // again.
            EventBus.getDefault().postSticky("0");
            EventBus.getDefault().unregister(this);
        }
        // Every path reaches this pair, including the short-trip paths that skip the block above.
        EventBus.getDefault().postSticky("0");
        EventBus.getDefault().unregister(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends one save request as soon as it is constructed, then acts on the reply. For "S" and "C"
     * records it reads the server status; for "IC" records it only shows the given message and
     * resets the screen.
     */
    public class TripSaveCallback implements ResponseCallback,ApiResponseListener {

        public Context context;
        public String url;
        public JSONObject tripDetails;
        public String errorMessage;

        public TripSaveCallback(Context context, JSONObject tripDetails, String url, boolean shouldAnimate, String errorMessage) {
            this.context = context;
            this.tripDetails = tripDetails;
            this.url = url;
            this.errorMessage = errorMessage;

            // Creating the object is the call; no separate send method exists.
            new ApiRequestTask(context, this, tripDetails, false, url).execute();
        }

        @Override
        public void onResult(boolean success, String result) {

            try {
                // The status is read from the request this object sent, not from the reply. That
                // is how "IC" records skip the reply handling.
                JSONObject tripObj = tripDetails.getJSONArray("tripdetails").getJSONObject(0);
                String tripStatus = tripObj.getString("status");

                if(!tripStatus.equalsIgnoreCase("IC")){
                    if (success) {
                        JSONObject resultJsonObj = new JSONObject(result);
                        // The data field is decrypted and parsed before any status is checked. A
                        // reply whose data does not parse as a JSON object ends in the catch, and
                        // nothing is shown.
                        String resultData = AppUtils.decrypt(resultJsonObj.getString("data"));
                        JSONObject dataJsonObject = new JSONObject(resultData);
                        System.out.println("data trip===");

                        String message = resultJsonObj.getString("message");

                        // "T000" only shows the message and stores the returned trip id as
                        // Htripid.
                        if (resultJsonObj.getString("status").equalsIgnoreCase("T000")) {


                            GeoUtils.showMessage(context, message);
                            if(resultData != null){
                                SecurePrefs.putSecureString("Htripid", new JSONObject(resultData).getString("tripid"), context);
                            }
                        } else if (resultJsonObj.getString("status").equalsIgnoreCase("R006")) {

                            GeoUtils.showMessage(context, message);
                            if(resultData != null){
                                JSONObject resultSaveObj = new JSONObject(resultData);
                                String tripid = resultSaveObj.getString("tripid");
                                serverLevelId = resultSaveObj.getInt("levelid");
                                bonusPoints = resultSaveObj.getDouble("bonuspoints");
                                previousPoints = resultSaveObj.getInt("totalpoints");
                                SecurePrefs.putSecureString("Htripid", tripid, context);
                                startTrip(TorraVikActivity.this);
                            }

                        }else if(resultJsonObj.getString("status").equalsIgnoreCase("R000")){
                            // "R000" goes to the campaign dialog, which resets the trip before
                            // showing the campaign list.
                            showCampaignDialog(TorraVikActivity.this,resultJsonObj.getString("message"),dataJsonObject.getJSONArray("campaigndetails"));
                        }else if (resultJsonObj.getString("status").equalsIgnoreCase("E036")) {
                             showMessageDialog(TorraVikActivity.this, resultJsonObj.getString("message"));
                        } else if (resultJsonObj.getString("status").equalsIgnoreCase("E008")|| resultJsonObj.getString("status").equalsIgnoreCase("E021")) {
                            // "E008" and "E021" offer a forced start that keeps this request body
                            // and URL. Cancel goes to TorraVikCancelListener.
                            TorraVikActivity.showConfirmDialog(TorraVikActivity.this, context, resultJsonObj.getString("message"), tripDetails, url);
                        } else if (resultJsonObj.getString("status").equalsIgnoreCase("E034")) {
                            // "E034" shows a dialog whose OK runs SignOutListener. Any other
                            // status only shows the message.
                            TorraVikActivity.showSignOutDialog(TorraVikActivity.this, context, resultJsonObj.getString("message"));
                        } else {
                            GeoUtils.showMessage(context, message);
                        }
                    } else {
                        // When result equals the auth response code, a refresh URL is built from
                        // the stored refresh token and passed with this callback to TokenRefresher. Any
                        // other failure text is shown as it is.
                        if (result.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {

                            // The refresh URL is the oauthexpire string followed by the stored
                            // refresh token. TokenRefresher gets this callback as its listener.
                            String refreshUrl = context.getString(R.string.oauthexpire)+ SecurePrefs.getSecureString("refresh_token", context);
                            new TokenRefresher(context, refreshUrl, this);

                        } else {
                            GeoUtils.showMessage(context, result);
                        }
                    }
                }else{
                    // errorMessage is the text saveTrip passed in; it is empty for start records.
                    GeoUtils.showMessage(context, errorMessage);
                    resetTrip();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onAuthFailed() {
            // Shows the auth failure text; the trip state is left as it is.
            GeoUtils.showMessage(context, TorraVikActivity.this.getResources().getString(R.string.authresponsemesg));
        }

        // Retry the api call
        @Override
        public void retryRequest() {
            // A new ApiRequestTask sends the same body to the same URL with this object as
            // callback, so the reply goes through onResult again.
            new ApiRequestTask(context, this, tripDetails, false, url).execute();
        }


    }

    /**
     * Builds one TripData summary and sends it wrapped as {"tripdetails":[...]}. Unit suffixes are
     * cut by splitting at the first space, so "13 Km" becomes 13.0 and "95 Km/h" becomes 95. Null
     * or empty values become 0.
     */
    public final void saveTrip(String levelId, String startTime, String endTime, String startLocation, String endLocation, String distance, String maxSpeed, String averageSpeed, String points, String bonus, String runningTime, String idleTime, String rapidAccelCount, String hardBrakeCount, String distractionCount, String penalty, String actualPoints, String actualBonusPoints, String status, String errorMessage) {

        try {
            String url = getString(R.string.basepath) + getString(R.string.url_savedrivepoints);

            TripData tripData = new TripData();

            tripData.setIcNo(SecurePrefs.getSecureString("nricno", this));
            tripData.setHistripid(0);
            // The trip id is the Htripid stored from an "R006" or "T000" reply. If it is missing
            // or not a number, parseInt throws, the catch runs, and nothing is sent.
            tripData.setTripid(Integer.parseInt(SecurePrefs.getSecureString("Htripid", this)));

            tripData.setLevelid(levelId != null && levelId.length() > 0 ? Integer.parseInt(levelId) : 0);
            tripData.setStarttime(startTime);
            tripData.setEndtime(endTime);
            tripData.setStartlocation(startLocation);

            tripData.setEndlocation(endLocation);
            tripData.setStatus(status);

            // The distance and point fields parse as doubles, while speeds and counters must be
            // whole-number text before any space, or the request is abandoned in the catch.
            tripData.setDistance(distance != null && distance.length() > 0 ? Double.parseDouble(distance.split(" ")[0]) : 0);

            tripData.setMaxspeed(maxSpeed != null && maxSpeed.length() > 0 ? Integer.parseInt(maxSpeed.split(" ")[0]) : 0);
            tripData.setAveragespeed(averageSpeed != null && averageSpeed.length() > 0 ? Integer.parseInt(averageSpeed.split(" ")[0]) : 0);

            tripData.setPoints(points != null && points.length() > 0 ? Double.parseDouble(points.split(" ")[0]) : 0);
            tripData.setBonuspoints(bonus != null && bonus.length() > 0 ? Double.parseDouble(bonus.split(" ")[0]) : 0);
            tripData.setOverallrunningtime(runningTime);
            tripData.setIdletme(idleTime);
            tripData.setRapidacccount(rapidAccelCount != null && rapidAccelCount.length() > 0 ? Integer.parseInt(rapidAccelCount.split(" ")[0]) : 0);
            tripData.setHardbrakecount(hardBrakeCount != null && hardBrakeCount.length() > 0 ? Integer.parseInt(hardBrakeCount.split(" ")[0]) : 0);
            // These come from the fields that stopTrip fills on a completed trip. Earlier "IC"
            // saves send whatever they held before.
            tripData.setRapidaccelist(rapidAccelList);
            tripData.setHardbrakelist(hardBrakeList);
            tripData.setDistractioncount(distractionCount != null && distractionCount.length() > 0 ? Integer.parseInt(distractionCount.split(" ")[0]) : 0);
            tripData.setPenalty(penalty != null && penalty.length() > 0 ? Integer.parseInt(penalty.split(" ")[0]) : 0);
            tripData.setActualpoints(actualPoints != null && actualPoints.length() > 0 ? Double.parseDouble(actualPoints.split(" ")[0]) : 0);
            tripData.setActualbonuspoints(actualBonusPoints != null && actualBonusPoints.length() > 0 ? Double.parseDouble(actualBonusPoints.split(" ")[0]) : 0);
            tripData.setIsforcestart("N");

            List<TripData> tripDatalist = new ArrayList<>();
            tripDatalist.add(tripData);

            String tripDataString = new Gson().toJson(tripDatalist);
            JSONArray jsonarray = new JSONArray(tripDataString);
            JSONObject object = new JSONObject();
            object.put("tripdetails", jsonarray);

            // Like the start tap, the constructor sends at once. errorMessage is shown only if the
            // status is "IC".
            new TripSaveCallback(TorraVikActivity.this, object, url, false, errorMessage);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void resetTrip() {
        // Returns the screen to its idle look and state without sending anything to the server.
        isStopped = true;
        currentSpeedView.setText("0");
        distanceView.setText("");
        runningTimerView.setText("");

        // Stopping the timer and zeroing startCount lets the next startTrip start the duration
        // timer again.
        GpsServices.timerHandler.removeCallbacks(GpsServices.durationUpdater);

        GpsServices.startCount = 0;
        // Clearing tracking makes the next start tap send a start record, and onResume stop
        // restoring the STOP look.
        DriveConfig.currentTrip.tracking = false;
        stopService(new Intent(getBaseContext(), GpsServices.class));

        startLabel.setText("START");
        startLayout.setBackground(getResources().getDrawable(R.mipmap.start));
        // A sticky "0" replaces any pending trigger before the screen unregisters.
        EventBus.getDefault().postSticky("0");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static and given the screen explicitly. It begins the trip after the server accepted the
     * start, resetting the shared trip state and starting the location service.
     */
    public static void startTrip(TorraVikActivity activity) {

        // Makes the updateLocation("start") call below record this trip's start address.
        DriveConfig.locationFlag = 0;

        // The duration timer starts only on the first start after resetTrip set startCount to 0.
        // Later calls only raise the count.
        if (GpsServices.startCount == 0) {

            GpsServices.startTime = SystemClock.uptimeMillis();
            GpsServices.timerHandler.postDelayed(GpsServices.durationUpdater, 0);
        }
        // Counts every start, so a second start without resetTrip leaves the running duration
        // timer alone.
        GpsServices.startCount++;

        activity.distanceView.setText("0.00" + " km");
        activity.distanceView.setVisibility(View.VISIBLE);
        activity.startLabel.setText("STOP");
        activity.startLayout.setBackground(activity.getResources().getDrawable(R.mipmap.stop));


        activity.updateLocation("start");
        // The trip object is replaced twice. Only the second, created below, carries this screen's
        // listener.
        DriveConfig.currentTrip = new TripState();

        // Fresh samples and a zero average let stopTrip average only this trip.
        DriveConfig.speedSamples = new ArrayList<>();
        activity.averageSpeedValue = 0;
        // stopTrip and resetTrip unregister, so a trip started again on this screen registers.
        if (!EventBus.getDefault().isRegistered(activity))
            EventBus.getDefault().register(activity);

        // Distraction and speed penalty start at zero for each trip, since stopTrip only sets them
        // when triggered.
        DriveConfig.distractionCount = 0;
        DriveConfig.speedPenalty = 0;

        // Both times are cleared, so stopTrip takes a fresh end time. The start time is rewritten
        // just below in the common_date_format pattern that stopTrip parses with dateFormat.
        DriveConfig.tripStartTime = "";
        DriveConfig.tripEndTime = "";

        TripState trip = new TripState();
        trip.listener = activity.tripListener;
        DriveConfig.currentTrip = trip;

        Date date = Calendar.getInstance().getTime();
        // Instantiate a SimpleDateFormat object with the desired pattern
        SimpleDateFormat startFormat = new SimpleDateFormat(activity.getString(R.string.common_date_format));
        DriveConfig.tripStartTime = startFormat.format(date);

        Date localtime = Calendar.getInstance().getTime();


        // This short form is what onResume shows in the clock view while a trip runs.
        final SimpleDateFormat sdfTime = new SimpleDateFormat("EEEE, hh:mm a");
        DriveConfig.startTimeText = sdfTime.format(localtime);
        // tracking marks the trip as running for the start tap and onResume. firstFix is set for
        // GpsServices, which reads this trip.
        DriveConfig.currentTrip.tracking = true;
        DriveConfig.currentTrip.firstFix = true;

        // Runs updateLevel on the current distanceValue, so levelCode has a value before the trip
        // is saved.
        activity.updateLevel();

        // Start Location service
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            activity.startForegroundService(new Intent(activity, GpsServices.class));
        } else {
            activity.startService(new Intent(activity, GpsServices.class));
        }

        activity.isStopped = false;

    }

    /**
     * The trip's listener, through which GpsServices reaches this screen.
     */
    public class TorraVikListener implements TripState.Listener {
        /**
         * Gives the trip's listener the screen that created it. Each onCreate makes a new
         * listener.
         */
        public TorraVikActivity getActivity() {
            return TorraVikActivity.this;
        }
    }

    public static void showCampaignDialog(TorraVikActivity torraVikActivity, String message, JSONArray data) {
        // The trip is reset before the dialog, and CampaignResultListener gets the campaign array
        // for the OK button.
        torraVikActivity.resetTrip();
        AlertDialogBuilder builder = new AlertDialogBuilder(torraVikActivity);
        builder.title = torraVikActivity.getString(R.string.message);
        builder.message = message;
        builder.cancelable = false;
        builder.autoDismiss = false;
        builder.positiveText = torraVikActivity.getString(R.string.ok);
        builder.positiveListener = new CampaignResultListener(torraVikActivity,data);
        builder.build().show();
    }


    public static void showMessageDialog(TorraVikActivity torraVikActivity, String message) {

        // A server message whose OK button runs ResetTripListener.
        AlertDialogBuilder builder = new AlertDialogBuilder(torraVikActivity);
        builder.title = torraVikActivity.getString(R.string.message);
        builder.message = message;
        builder.cancelable = false;
        builder.autoDismiss = false;
        builder.positiveText = torraVikActivity.getString(R.string.ok);
        builder.positiveListener = new ResetTripListener(torraVikActivity);
        builder.build().show();
    }


    public static void showConfirmDialog(TorraVikActivity torraVikActivity, Context context, String message, JSONObject tripDetails, String url) {

        // Builds the dialog and strings from the given context. The request body and URL go to
        // ForceStartListener for a forced start; cancel uses TorraVikCancelListener.
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.title = context.getString(R.string.message);
        builder.message = message;
        builder.cancelable = false;
        builder.autoDismiss = true;
        builder.positiveText = context.getString(R.string.ok);
        builder.positiveListener = new ForceStartListener(torraVikActivity,tripDetails,url);
        builder.negativeText = context.getString(R.string.cancel);
        builder.negativeListener = new TorraVikCancelListener(torraVikActivity);
        builder.build().show();
    }

    public static void showSignOutDialog(TorraVikActivity torraVikActivity, Context context, String message) {
        // Shows the server message; OK passes the screen and the context to SignOutListener.
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.title = context.getString(R.string.message);
        builder.message = message;
        builder.cancelable = false;
        builder.autoDismiss = false;
        builder.positiveText = context.getString(R.string.ok);
        builder.positiveListener = new SignOutListener(torraVikActivity, context);
        builder.build().show();
    }


}
