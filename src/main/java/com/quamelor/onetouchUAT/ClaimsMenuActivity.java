/*
 * Builds the claims menu: on creation it may show the bio alert, posts a load-details request
 * through ClaimsLoader, and then asks a video-notification endpoint whether the video icon should
 * be live. ClaimsLoader's success path fills the shared vehicles list with SOS-applicable motor
 * and PA policies and then calls checkVideoStatus, which sets videoEnabled, videoUrl and the video
 * icon's look. The register and status cards serialise whatever vehicles holds at tap time into
 * the claimdetails extra for ClaimsRegisterActivity, so a tap before the load completes sends an
 * empty list. Both back paths reopen MainActivity and finish.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amgeneral.amassurance.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamelor.Data.ProfileData;
import com.quamelor.Data.SOSVehicleData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import app.base.BaseActivity;
import common.AppUtils;
import dialog.AlertDialogBuilder;
import app.util.DriveConfig;
import app.util.GeoUtils;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;

public class ClaimsMenuActivity extends BaseActivity {

    public ImageButton backButton;
    public ImageView videoStreamImage;

    public LinearLayout videoStreamCard;
    public LinearLayout checkStatusCard;
    public LinearLayout claimRegisterCard;

    public String videoUrl;

    /**
     * Rebuilt from scratch on each R000 response; motor policies come first, then PA policies, and
     * this order is what the claims screen receives as JSON.
     */
    public ArrayList<SOSVehicleData> vehicles = new ArrayList<>();

    public Gson jsonMapper = new Gson();
    public boolean videoEnabled = false;
    public ProfileDatabaseHelper profileStore;
    /**
     * Profile phone, or the literal "NA" when that phone is empty; it is both the request body for
     * checkVideoStatus and the path segment of videoUrl.
     */
    public String oneTouchNumber;

    public TextView videoStreamText;

    @Override
    public void onBackPressed() {
        // Only the hardware back key calls StackUtils.clear(); the on-screen back arrow reopens
        // MainActivity without it.
        StackUtils.clear();

        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainActivity);
        finish();
    }


    @Override
    public void onCreate(Bundle onSavedInstance) {

        super.onCreate(onSavedInstance);

        setContentView(R.layout.activity_claimsmenu);

        backButton = (ImageButton) this.findViewById(R.id.imgBack);

        videoStreamImage = (ImageView) this.findViewById(R.id.imgVideoStream);

        claimRegisterCard = (LinearLayout) this.findViewById(R.id.cardclaimregister);
        checkStatusCard = (LinearLayout) this.findViewById(R.id.cardcheckstatus);
        videoStreamCard = (LinearLayout) this.findViewById(R.id.cardvideostream);

        videoStreamText = (TextView) this.findViewById(R.id.txtvideostream);


        // The video icon starts disabled and dimmed to 0.3 until checkVideoStatus reports an
        // indicator of "Y"; while disabled, taps do not reach its click listener.
        videoStreamImage.setEnabled(false);
        videoStreamImage.setAlpha(0.3f);

        videoStreamText.setAlpha(0.3f);

        profileStore = new ProfileDatabaseHelper(getApplicationContext());
        ProfileData profileData = profileStore.loadProfile();

        oneTouchNumber = profileData.getProfilePhone().length() != 0 ? profileData.getProfilePhone() : "NA";

        String storedValue = SecurePrefs.getSecureString("bioAlertDisplay", getApplicationContext());

        // The alert shows on every creation until bioAlertDisplay holds exactly "Y". It cannot be
        // dismissed by Back or an outside touch, so one of its two buttons must be chosen.
        if (!storedValue.equals("Y")) {

            String alertMessage = getString(R.string.bio_alert_message);

            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.title = getString(R.string.message);
            builder.message = alertMessage;
            builder.cancelable = false;
            builder.canceledOnTouchOutside = false;
            String noText = getString(R.string.no);
            builder.negativeListener = new ClaimsAlertDismissListener(this);
            builder.negativeText = noText;
            String yesText = getString(R.string.yes);
            builder.positiveListener = new ClaimsProfileListener(this);
            builder.positiveText = yesText;
            builder.build().show();

        }

        try {

            // The userName sent to the server is AppUtils.encryptNric of the stored nricno, not
            // the profile name.
            String nricno = SecurePrefs.getSecureString("nricno", getApplicationContext());
            String userName = AppUtils.encryptNric(nricno, getApplicationContext());

            String deviceId = GeoUtils.getAndroidId(getApplicationContext());

            String appLaunchInd;//Y- app launch ,N app not launch

            // A fresh launch sends "Y". onResult clears appLaunched after any successful
            // response, so later loads send "N".
            if (DriveConfig.appLaunched) {

                appLaunchInd = "Y";
            } else {
                appLaunchInd = "N";
            }

            String serviceUrl = getString(R.string.basepath) + getString(R.string.url_loaddetails);

            JSONObject parameters = new JSONObject();
            parameters.put("userName", userName);
            parameters.put("brand", getResources().getString(R.string.app_brand));
            parameters.put("deviceId", deviceId);
            parameters.put("appLaunchInd", appLaunchInd);
            parameters.put("appVersion", "3.5.2");
            parameters.put("deviceType", "Android");


            // Constructing the loader is what sends the request, and nothing keeps a reference to
            // it. Any exception while building the parameters lands in the catch below, so no load
            // is sent, but the click listeners after the try are still set.
            new ClaimsLoader(getApplicationContext(), serviceUrl, parameters);


        } catch (Exception ex) {

            ex.printStackTrace();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainActivity);
                finish();
            }
        });

        videoStreamImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoStreamActivity = new Intent(getApplicationContext(), VideoStreamActivity.class);
                // videoUrl is null until a checkVideoStatus response has arrived, and empty after
                // a response with neither indicator set.
                videoStreamActivity.putExtra("dynamicURL", videoUrl);
                startActivity(videoStreamActivity);
            }
        });

        claimRegisterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ClaimsRegisterActivity.class);
                Bundle bundle = new Bundle();
                // Serialised at tap time, so the claims screen sees the list as the latest load
                // left it; before any R000 response it gets an empty JSON array.
                bundle.putString("claimdetails", jsonMapper.toJson(vehicles));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        checkStatusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ClaimsRegisterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("claimdetails", jsonMapper.toJson(vehicles));
                // The claimstatus flag switches ClaimsRegisterActivity to its status page instead
                // of the register form.
                bundle.putBoolean("claimstatus", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        videoStreamCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card re-queries the video status rather than opening the stream;
                // only the icon opens VideoStreamActivity.
                checkVideoStatus();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends one load-details request as soon as it is built and handles the reply; it keeps url
     * and params so a retry repeats exactly the same request.
     */
    public class ClaimsLoader implements ApiResponseListener, ResponseCallback {

        public Context context;
        public String url;
        public JSONObject params;


        public ClaimsLoader(Context context, String url, JSONObject params) {
            this.context = context;
            this.url = url;
            this.params = params;

            new ApiRequestTask(this.context, this, this.params, true, this.url).execute();
        }


        /**
         * Re-sends the original url and params. This object is the callback handed to
         * TokenRefresher below.
         */
        @Override
        public void retryRequest() {

            System.out.println("Event completed=");

            new ApiRequestTask(context, this, params, true, url).execute();
        }

        @Override
        public void onAuthFailed() {
            GeoUtils.showMessage(context, getResources().getString(R.string.authresponsemesg));
        }


        @Override
        public void onResult(boolean isSuccess, String response) {

            // A failure whose response equals the authresponsecode string starts a token refresh;
            // any other failure is dropped without a message.
            if (isSuccess) {
                try {

                    // The launch flag is cleared on any successful transport result, including
                    // non-R000 statuses.
                    DriveConfig.appLaunched = false;

                    JSONObject objRes = new JSONObject(response);

                    // getString throws if status is missing, which skips the rest of this block,
                    // checkVideoStatus included, via the catch.
                    String mStatus = objRes.getString("status");

                    JSONObject details;
                    String decStr;

                    JSONArray motorArray;
                    JSONArray paArray;
                    JSONArray vehArray;


                    if (mStatus.equalsIgnoreCase("R000")) {

                        // Cleared before refilling so a second successful load does not duplicate
                        // policies.
                        vehicles.clear();

                        // The policy lists arrive encrypted in the data field and are decrypted
                        // with AppUtils.decrypt before parsing.
                        decStr = AppUtils.decrypt(objRes.getString("data"));

                        details = new JSONObject(decStr);

                        details.getJSONObject("tripDetails");

                        motorArray = details.getJSONArray("motorpolicyDetails");
                        paArray = details.getJSONArray("papolicyDetails");

                        Type motorType = new TypeToken<ArrayList<SOSVehicleData>>() {
                        }.getType();
                        ArrayList<SOSVehicleData> policies = jsonMapper.fromJson(motorArray.toString(), motorType);

                        for (SOSVehicleData item : policies) {

                            // Only an sosApplicable of "N", in either case, drops a policy; any
                            // other value keeps it. Example: motor values Y and N plus PA value y
                            // leave two entries, which later makes ClaimsRegisterActivity send
                            // vehicle "NA".
                            if (!item.getSosApplicable().equalsIgnoreCase("N")) {
                                vehicles.add(item);

                            }

                        }

                        Type paType = new TypeToken<ArrayList<SOSVehicleData>>() {
                        }.getType();

                        policies = jsonMapper.fromJson(paArray.toString(), paType);

                        for (SOSVehicleData item : policies) {

                            if (!item.getSosApplicable().equalsIgnoreCase("N")) {
                                vehicles.add(item);

                            }

                        }

                        vehArray = new JSONArray(jsonMapper.toJson(vehicles));
                        jsonMapper.toJson(vehArray);
                        System.out.println("reponse-------" + details);
                        System.out.println("vehArray details---" + vehArray);

                    } else {
                        String status = objRes.getString("status");

                        if (status.equalsIgnoreCase("E034")) {

                        } else if (status.equalsIgnoreCase("R013")) {


                        }


                    }

                    // Runs for every parsed status, not only R000, so the video icon is refreshed
                    // whenever the load reply is readable.
                    checkVideoStatus();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                if (response.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {

                    // The refresh URL is the oauthexpire base with the stored refresh token
                    // appended.
                    String refreshUrl = context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", context);

                    new app.remote.TokenRefresher(context, refreshUrl, this);

                }

            }

        }
    }

    /**
     * Posts oneTouchNumber to the video-notification endpoint through the app's shared Volley
     * queue and sets the video icon, videoEnabled and videoUrl from the reply. Volley delivers the
     * listener on the main thread, so the view updates need no hand-off.
     */
    public void checkVideoStatus() {

        String url = getString(R.string.url_videonotification_api);
        JSONObject requestBody = new JSONObject();
        try {

            requestBody.put("oneTouchNumber", oneTouchNumber);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, requestBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("RES:", response.toString());
                        try {
                            // All three keys are read before any decision, so a reply lacking any
                            // one of them, even videoTinyKey, throws and leaves the previous icon
                            // state and videoUrl in place.
                            String videoStreamIndicator = response.getString("videoStreamingInd");
                            String videoUploadIndicator = response.getString("videoUploadInd");
                            String tinyKey = response.getString("videoTinyKey");

                            // Either indicator being exactly "Y" enables the icon; for
                            // oneTouchNumber 0123 this gives videoUrl = url_landpage_link +
                            // "0123/A".
                            if (videoStreamIndicator.equals("Y") || videoUploadIndicator.equals("Y")) {
                                System.out.println("working video==");
                                videoEnabled = true;
                                videoStreamImage.setEnabled(true);
                                videoStreamImage.setAlpha(0.9f);
                                videoStreamText.setAlpha(0.9f);
                                videoUrl = getString(R.string.url_landpage_link) + oneTouchNumber + "/" + "A";
                            } else {
                                Log.d("Tiny:", tinyKey);
                                videoStreamImage.setEnabled(false);
                                videoStreamImage.setAlpha(0.3f);
                                videoStreamText.setAlpha(0.3f);
                                videoEnabled = false;
                                videoUrl = "";
                                System.out.println("No Indicators available");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only logs, leaving the icon as it was.
                VolleyLog.d("Error: %s", error.getMessage());

            }
        }) {


            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(jsonObjReq);
    }

}
