/*
 * Builds the dashboard screen: it inflates the cards and three progress rings, wires each card to
 * a screen, a dial or a trip sync, and keeps the driving figures in step with a server. On
 * creation, and on each resume after the first, syncTripPoints either uploads stored trips through
 * SaveTripTask or calls loadDriverDetails, which sends a request through LoadDetailsTask. A
 * successful upload marks trips synced and calls syncTripPoints again. A successful details
 * response refills sosVehicles and passes the trip figures to showTripDetails. Separately,
 * onResume starts a 10-second video notification poll, and onPause stops it, so onResume must run
 * before onPause. Both tasks resend their original request after a token refresh.
 */
package com.quamelor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.remote.TokenRefresher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import com.amgeneral.amassurance.R;
import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.quamelor.Data.ProfileData;
import com.quamelor.Data.SOSVehicleData;
import com.quamelor.Data.TripData;
import com.quamelor.onetouchUAT.App;
import com.quamelor.onetouchUAT.BranchFinderActivity;
import com.quamelor.onetouchUAT.EV_Charging_filter;
import com.quamelor.onetouchUAT.LoginActivity;
import com.quamelor.onetouchUAT.ProfileActivity;
import com.quamelor.onetouchUAT.SOSActivity;
import com.quamelor.onetouchUAT.VideoStreamActivity;
import com.quamelor.onetouchUAT.WorkshopFinderActivity;
import com.quamelor.onetouchUAT.torravik.TorraVikActivity;
import com.quamelor.util.LocationService;

import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import app.util.DeviceIntegrity;
import app.util.DriveConfig;
import app.util.GeoUtils;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import app.util.TripDatabaseHelper;
import fonts.FontApplier;
import text.TextUtil;
import dialog.AlertDialogBuilder;
import tooltip.widget.TooltipBuilder;
import common.AppUtils;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {

	/**
	 * Root of the inflated dashboard layout, kept so the views below can be looked up from it.
	 */
	public View rootView;
	public TextView pointsText;
    public TextView kmsText;
    public TextView levelText;
    public TextView welcomeText;
    public TextView locationText;
    public CircleProgressbar pointsProgress;
    public CircleProgressbar kmsProgress;
    public CircleProgressbar levelProgress;
    public LinearLayout profileLayout;
    public TripDatabaseHelper tripDatabase;
    public LinearLayout torraVikCard;
    public LinearLayout evCard;
    public  LinearLayout workshopCard;
    public  LinearLayout branchCard;
    public  LinearLayout meCard;
    public  LinearLayout callUsCard;
    public  LinearLayout sosCard;
    public  LinearLayout claimsCard;
    public static final int defaultValue = 0;
    /**
     * Gates the tooltip on locationText. It starts false, and the click listener does nothing
     * while it stays false.
     */
    public boolean tooltipEnabled = false;
    /**
     * Policies from the last successful details response whose sosApplicable flag is not "N".
     * LoadDetailsTask.onResult clears and refills it, and the SOS card sends it to SOSActivity as
     * JSON.
     */
    public ArrayList<SOSVehicleData> sosVehicles = new ArrayList<>();
    /**
     * Shared Gson used to serialize sosVehicles and to parse the policy arrays in LoadDetailsTask.
     */
    public Gson converter = new Gson();
    /**
     * Set in onCreateView and consumed by the next onResume, so that the first resume does not
     * sync a second time.
     */
    public boolean skipNextLoad = false;
    public ProfileDatabaseHelper profileStore;
    /**
     * Phone number from the stored profile, or "NA" when that number is empty. The video poll
     * sends it as oneTouchNumber.
     */
    public String profilePhone;
    /**
     * Read by showVideoDialog as the "dynamicURL" extra for VideoStreamActivity, but only when
     * videoAvailable is true.
     */
    public String videoUrl;
    public String statusText = "";
    public boolean videoAvailable = false;
    /**
     * Stays null until startVideoPolling runs. onPause calls a method on it, so onPause relies on
     * onResume having run first.
     */
    public android.os.Handler refreshHandler = null;

    public DashboardFragment() {
        new ProfileData();
        new SecureRandom();
    }

    /**
     * Starts a repeating poll with the first request 10 seconds after the call and one every 10
     * seconds after that. Each request POSTs the profile phone to the video notification URL
     * through the app-wide Volley queue. VideoIndicatorListener handles responses and
     * ErrorLogListener handles errors. Each call replaces refreshHandler with a new Handler, and
     * onPause clears only the handler held at that moment.
     */
    public void startVideoPolling(){
        System.out.println("**********");

        // Handler() binds to the looper of the calling thread. The callers here are lifecycle
        // methods and a dialog button, which all run on the main thread.
        this.refreshHandler = new Handler();
        this.refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String videoUrlAPI= getResources().getString(R.string.url_videonotification_api);

                JSONObject reqObject=new JSONObject();
                try {
                    reqObject.put("oneTouchNumber", profilePhone);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The request is built fresh on every tick, so a change to profilePhone is picked
                // up on the next poll.
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, videoUrlAPI, reqObject,
                        new VideoIndicatorListener(DashboardFragment.this), new ErrorLogListener(DashboardFragment.this));

                App.getInstance().addToRequestQueue(request);

                // Re-posting this same Runnable keeps the 10-second cycle going until
                // removeCallbacksAndMessages(null) in onPause drops it.
                refreshHandler.postDelayed(this, 10000);
            }
        }, 10000);


    }

    /**
     * Lowercases the whole name before TextUtil.capitalize, so the greeting does not depend on the
     * server's casing. The result is shown as "Hello " + name + ",".
     */
    public void setWelcomeName(String name){
        name = name.toLowerCase();

        welcomeText.setText("Hello " + TextUtil.capitalize(name) + ",");
    }
    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns this view and the fragment manager
        // attaches it.
        rootView= inflater.inflate(R.layout.new_fragment_dashboard, container, false);

        // Applies the bundled font file to the view tree under rootLayout.
        new FontApplier(getActivity(), rootView.findViewById(R.id.rootLayout), "fonts/proxima-nova.otf");

        tripDatabase = new TripDatabaseHelper(getActivity());

        profileStore = new ProfileDatabaseHelper(getActivity());

        // The profile is read synchronously on the calling thread. getProfilePhone must return a
        // non-null string, because length() is called on it next.
        ProfileData profileData = profileStore.loadProfile();

        profilePhone = profileData.getProfilePhone();

        if(profilePhone.length() == 0){
            profilePhone = "NA";
        }

        profileLayout = (LinearLayout)rootView.findViewById(R.id.layProfile);

        torraVikCard = (LinearLayout) rootView.findViewById(R.id.carddrivesafe);
        evCard = (LinearLayout) rootView.findViewById(R.id.cardEv);
        workshopCard = (LinearLayout) rootView.findViewById(R.id.cardworkshop);
        branchCard = (LinearLayout) rootView.findViewById(R.id.cardbranch);
        meCard = (LinearLayout) rootView.findViewById(R.id.cardme);
        callUsCard = (LinearLayout) rootView.findViewById(R.id.carddrivecallus);
        sosCard = (LinearLayout) rootView.findViewById(R.id.cardsos);
        claimsCard = (LinearLayout) rootView.findViewById(R.id.cardclaims);

        pointsText = (TextView)rootView.findViewById(R.id.txtPoints);
        kmsText = (TextView)rootView.findViewById(R.id.txtKMS);
        levelText = (TextView)rootView.findViewById(R.id.txtLevel);
        welcomeText = (TextView)rootView.findViewById(R.id.txtWelcome);
        locationText = (TextView)rootView.findViewById(R.id.txtCurrentLocation);

        pointsProgress = (CircleProgressbar)rootView.findViewById(R.id.circularPoints);
        kmsProgress = (CircleProgressbar)rootView.findViewById (R.id.circularKMS);
        levelProgress = (CircleProgressbar)rootView.findViewById (R.id.circularLevel);

        // the first onResume after creation skips reloading, the data is loaded below
        skipNextLoad = true;
        // Bound to the main looper, so the refresher may touch views; it reschedules itself
        // through the handler it receives.
        Handler handler = new Handler(Looper.getMainLooper());
        // The PeriodicTextRefresher runs on the main looper 10 ms after the view is created and receives the
        // same handler.
        handler.postDelayed(new PeriodicTextRefresher(DashboardFragment.this, handler), 10);

        // First data load for this view. It either uploads pending trips or goes straight to
        // loadDriverDetails.
        syncTripPoints();

        // A failure to initialise Maps is only logged, and the screen continues without it.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts LocationService each time the fragment's view is created.
        getActivity().startService(new Intent(getActivity(),LocationService.class));
        
        // Dials the support number. ACTION_DIAL opens the dialer with the number filled in and
        // does not place the call itself.
        callUsCard.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
            	// disable the cards for a second to block repeated taps
            	callUsCard.setEnabled(false);
                meCard.setEnabled(false);
                workshopCard.setEnabled(false);
                evCard.setEnabled(false);
                branchCard.setEnabled(false);
                torraVikCard.setEnabled(false);
                new Handler().postDelayed(new Runnable(){
                 public void run(){
                	 callUsCard.setEnabled(true);
                     meCard.setEnabled(true);
                     workshopCard.setEnabled(true);
                     evCard.setEnabled(true);
                     branchCard.setEnabled(true);
                     torraVikCard.setEnabled(true);
                  }}, 1000);
                // If CALL_PHONE is not granted, the tap only asks for the permission with request
                // code 100 and dials nothing, so the user must tap again after granting.
                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
               	 ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 100);
               }else{								
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					// The number comes from the call_us string resource, prefixed with the "tel:"
					// scheme.
					callIntent.setData(Uri.parse("tel:"+getResources().getString(R.string.call_us)));
					startActivity(callIntent);				
               }
				

            }
        });
        // Locks every card in this set, including sosCard, for one second. It then opens
        // SOSActivity once CALL_PHONE is granted.
        sosCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sosCard.setEnabled(false);
            	callUsCard.setEnabled(false);
                meCard.setEnabled(false);
                workshopCard.setEnabled(false);
                evCard.setEnabled(false);
                branchCard.setEnabled(false);
                torraVikCard.setEnabled(false);
                new Handler().postDelayed(new Runnable(){
                    public void run(){
                    	sosCard.setEnabled(true);
                    	callUsCard.setEnabled(true);
                        meCard.setEnabled(true);
                        workshopCard.setEnabled(true);
                        evCard.setEnabled(true);
                        branchCard.setEnabled(true);
                        torraVikCard.setEnabled(true);
                    }}, 1000);

	            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 100);
                }else{
					Intent intent = new Intent(getActivity(), SOSActivity.class);
					Bundle args = new Bundle();
					// Sends sosVehicles as a JSON array string under "sosvehicle". Before the
					// first successful details load, this list is empty and "[]" is sent.
					args.putString("sosvehicle", converter.toJson(sosVehicles));
					intent.putExtras(args);
					startActivity(intent);
				}

            }
        });

        // Locks five cards for one second, leaving sosCard and callUsCard tappable, and then opens
        // WorkshopFinderActivity.
        workshopCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	workshopCard.setEnabled(false);
                evCard.setEnabled(false);
                branchCard.setEnabled(false);
                meCard.setEnabled(false);
                torraVikCard.setEnabled(false);
                new Handler().postDelayed(new Runnable(){
                    public void run(){
                    	workshopCard.setEnabled(true);
                        evCard.setEnabled(true);
                        branchCard.setEnabled(true);
                        meCard.setEnabled(true);
                        torraVikCard.setEnabled(true);
                    }}, 1000);
                Intent intent = new Intent(getActivity(), WorkshopFinderActivity.class);
                startActivity(intent);
            }
        });

        // Same one-second lock as the workshop card, then opens BranchFinderActivity.
        branchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	branchCard.setEnabled(false);
                workshopCard.setEnabled(false);
                evCard.setEnabled(false);
                meCard.setEnabled(false);
                torraVikCard.setEnabled(false);
                new Handler().postDelayed(new Runnable(){
                    public void run(){
                    	branchCard.setEnabled(true);
                        workshopCard.setEnabled(true);
                        evCard.setEnabled(true);
                        meCard.setEnabled(true);
                        torraVikCard.setEnabled(true);
                    }}, 1000);
                Intent intent = new Intent(getActivity(), BranchFinderActivity.class);
                startActivity(intent);
            }
        });

        // Opens LoginActivity with navigateTo "navigateProfile" and does not open ProfileActivity
        // directly. By contrast, profileLayout opens ProfileActivity without going through login.
        meCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	meCard.setEnabled(false);
                workshopCard.setEnabled(false);
                evCard.setEnabled(false);
                branchCard.setEnabled(false);
                torraVikCard.setEnabled(false);
                new Handler().postDelayed(new Runnable(){
                    public void run(){
                    	meCard.setEnabled(true);
                        workshopCard.setEnabled(true);
                        evCard.setEnabled(true);
                        branchCard.setEnabled(true);
                        torraVikCard.setEnabled(true);
                    }}, 1000);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("navigateTo", "navigateProfile");
                startActivity(intent);
            }
        });

        torraVikCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the stored trips on every tap to decide between navigating and syncing.
                ArrayList<TripData> trips = tripDatabase.getTrips(getActivity());

                // TorraVik opens only when no trips are stored. Otherwise the tap triggers a trip
                // sync instead of navigation.
                if(trips.size() == 0){
                	meCard.setEnabled(false);
                    workshopCard.setEnabled(false);
                    evCard.setEnabled(false);
                    branchCard.setEnabled(false);
                    torraVikCard.setEnabled(false);
                    new Handler().postDelayed(new Runnable(){
                        public void run(){
                        	meCard.setEnabled(true);
                            workshopCard.setEnabled(true);
                            evCard.setEnabled(true);
                            branchCard.setEnabled(true);
                            torraVikCard.setEnabled(true);
                        }}, 1000);
                    Intent intent = new Intent(getActivity(), TorraVikActivity.class);
                    startActivity(intent);
                }else {
                    // The sync path locks no cards, so repeated taps can start several uploads.
                    syncTripPoints();
                }

            }
        });

        // Uses the same rule as the drive card: with no stored trips it opens EV_Charging_filter,
        // and otherwise it runs a trip sync.
        evCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<TripData> trips = tripDatabase.getTrips(getActivity());

                if(trips.size() == 0){
                	evCard.setEnabled(false);
                    meCard.setEnabled(false);
                    workshopCard.setEnabled(false);
                    evCard.setEnabled(false);
                    branchCard.setEnabled(false);
                    torraVikCard.setEnabled(false);
                    new Handler().postDelayed(new Runnable(){
                        public void run(){
                        	evCard.setEnabled(true);
                            meCard.setEnabled(true);
                            workshopCard.setEnabled(true);
                            evCard.setEnabled(true);
                            branchCard.setEnabled(true);
                            torraVikCard.setEnabled(true);
                        }}, 1000);
                    Intent intent = new Intent(getActivity(), EV_Charging_filter.class);
                    startActivity(intent);
                }else {
                    syncTripPoints();
                }
            }
        });

        // Opens LoginActivity with navigateTo "navigateClaims", with no card lock.
        claimsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), LoginActivity.class);
    	        intent.putExtra("navigateTo", "navigateClaims");
    	        startActivity(intent);

            }
        });

        // Tapping the profile header opens ProfileActivity directly.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ProfileActivity.class);
    	        startActivity(intent);
            }
        });

        // show tooltip on click of location text
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(tooltipEnabled) {
                    TooltipBuilder tooltipBuilder = new TooltipBuilder(v, R.style.Tooltip);
                    tooltipBuilder.dismissOnClick = true;
                    tooltipBuilder.cancelable = false;
                    tooltipBuilder.gravity = Gravity.TOP;
                    tooltipBuilder.cornerRadius = 4;
                    // The tooltip shows whatever location text is displayed at the moment of the
                    // tap, trimmed.
                    tooltipBuilder.text = locationText.getText().toString().trim();
                    tooltipBuilder.show();
                }
            }
        });

        return rootView;
    }

	/**
	 * Stops the video poll for this fragment. This needs refreshHandler to be non-null, which
	 * startVideoPolling in onResume ensures.
	 */
	@Override
	public void onPause() {
		super.onPause();
        this.refreshHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Starts a new poll on every resume, matching the stop in onPause.
        startVideoPolling();
        // The dialog is shown when the device reports any of these: rooted, emulator, or ADB
        // enabled. When none of them holds, the empty branch does nothing and the resume continues
        // normally. In both cases the code falls through to the sync step below.
        if(!DeviceIntegrity.isRooted() && !DeviceIntegrity.isEmulator() && !DeviceIntegrity.isAdbEnabled(getActivity()))
		{
		}
		else {
			Context context = getActivity();
			String msg = getResources().getString(R.string.jailbrokenmsg);
			// A non-cancelable warning whose OK button runs ExitToHomeListener.
			AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
			alertDialogBuilder.title = context.getString(R.string.err_warning);
			alertDialogBuilder.message = msg;
			alertDialogBuilder.cancelable = false;
			alertDialogBuilder.autoDismiss = true;
			String positiveLabel = context.getString(R.string.ok);
			alertDialogBuilder.positiveListener = new ExitToHomeListener(DashboardFragment.this, context);
			alertDialogBuilder.positiveText = positiveLabel;
			alertDialogBuilder.build().show();
		}
		
	    // Consumes the flag set in onCreateView. Every resume after the first reloads the data.
	    if(this.skipNextLoad){
	    	this.skipNextLoad = false;
	    }else {
	    	syncTripPoints();
	    }
	}

    /**
     * While DriveConfig.isRecording is true, this skips the upload and only loads driver details.
     * Otherwise it uploads every stored trip in one request. When no trips are stored, it falls
     * through to loadDriverDetails.
     */
    public void syncTripPoints(){
    	System.out.println("nricno===");
    	if (!DriveConfig.isRecording) {
			try{			

                // Endpoint = basepath string resource + savedrivepoints path resource.
                String url = getString(R.string.basepath) + getString(R.string.url_savedrivepoints);

                ArrayList<TripData> trips = tripDatabase.getTrips(getActivity());
                if(trips.size() > 0) {

                    String tripid = "";
                    // i starts at the last index and the loop stops after it, so the loop body
                    // runs once. For example, with 3 trips only index 2 is read, and tripid
                    // becomes that trip's historic trip id.
                    for (int i = trips.size() - 1; i <= trips.size() - 1; i++) {
                        tripid += trips.get(i).getHistripid();
                    }
                    Gson converter = new Gson();
                    // The TripData list goes through Gson and back into a JSONArray, so
                    // "tripdetails" is a nested JSON array and not a quoted string.
                    String tripsJson = converter.toJson(trips);

                    JSONArray array = new JSONArray(tripsJson);

                    JSONObject object = new JSONObject();
                    object.put("tripdetails", array);

                    // The SaveTripTask constructor sends the request itself. Its onResult
                    // continues the chain by calling syncTripPoints again after marking trips
                    // synced.
                    new SaveTripTask(getActivity(), object, url, tripid);
                }else {

                    loadDriverDetails();
                }

		}catch(Exception e){
		   // Any failure while building or sending the upload is only logged. In that case neither
		   // the upload nor loadDriverDetails happens on this call.
		   e.printStackTrace();
		}
    	}else {

    		loadDriverDetails();
        }
    }

    /**
     * Builds the details request and hands it to LoadDetailsTask, which sends it at construction.
     * The response later fills sosVehicles, the greeting and the three rings.
     */
    public final void loadDriverDetails(){
        try{
           String url = getString(R.string.basepath)+getString(R.string.url_loaddetails);

           JSONObject object = new JSONObject();

            // The stored "nricno" value is encrypted with AppUtils before being sent as userName.
            object.put("userName", AppUtils.encryptNric(SecurePrefs.getSecureString("nricno", getActivity()), getActivity()));
            object.put("brand", getActivity().getResources().getString(R.string.app_brand));
            // Device id comes from GeoUtils.getAndroidId.
            object.put("deviceId", GeoUtils.getAndroidId(getActivity()));
            // Reports whether the app was just launched. The flag is cleared once the response
            // succeeds.
            object.put("appLaunchInd", DriveConfig.appLaunched ? "Y" : "N" );
            // The app version is a fixed string in this request and is not read from package info.
            object.put("appVersion", "3.5.2");
            object.put("deviceType", "Android");


            new LoadDetailsTask(getActivity(), url, object);
         }catch (Exception e){
              e.printStackTrace();
        } 
    }

    /**
     * Static, taking the fragment explicitly, so it can be called from the inner task. The raw
     * trip JSON is saved under "tripDetails" before any field is read. As a result, the saved copy
     * survives a parse failure that stops the view updates partway through.
     */
    public static void showTripDetails(DashboardFragment fragment, JSONObject tripDetails) {
        try {
            SecurePrefs.putSecureString("tripDetails", tripDetails.toString(), fragment.getActivity());
            int points = tripDetails.getInt("totalpoints");
            int level = tripDetails.getInt("levelid");
            // getInt truncates a fractional distance, so 12.7 becomes 12 before it is stored as a
            // float.
            float km = tripDetails.getInt("distance");

            // A level of 0 from the server is shown and plotted as level 1.
            if (level == 0) {
                level = 1;
            }
            fragment.pointsText.setText(String.valueOf(points));
            fragment.kmsText.setText(String.valueOf((int) km));
            fragment.levelText.setText(String.valueOf(level));

            int distance = (int) km;
            // The ring maximum is the distance plus 10, so the ring is never full. For example,
            // 250 km gives max 260 and progress 250.
            fragment.kmsProgress.setMaxProgress(distance + 10);
            fragment.kmsProgress.setProgress(distance);

            // The level ring's maximum is the number of level thresholds. For example, 10 entries
            // with level 3 fills 3/10 of the ring.
            fragment.levelProgress.setMaxProgress(DriveConfig.levelPoints.size());
            fragment.levelProgress.setProgress(level);

            // Levels 1 to 10 use levelPoints entries 0 to 9 as the points target. Any other
            // level gets a max of 0. levelPoints must hold at least as many entries as the
            // highest level returned.
            if (level == 1) {
                fragment.pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(0));
            } else if (level == 2) {
                fragment.pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(1));
            } else if(level == 3){

               System.out.println("setMaxProgress=="+DriveConfig.levelPoints.get(2));
                fragment.pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(2));
            } else if(level == 4){
                fragment.pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(3));
            } else if(level == 5){
                fragment.pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(4));
            } else if(level == 6){
                fragment.pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(5));
            } else if(level == 7){
                fragment.pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(6));
            } else if(level == 8){
                fragment.pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(7));
            }else if(level == 9){
                fragment.pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(8));
            }else if(level == 10){
                fragment.pointsProgress.setMaxProgress(DriveConfig.levelPoints.get(9));
            } else {
                fragment.pointsProgress.setMaxProgress(0);
            }

            // With a level outside 1 to 10 the maximum is 0, so the points ring has no meaningful
            // fill.
            fragment.pointsProgress.setProgress(points);
            // Zero points while recording clears the recording flag and starts the sync again,
            // which can now upload stored trips. Otherwise, when not recording (so the sync
            // uploaded first), every stored trip is marked status "2"; trips stored while
            // recording stay pending for a later upload.
            if (points == 0 && DriveConfig.isRecording) {
                DriveConfig.isRecording = false;
                fragment.syncTripPoints();
            } else if (!DriveConfig.isRecording) {
                int totalTrips = fragment.tripDatabase.getTrips(fragment.getActivity()).size();
                if (totalTrips > 0) {

                    SQLiteDatabase db = fragment.tripDatabase.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("trip_status", "2");
                    // A null where-clause updates every row of trip_details.
                    db.update("trip_details", cv, null, null);
                }
            }
        } catch (Exception e){
            // A missing key or a levelPoints index out of range lands here. Views already set keep
            // their new values.
            e.printStackTrace();
        }
    }

    /**
     * Sends the details request as soon as it is constructed, so creating the object is the call.
     * The same instance is handed to TokenRefresher on an auth failure, and its retryRequest
     * resends the same body to the same URL.
     */
    public class LoadDetailsTask implements ResponseCallback, ApiResponseListener {

        public Context context;
        public String url;
        public JSONObject requestBody;

        public LoadDetailsTask(Context context, String url, JSONObject requestBody){
            this.context = context;
            this.url = url;
            this.requestBody = requestBody;

            new ApiRequestTask(context, this, this.requestBody, false, url).execute();
        }

        @Override
        public void retryRequest() {

            System.out.println("Event completed=");

            // Resends the original request body after a token refresh.
            new ApiRequestTask(context, DashboardFragment.LoadDetailsTask.this, requestBody, false, url).execute();

        }

        @Override
        public void onAuthFailed() {
            // Shows the auth failure message from resources through GeoUtils.
            GeoUtils.showMessage(context, getResources().getString(R.string.authresponsemesg));
        }


        @Override
        public void onResult(boolean isSuccess, String response) {

            // isSuccess is true only when the request itself succeeded. Within that branch, the
            // "status" field chooses between four paths.
            if (isSuccess) {

                try {
                    // Cleared on any successful response, so appLaunchInd is "Y" on at most one
                    // details request after a launch.
                    DriveConfig.appLaunched = false;

                    JSONObject jsonObject = new JSONObject(response);
                    // R000 fills the screen. E034 and R013 each show the server message in a
                    // different dialog. Any other status clears the saved trip details and resets
                    // the level display.
                    if (jsonObject.getString("status").equalsIgnoreCase("R000")) {
                        // The list is cleared before parsing so that reloads do not duplicate
                        // entries. If parsing throws partway, the list keeps whatever was added
                        // before the failure.
                        sosVehicles.clear();
                        // The "data" field is decrypted with AppUtils.decrypt into JSON holding
                        // name, tripDetails, motorpolicyDetails and papolicyDetails.
                        String tripResponse = AppUtils.decrypt(jsonObject.getString("data"));
                        JSONObject decryptedResponse = new JSONObject(tripResponse);
                        setWelcomeName(decryptedResponse.getString("name"));
                        JSONObject responseBody = decryptedResponse.getJSONObject("tripDetails");

                        JSONArray motorPolicyArr = decryptedResponse.getJSONArray("motorpolicyDetails");
                        JSONArray paPolicyArr = decryptedResponse.getJSONArray("papolicyDetails");

                        Type vehicleListType = new TypeToken<ArrayList<SOSVehicleData>>() {}.getType();
                        List<SOSVehicleData> motorVehicles = converter.fromJson(motorPolicyArr.toString(),
                                vehicleListType);
                        for (SOSVehicleData vehicle : motorVehicles) {
                            // A policy is kept unless its flag equals "N" in any case.
                            // getSosApplicable must not return null here.
                            if (!vehicle.getSosApplicable().equalsIgnoreCase("N")) {
                                sosVehicles.add(vehicle);
                            }
                        }

                        // The PA policies are parsed into the same SOSVehicleData type and
                        // appended after the motor policies.
                        vehicleListType = new TypeToken<ArrayList<SOSVehicleData>>() {}.getType();
                        List<SOSVehicleData> paVehicles = converter.fromJson(paPolicyArr.toString(),
                                vehicleListType);
                        for (SOSVehicleData vehicle : paVehicles) {
                            if (!vehicle.getSosApplicable().equalsIgnoreCase("N")) {
                                sosVehicles.add(vehicle);
                            }
                        }

                        System.out.println("reponse-------");
                        System.out.println("vehArray details---");

                        // Called last, so that sosVehicles and the greeting are already set when
                        // the rings update.
                        showTripDetails(DashboardFragment.this, responseBody);

                   } else if (jsonObject.getString("status").equalsIgnoreCase("E034")) {
                        showMessageDialog(DashboardFragment.this, context, jsonObject.getString("message"));

                   } else if (jsonObject.getString("status").equalsIgnoreCase("R013")) {
                        showInfoDialog(DashboardFragment.this, context, jsonObject.getString("message"));
                   }else {

                        // Stores null under "tripDetails", discarding any earlier saved trip JSON.
                        SecurePrefs.putSecureString("tripDetails", null, getActivity());

                       // Only the level text and ring are reset; the points and km views keep
                       // their previous values.
                       levelText.setText("1");
                       levelProgress.setMaxProgress(DriveConfig.levelPoints.size());
                       levelProgress.setProgress(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Only a response equal to the authresponsecode string starts a token refresh. The
                // refresh URL is the oauthexpire resource + the stored refresh token. Other
                // failures are dropped silently.
                if (response.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {
                    String refreshUrl = context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", context);
                    new TokenRefresher(context, refreshUrl, this);
                }
            }
        }

    }

    /**
     * Shows the server message in a non-cancelable dialog that auto-dismisses. Its OK button runs
     * LogoutDialogListener with this fragment and context.
     */
    public static void showMessageDialog(DashboardFragment fragment, Context context, String message) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.title = context.getString(R.string.message);
        alertDialogBuilder.message = message;
        alertDialogBuilder.cancelable = false;
        alertDialogBuilder.autoDismiss = true;
        String positiveLabel = context.getString(R.string.ok);
        alertDialogBuilder.positiveListener = new LogoutDialogListener(fragment, context);
        alertDialogBuilder.positiveText = positiveLabel;
        alertDialogBuilder.build().show();

    }

    /**
     * Like showMessageDialog, but autoDismiss is false and the OK button runs RateAppListener.
     */
    public static void showInfoDialog(DashboardFragment fragment, Context context, String message) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.title = context.getString(R.string.message);
        alertDialogBuilder.message = message;
        alertDialogBuilder.cancelable = false;
        alertDialogBuilder.autoDismiss = false;
        String positiveLabel = context.getString(R.string.ok);
        alertDialogBuilder.positiveListener = new RateAppListener(fragment, context);
        alertDialogBuilder.positiveText = positiveLabel;
        alertDialogBuilder.build().show();

    }

    /**
     * Uploads stored trips as soon as it is constructed. tripId is the historic id of the last
     * stored trip and bounds which rows a successful upload marks as synced.
     */
    public class SaveTripTask implements ResponseCallback, ApiResponseListener {

        public String tripId;
        public Context context;
        public String url;
        public JSONObject requestBody;

        public SaveTripTask(Context context, JSONObject requestBody, String url, String tripId){
            this.tripId = tripId;
            this.context = context;
            this.url = url;
            this.requestBody = requestBody;

            new ApiRequestTask(context, this, requestBody, false, url).execute();
        }

        @Override
        public void retryRequest() {
            // Prints to stdout and resends the same upload body to the same URL, here after a
            // token refresh.
            System.out.println("Event completed=");

            new ApiRequestTask(context, DashboardFragment.SaveTripTask.this, requestBody, false, url).execute();
        }

        @Override
        public void onAuthFailed() {
            // Shows the auth failure message from resources through GeoUtils.
            GeoUtils.showMessage(context, getResources().getString(R.string.authresponsemesg));
        }

        @Override
        public void onResult(boolean isSuccess, String response) {
            try {
                if(isSuccess) {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("R000")) {
                        // The decrypted response is only printed; the code does not read any field
                        // from it.
                        String tripResponse = AppUtils.decrypt(jsonObject.getString("data"));
                        JSONObject decryptedResponse = new JSONObject(tripResponse);
                        System.out.println("message--===" + tripId + "===-" + decryptedResponse.toString());

                        // mark every trip up to the saved one as synced
                        SQLiteDatabase db = tripDatabase.getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("trip_status", "2");
                        // Marks every row whose trip_id is at most the uploaded tripId as status
                        // "2". tripId is concatenated straight into the where-clause, so it must
                        // be a numeric string. update returns a row count, so this check passes
                        // even when zero rows match.
                        boolean result = db.update("trip_details", cv, "trip_id<=" + tripId, null) != -1;
                        if (result) {
                            // Runs the sync again, which re-reads the trip table and either
                            // uploads again or ends in loadDriverDetails.
                            syncTripPoints();
                        }
                    } else {
                        // A non-R000 status shows the server message and stops the chain, so
                        // loadDriverDetails is not called on this path.
                        GeoUtils.showMessage(getActivity(), jsonObject.getString("message"));
                    }
                } else {
                    // Same refresh rule as LoadDetailsTask. Only the auth response code starts
                    // TokenRefresher, and other failures are ignored.
                    if(response.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {
                        String refreshUrl = context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", context);
                        new TokenRefresher(context, refreshUrl, SaveTripTask.this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Yes opens VideoStreamActivity with videoUrl as "dynamicURL" when videoAvailable is true;
     * otherwise it only shows a toast. Later restarts the poll, which gives refreshHandler a new
     * Handler.
     */
    public void showVideoDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Video Assessment")
                .setMessage("Video Assessment is available, Do you want to proceed?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (videoAvailable) {
                            Intent intent = new Intent(getActivity(), VideoStreamActivity.class);
                            intent.putExtra("dynamicURL", videoUrl);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "Video Assessment not available", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startVideoPolling();
                    }
                })
                .show();

    }
 }
