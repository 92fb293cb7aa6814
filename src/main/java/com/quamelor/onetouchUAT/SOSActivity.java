/*
 * Lists the user's vehicles for emergency calls and lets the user send an SOS for a typed vehicle
 * number. onCreate reads a JSON array of vehicles from the "sosvehicle" intent extra. It shows
 * them through SosVehicleAdapter, or swaps in the no-policy layout when the array is empty. It
 * also wires a dialog whose Call button passes the typed number to sendSosDetails. sendSosDetails
 * packs the stored IC value, the vehicle, the current address and the GeoUtils coordinates into
 * JSON and hands it to SosRequest, which posts it and either shows the server's message or, on an
 * auth-failure response, starts a token refresh.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import app.remote.TokenRefresher;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import common.AppUtils;
import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import app.velrivio.SosVehicleAdapter;
import app.util.GeoUtils;
import app.util.SecurePrefs;

import com.amgeneral.amassurance.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamelor.Data.SOSVehicleData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SOSActivity
 * Responsible for all Emergency call listing Screen
 */
public class SOSActivity extends BaseActivity {
    public RecyclerView vehicleList;
    public SosVehicleAdapter vehicleAdapter;
    /**
     * policiesLayout and noPolicyLayout are toggled as a pair, and only the empty-list case hides
     * the first and shows the second.
     */
    public LinearLayout policiesLayout;
    public RelativeLayout noPolicyLayout;
    public Button addVehicleButton;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
        vehicleList = findViewById(R.id.sosrecyclerview);
        noPolicyLayout=findViewById(R.id.laynopolicy);
        policiesLayout=findViewById(R.id.laysospolicies);
        addVehicleButton=findViewById(R.id.butaddvehicle);
        ImageButton close = findViewById(R.id.imgBack);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without extras the views stay as the layout file defines them and no adapter is set.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // The extra is parsed as a JSONArray first and then re-serialised for Gson; any
                // parse or mapping failure lands in the catch below and leaves the views as the
                // layout file defines them.
                JSONArray vehicleArray = new JSONArray(getIntent().getExtras().getString("sosvehicle"));
                ArrayList<SOSVehicleData> sosVehicleData = new Gson().fromJson(vehicleArray.toString(), new TypeToken<ArrayList<SOSVehicleData>>() {
                }.getType());
                // An array such as "[]" maps to an empty list and takes the else branch; one or
                // more entries are shown in a vertical LinearLayoutManager list, and the adapter
                // also receives this activity.
                if (sosVehicleData.size() > 0) {
                    vehicleAdapter = new SosVehicleAdapter(getApplicationContext(), sosVehicleData, SOSActivity.this);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    vehicleList.setLayoutManager(mLayoutManager);
                    vehicleList.setItemAnimator(new DefaultItemAnimator());
                    vehicleList.setAdapter(vehicleAdapter);
                } else {
                    policiesLayout.setVisibility(View.GONE);
                    noPolicyLayout.setVisibility(View.VISIBLE);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Both location helpers run at startup, before any SOS is sent; the address returned here
        // is discarded, and sendSosDetails asks for it again.
        GeoUtils.getAddressFromLocation(this);
        GeoUtils.updateLastLocation(this);
        addVehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh dialog, so the watcher and listeners below close over
                // that dialog's own views.
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SOSActivity.this, R.style.CustomDialog);
                final AlertDialog dialog = alertDialogBuilder.create();
                LayoutInflater inflater = getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.alert_dialog_sosvehicle, null);
                final EditText vehicleNumber = dialoglayout.findViewById(R.id.edtvehicle);
                Button cancel = dialoglayout.findViewById(R.id.butcancel);
                final Button callButton = dialoglayout.findViewById(R.id.butcall);
                vehicleNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Empty input disables Call with white text and the disabled background,
                        // and any character re-enables it; for example, typing "A" enables it and
                        // deleting it disables it again. The enabled branch sets only the
                        // background, not the text colour.
                        if (s.toString().length() == 0) {
                            callButton.setEnabled(false);
                            callButton.setTextColor(getResources().getColor(R.color.white));
                            callButton.setBackgroundResource(R.drawable.loginbut_disablebg);
                        } else {
                            callButton.setEnabled(true);
                            callButton.setBackgroundResource(R.drawable.loginbutbg);
                        }
                    }
                });
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The length is checked again here so an empty number never reaches
                        // sendSosDetails even if the button starts enabled; the dialog is
                        // dismissed before the request is sent.
                        if(vehicleNumber.getText().toString().length() !=0) {
                            dialog.dismiss();
                            sendSosDetails(vehicleNumber.getText().toString());
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setView(dialoglayout);
                dialog.show();
            }
        });
    }
    /**
     * Builds the body from the stored "nricno" value, the vehicle text, the GeoUtils address, and
     * the static latitude and longitude as they are at this moment. Any exception while building
     * it is printed and no request is made.
     */
    public void sendSosDetails(String vehicle){
        try {
            String url = getString(R.string.basepath) + getString(R.string.url_savesosdetails);
            JSONObject param = new JSONObject();
            param.put("ic", SecurePrefs.getSecureString("nricno", SOSActivity.this));
            param.put("vehicle", vehicle);
            param.put("address", GeoUtils.getAddressFromLocation(SOSActivity.this));
            param.put("lat", GeoUtils.latitude);
            param.put("long", GeoUtils.longitude);
            new SosRequest(this, param, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps the context, params and url so that retryRequest() can resend the identical request body.
     */
    public class SosRequest implements ResponseCallback, ApiResponseListener {
        public Context context;
        public String url;
        public JSONObject params;
        /**
         * Constructing the object is what sends the request; the same false flag is passed again
         * on retry.
         */
        public SosRequest(Context ctx, JSONObject param, String url) {
            context = ctx;
            this.url = url;
            params = param;
            new ApiRequestTask(context, this, param, false, url).execute();
        }
        @Override
        public void retryRequest() {
            new ApiRequestTask(context, this, params, false, url).execute();
        }
        @Override
        public void onResult(boolean isSuccess, String response) {
            JSONObject jsonObj;
            try {
                // Only a successful call parses the body. A failed call is acted on only when its
                // response text equals the authresponsecode string; otherwise nothing is shown.
                if (isSuccess) {
                    jsonObj = new JSONObject(response);
                    // Status "R000" means success: data must be present and the server message is shown.
                    // Any other status shows only the message. A missing "status" or "message" key
                    // throws into the catch, and no dialog appears.
                    if (jsonObj.getString("status").equalsIgnoreCase("R000")) {
                        AppUtils.decrypt(jsonObj.getString("data"));
                        GeoUtils.showDialog(context, context.getString(R.string.sos_alert), jsonObj.getString("message"));
                    } else {
                        GeoUtils.showDialog(context, context.getString(R.string.sos_alert), jsonObj.getString("message"));
                    }
                } else if (response.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {
                    // Session expired: retry with the stored refresh token
                    String refreshUrl = context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", context);
                    // The refresh URL is the oauthexpire string with the stored refresh token
                    // appended, and this request object is passed along as the callback.
                    new TokenRefresher(context, refreshUrl, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onAuthFailed() {
        }
    }
}
