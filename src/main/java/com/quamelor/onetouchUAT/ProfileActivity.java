/*
 * Shows the user's profile and either completes registration or lets the user edit and save it,
 * with an optional biometric setting and a deregister action. The presence of the "userType" extra
 * selects Register mode; without it the screen is "My Profile", where the button toggles between
 * Edit and Save. onCreate always sends a request through ProfileLoader that fills the fields from
 * the server, saving edits goes through ProfileUpdater, and removing the account goes through
 * AccountRemover; each helper sends its request in its constructor and handles the reply in
 * onResult, asking TokenRefresher for a new token when the reply equals the auth response code. An
 * idle countdown, restarted on each interaction and cancelled on pause, returns to MainActivity
 * when it runs out.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.ProfileData;
import com.quamelor.onetouchUAT.torravik.TorraVikActivity;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseActivity;
import common.AppUtils;
import dialog.AlertDialogBuilder;
import dialog.DialogClickListener;
import dialog.DialogHolder;
import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.LoginApiTask;
import app.remote.ResponseCallback;
import app.util.GeoUtils;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import app.util.TripDatabaseHelper;

/**
 * The four text fields register this activity as their TextWatcher, but its three callbacks at the
 * end of the class have empty bodies.
 */
public class ProfileActivity extends BaseActivity implements TextWatcher {
    public EditText name, icNumber, phone, email;
    public Button save;
    public ProfileData profileData = new ProfileData();
    public TripDatabaseHelper tripDatabase;
    public ProfileDatabaseHelper profileStore;
    public TextView removeAccount, title;
    public String userType;
    public SwitchCompat biometricSwitch;
    /**
     * True only when the activity was started without a "userType" extra; it picks the Edit/Save
     * flow in the save handler.
     */
    public boolean isMyProfile = false;
    /**
     * False means the fields are locked and the button reads "Edit"; it becomes true on the first
     * press in My Profile and returns to false only after an update reply with status R000.
     */
    public boolean isEditing = false;
    public CountDownTimer idleTimer = null;
    /**
     * Set only on API level M and above, and only when fingerprint hardware exists and at least
     * one fingerprint is enrolled; on older devices it stays false.
     */
    public boolean isBiometricAvailable = false;
    public ImageButton back;
    public ImageView fingerPrint;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    /**
     * Holds "Y" or "N" from the switch; it is sent as bioInd in the update request and stored as
     * "isBioEnabled" only after that update succeeds.
     */
    public String bioInd = "N";
    public int idleTicks = 0;

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        tripDatabase = new TripDatabaseHelper(getApplicationContext());
        profileStore = new ProfileDatabaseHelper(getApplicationContext());
        // Replaces the empty ProfileData created in the field initializer with the profile held in
        // the local store.
        profileData = profileStore.loadProfile();
        removeAccount = (TextView) findViewById(R.id.removeAccount);
        save = (Button) findViewById(R.id.butProfile);
        biometricSwitch = (SwitchCompat) findViewById(R.id.switchBio);
        name = (EditText) findViewById(R.id.edtname);
        icNumber = (EditText) findViewById(R.id.edticno);
        phone = (EditText) findViewById(R.id.edtphone);
        email = (EditText) findViewById(R.id.edtemail);
        back = (ImageButton) findViewById(R.id.imgBack);
        fingerPrint = (ImageView) findViewById(R.id.imgFingerPrint);
        title = (TextView) findViewById(R.id.txtTitle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if(fingerprintManager != null) {
                if (!fingerprintManager.isHardwareDetected()) {
                    isBiometricAvailable = false;
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    isBiometricAvailable = false;
                } else {
                    isBiometricAvailable = true;
                }
            }
        }

        // The switch starts checked only when biometrics are available and the stored
        // "isBioEnabled" flag is "Y"; this happens before the change listener is attached, so it
        // does not start a prompt.
        if(isBiometricAvailable && SecurePrefs.getSecureString("isBioEnabled",ProfileActivity.this).equals("Y")) {
            biometricSwitch.setChecked(true);
            fingerPrint.setImageResource(R.drawable.ic_fingerprint_blue);
            bioInd = "Y";
        }
        else {
            biometricSwitch.setChecked(false);
            fingerPrint.setImageResource(R.drawable.ic_fingerprint_grey);
        }

        Executor executor = ContextCompat.getMainExecutor(ProfileActivity.this);
        // The first prompt uses ProfileFingerprintCallback; once shown, it is replaced by one using
        // ProfileBiometricCallback, which then receives the open prompt's result.
        biometricPrompt = new BiometricPrompt(ProfileActivity.this, executor, new ProfileFingerprintCallback(ProfileActivity.this));
        BiometricPrompt.PromptInfo.Builder promptInfoBuilder =
                new BiometricPrompt.PromptInfo.Builder();
        promptInfoBuilder.setTitle("Biometric login for OneTouch");
        promptInfoBuilder.setSubtitle("Log in using your biometric credential");
        promptInfoBuilder.setNegativeButtonText("Cancel");
        promptInfo = promptInfoBuilder.build();
        // A non-null value means the screen was opened for registration; the value
        // "UNREGISTER_POINT" later sends the user to TripHistoryActivity instead.
        userType =  getIntent().getStringExtra("userType");

        // isEditing is still false here, so this block runs on every creation; it also sets the
        // grey icon, overriding the blue one chosen above, while the switch keeps its checked
        // state.
        if(!isEditing){
            phone.setEnabled(false);
            name.setEnabled(false);
            email.setEnabled(false);
            biometricSwitch.setEnabled(false);
            fingerPrint.setImageResource(R.drawable.ic_fingerprint_grey);
            save.setText("Edit");
        }

        if(userType != null){
            title.setText("Register");
            save.setVisibility(View.VISIBLE);
        }else{
            // Setting an empty string instead of leaving null lets the userType.equals check in
            // the save handler run in My Profile mode.
            userType = "";
            title.setText("My Profile");
            isMyProfile = true;
        }

        biometricSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bioInd = "Y";
                    fingerPrint.setImageResource(R.drawable.ic_fingerprint_blue);
                    // bioInd and the blue icon are set before this check, so when biometrics are
                    // unavailable the dialog only informs the user and the switch stays checked
                    // with bioInd "Y".
                    if(!isBiometricAvailable) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(ProfileActivity.this);

                        builder.title = getString(R.string.message);
                        builder.message = "Biometric Feature is not Enabled! ";
                        builder.canceledOnTouchOutside = false;
                        builder.cancelable = false;
                        String okText = getString(R.string.ok);
                        builder.positiveListener = new DialogClickListener() {
                            @Override
                            public void onClick(DialogHolder holder) {
                                holder.dialog.dismiss();
                            }
                        };
                        builder.positiveText = okText;

                        builder.build().show();
                    }
                    else {
                        // Each time the switch is turned on, the current prompt is shown and then
                        // replaced, so every later attempt uses a prompt built with
                        // ProfileBiometricCallback.
                        biometricPrompt.authenticate(promptInfo);
                        // Prepare a fresh prompt for the next authentication attempt
                        Executor executor = ContextCompat.getMainExecutor(ProfileActivity.this);
                        biometricPrompt = new BiometricPrompt(ProfileActivity.this, executor, new ProfileBiometricCallback(ProfileActivity.this));
                        BiometricPrompt.PromptInfo.Builder promptInfoBuilder =
                                new BiometricPrompt.PromptInfo.Builder();
                        promptInfoBuilder.setTitle("Biometric login for OneTouch");
                        promptInfoBuilder.setSubtitle("Log in using your biometric credential");
                        promptInfoBuilder.setNegativeButtonText("Cancel");
                        promptInfo = promptInfoBuilder.build();
                    }
                }else{
                    // Turning the switch off changes only the in-memory value and icon; the stored
                    // flag changes only after a successful update.
                    bioInd = "N";
                    fingerPrint.setImageResource(R.drawable.ic_fingerprint_grey);
                }

            }
        });

        removeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialogBuilder builder = new AlertDialogBuilder(ProfileActivity.this);
                builder.title = ProfileActivity.this.getApplicationContext().getString(R.string.removeaccounttitle);
                builder.message = getApplicationContext().getString(R.string.removeaccountmessge);
                builder.canceledOnTouchOutside = false;
                builder.cancelable = false;
                String yesText = getApplicationContext().getString(R.string.yes);
                builder.positiveListener = new DialogClickListener() {
                    @Override
                    public void onClick(DialogHolder holder) {
                        // The deregister payload carries the stored IC number and password, each
                        // passed through AppUtils.encrypt, plus the brand and the device's
                        // ANDROID_ID.
                        final String password = SecurePrefs.getSecureString("password", ProfileActivity.this);
                        final String icno = SecurePrefs.getSecureString("nricno", ProfileActivity.this);
                        final String url = getString(R.string.basepath) + getString(R.string.url_deregister);
                        JSONObject apiData = new JSONObject();
                        try {
                            apiData.put("userName", AppUtils.encrypt(icno));
                            apiData.put("password", AppUtils.encrypt(password));
                            apiData.put("brand", getResources().getString(R.string.app_brand));
                            apiData.put("deviceId", Settings.Secure.getString(ProfileActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID));
                        } catch (JSONException e) {
                            // A JSONException is only printed, and the request below is still sent
                            // with whatever fields were added before the failure.
                            e.printStackTrace();
                        }

                        new AccountRemover(ProfileActivity.this, apiData, url);
                        holder.dialog.dismiss();

                    }
                };
                builder.positiveText = yesText;
                String noText = getApplicationContext().getString(R.string.no);
                builder.negativeListener = new DialogClickListener() {
                    @Override
                    public void onClick(DialogHolder holder) {
                        holder.dialog.dismiss();
                    }
                };
                builder.negativeText = noText;
                builder.build().show();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in a fixed order and only the first empty one is
                // reported; text made only of spaces has a non-zero length and passes these
                // checks.
                if (name.getText().length() == 0) {
                    GeoUtils.showMessage(ProfileActivity.this, "Please enter Full Name");

                } else if (icNumber.getText().length() == 0) {
                    GeoUtils.showMessage(ProfileActivity.this, "Please enter IC Number");
                } else if (phone.getText().length() == 0) {
                    GeoUtils.showMessage(ProfileActivity.this, "Please enter Phone Number");

                } else if (email.getText().length() == 0) {
                    GeoUtils.showMessage(ProfileActivity.this, "Please enter Email ID");

                } else {

                    String emailStr = email.getText().toString().trim();
                    boolean isvalidemail = !TextUtils.isEmpty(emailStr) && Patterns.EMAIL_ADDRESS.matcher(emailStr).matches();

                    if (!isvalidemail) {
                        GeoUtils.showMessage(ProfileActivity.this, "Please enter valid Email ID");
                    } else {
                        // These steps run before any branch below, so they apply in every
                        // mode, including the unregistered path.
                        profileData.setRegister(true);
                        // profileData holds the values last set by ProfileLoader plus the register
                        // flag; the text typed into the fields is not copied into it here.
                        profileStore.saveProfile(profileData);
                        // The stored username is the trimmed text of the name field, written
                        // before the mode is chosen.
                        SecurePrefs.putSecureString("username", name.getText().toString().trim(), getApplicationContext());
                        if (userType.equals("UNREGISTER_POINT")) {
                            Intent tripHistoryActivity = new Intent(getApplicationContext(), TripHistoryActivity.class);
                            startActivity(tripHistoryActivity);
                            finish();
                        } else {

                            // Registration mode only confirms and opens TorraVikActivity; no
                            // update request is sent from this branch.
                            if (!isMyProfile) {

                                AlertDialogBuilder builder = new AlertDialogBuilder(ProfileActivity.this);

                                builder.title = getString(R.string.message);
                                builder.message = "Registered Successfully";
                                builder.canceledOnTouchOutside = false;
                                builder.cancelable = false;
                                String okText = getString(R.string.ok);
                                builder.positiveListener = new DialogClickListener() {
                                    @Override
                                    public void onClick(DialogHolder holder) {
                                        holder.dialog.dismiss();
                                        Intent torraVikActivity = new Intent(getApplicationContext(), TorraVikActivity.class);
                                        startActivity(torraVikActivity);
                                        finish();
                                    }
                                };
                                builder.positiveText = okText;

                                builder.build().show();
                            } else {
                                // In My Profile the first press only unlocks the fields and
                                // relabels the button "Save", then returns; the next press falls
                                // through and sends the update, and a reply with status R000 locks
                                // the fields again.
                                if (!isEditing) {
                                    isEditing = true;
                                    phone.setEnabled(true);
                                    name.setEnabled(true);
                                    email.setEnabled(true);
                                    biometricSwitch.setEnabled(true);
                                    save.setText("Save");
                                    // Resets the switch from the stored flag, so a toggle made
                                    // before a failed or unsent save is discarded; setChecked also
                                    // runs the change listener if the state differs.
                                    if (isBiometricAvailable && SecurePrefs.getSecureString("isBioEnabled", ProfileActivity.this).equals("Y")) {
                                        biometricSwitch.setChecked(true);
                                        fingerPrint.setImageResource(R.drawable.ic_fingerprint_blue);
                                    } else {
                                        biometricSwitch.setChecked(false);
                                        fingerPrint.setImageResource(R.drawable.ic_fingerprint_grey);
                                    }
                                    return;
                                }

                                try {
                                    final String url = getString(R.string.basepath) + getString(R.string.url_updateuser);

                                    JSONObject apiData = new JSONObject();

                                    // The update carries the field text as typed (not trimmed),
                                    // the stored contact type, password and device token, the
                                    // current bioInd and action "U".
                                    apiData.put("contactType", SecurePrefs.getSecureString("contactType", ProfileActivity.this));
                                    apiData.put("ic", icNumber.getText().toString());
                                    apiData.put("name", name.getText().toString());
                                    apiData.put("mobileNo", phone.getText().toString());
                                    apiData.put("email", email.getText().toString());
                                    apiData.put("password", SecurePrefs.getSecureString("password", ProfileActivity.this));
                                    apiData.put("action", "U");
                                    apiData.put("isForceRegister", "");
                                    apiData.put("deviceId", GeoUtils.getAndroidId(ProfileActivity.this));
                                    apiData.put("deviceName", Build.MODEL);
                                    apiData.put("deviceType", getResources().getString(R.string.device_type));
                                    apiData.put("deviceTokenId",SecurePrefs.getSecureString("deviceToken",ProfileActivity.this));
                                    apiData.put("bioInd",bioInd);
                                    apiData.put("otTempVer",getResources().getString(R.string.otTempVer));

                                    // The constructor sends the request; the outcome arrives in
                                    // onResult.
                                    new ProfileUpdater(ProfileActivity.this, apiData, url);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        name.addTextChangedListener(this);
        icNumber.addTextChangedListener(this);
        phone.addTextChangedListener(this);
        email.addTextChangedListener(this);
        try {
            // Runs in both modes: the stored "nricno" identifies the profile, and ProfileLoader
            // fills the four fields when the reply arrives.
            final String url = getString(R.string.basepath) + getString(R.string.url_signupvalidate);
            JSONObject apiData = new JSONObject();
            apiData.put("ic", SecurePrefs.getSecureString("nricno", ProfileActivity.this));
            apiData.put("deviceName", Build.MODEL);
            apiData.put("deviceType", getResources().getString(R.string.device_type));
            apiData.put("deviceTokenId", SecurePrefs.getSecureString("deviceToken",ProfileActivity.this));
            apiData.put("otTempVer",getResources().getString(R.string.otTempVer));
            new ProfileLoader(ProfileActivity.this, apiData, url);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The home button in the action bar closes the screen like the back image does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground starts a fresh countdown, since onPause cancelled the
        // previous one.
        resetIdleTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("onstop");
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        resetIdleTimer();

    }

    // Returns to the main screen once the configured idle timeout elapses
    public void resetIdleTimer() {
        if (idleTimer != null) {
            idleTicks = 0;
            idleTimer.cancel();
        }
        // The resource integer is the countdown length in milliseconds with a tick every 1000 ms;
        // for example, 60000 calls onFinish after about a minute unless an interaction restarts
        // it.
        idleTimer = new CountDownTimer(getResources().getInteger(R.integer.meidletimeout), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                idleTicks++;
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity, including this
                // one, so Back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here keeps onFinish from opening MainActivity while the screen is in the
        // background; the counter is cleared along with it.
        if (idleTimer != null) {
            idleTicks = 0;
            idleTimer.cancel();
        }
    }

    /**
     * Sends the profile update as soon as it is constructed; retryRequest() repeats the same payload and
     * URL.
     */
    public class ProfileUpdater implements ResponseCallback, ApiResponseListener {
        public Context context;
        public String url;
        public JSONObject payload;

        public ProfileUpdater(Context context, JSONObject payload, String url) {
            this.context = context;
            this.url = url;
            this.payload = payload;
            // The request starts as soon as the object is built, so callers need only construct
            // it; the same fields are kept for retryRequest.
            new LoginApiTask(context, this, payload, false, url).execute();
        }

        @Override
        public void retryRequest() {
            new LoginApiTask(context, this, payload, false, url).execute();
        }

        /**
         * A response equal to R.string.authresponsecode hands the refresh URL, with the stored
         * refresh token appended, to TokenRefresher with this object as callback. Any other failure text is
         * shown as is, and JSON errors are only logged.
         */
        @Override
        public void onResult(boolean isSuccess, String data) {
            try {
                // A successful transport still needs status R000 (any letter case) before anything
                // is stored; a missing "status" or "message" throws a JSONException that the catch
                // below only prints.
                if (isSuccess) {
                    JSONObject profilerespData = new JSONObject(data);


                    if (profilerespData.getString("status").equalsIgnoreCase("R000")) {
                        // The biometric choice and the IC number from the sent payload are
                        // persisted only here, once the server has accepted the update.
                        SecurePrefs.putSecureString("isBioEnabled",bioInd, ProfileActivity.this);
                        SecurePrefs.putSecureString("nricno", payload.getString("ic"), ProfileActivity.this);
                        isEditing = false;
                        phone.setEnabled(false);
                        name.setEnabled(false);
                        email.setEnabled(false);
                        biometricSwitch.setEnabled(false);
                        fingerPrint.setImageResource(R.drawable.ic_fingerprint_grey);
                        // Restores the locked state set in onCreate, so the next press of the
                        // button starts a new Edit cycle.
                        save.setText("Edit");
                        GeoUtils.showMessage(ProfileActivity.this, profilerespData.getString("message"));
                    } else {
                        GeoUtils.showMessage(ProfileActivity.this, profilerespData.getString("message"));
                    }

                } else if (data.equalsIgnoreCase(ProfileActivity.this.getResources().getString(R.string.authresponsecode))) {
                    String refreshUrl = context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", context);
                    new app.remote.TokenRefresher(context, refreshUrl, this);
                } else {
                    GeoUtils.showMessage(context, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAuthFailed() {
            GeoUtils.showMessage(context, ProfileActivity.this.getResources().getString(R.string.authresponsemesg));
        }
    }

    /**
     * Loads the stored profile as soon as it is constructed; retryRequest() repeats the same request.
     */
    public class ProfileLoader implements ResponseCallback, ApiResponseListener {
        public Context context;
        public String url;
        public JSONObject payload;

        public ProfileLoader(Context context, JSONObject payload, String url) {
            this.context = context;
            this.url = url;
            this.payload = payload;
            // Sent once from onCreate; retryRequest repeats it with the same payload and URL.
            new LoginApiTask(context, this, payload, false, url).execute();
        }

        @Override
        public void retryRequest() {
            new LoginApiTask(context, this, payload, false, url).execute();
        }

        @Override
        public void onResult(boolean isSuccess, String data) {
            // The raw response text is printed before parsing, whatever the outcome.
            System.out.println("=====resdata==" + data);
            try {
                if (isSuccess) {


                    final JSONObject profilerespData = new JSONObject(data);


                    if (profilerespData.getString("status").equalsIgnoreCase("R000")) {

                        // On R000 the "data" field is decrypted with AppUtils.decrypt and parsed
                        // as JSON that must contain ic, name, mobileNo and email, or getString
                        // throws and the catch prints it.
                        String actualData = AppUtils.decrypt(profilerespData.getString("data"));

                        final JSONObject profileJson = new JSONObject(actualData);

                        icNumber.setText(profileJson.getString("ic"));
                        name.setText(profileJson.getString("name"));
                        phone.setText(profileJson.getString("mobileNo"));
                        email.setText(profileJson.getString("email"));

                        // The values are read back from the fields just filled, so profileData and
                        // the local store match what is shown.
                        profileData.setProfileName(name.getText().toString());
                        profileData.setProfileIcno(icNumber.getText().toString());
                        profileData.setProfilePhone(phone.getText().toString());
                        profileData.setProfileEmail(email.getText().toString());
                        profileStore.saveProfile(profileData);

                    } else if(profilerespData.getString("status").equalsIgnoreCase("E011")) {
                        // E011 is ignored without a message
                    } else {
                        GeoUtils.showMessage(ProfileActivity.this, profilerespData.getString("message"));
                    }

                } else if (data.equalsIgnoreCase(ProfileActivity.this.getResources().getString(R.string.authresponsecode))) {
                    String refreshUrl = context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", context);
                    new app.remote.TokenRefresher(context, refreshUrl, this);
                } else {
                    GeoUtils.showMessage(context, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAuthFailed() {
            GeoUtils.showMessage(context, ProfileActivity.this.getResources().getString(R.string.authresponsemesg));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {


    }

    /**
     * Sends the deregistration request at construction through ApiRequestTask; retryRequest() goes
     * through LoginApiTask with the same payload and URL.
     */
    public class AccountRemover implements ResponseCallback, ApiResponseListener {
        public Context context;
        public String url;
        public JSONObject payload;

        public AccountRemover(Context context, JSONObject payload, String url) {
            this.context = context;
            this.url = url;
            this.payload = payload;
            // The first send uses ApiRequestTask, while retryRequest goes through LoginApiTask.
            new ApiRequestTask(context, this, payload, false, url).execute();
        }

        @Override
        public void retryRequest() {
            new LoginApiTask(context, this, payload, false, url).execute();
        }

        @Override
        public void onResult(boolean isSuccess, String data) {
            try {
                if (isSuccess) {

                    final JSONObject userData = new JSONObject(data);
                    // Only the exact status "E042" (case-sensitive, unlike the other handlers)
                    // counts as a removed account; any other status shows a fixed message and
                    // changes nothing locally.
                    if (userData.getString("status").equals("E042")) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(ProfileActivity.this);
                        builder.title = ProfileActivity.this.getString(R.string.message);
                        builder.message = getResources().getString(R.string.removeaccountsuccess);
                        builder.canceledOnTouchOutside = false;
                        // Back does not cancel it: the account is gone, so the local data below
                        // is always cleared.
                        builder.cancelable = false;
                        String okText = getString(R.string.ok);
                        builder.positiveListener = new DialogClickListener() {
                            @Override
                            public void onClick(DialogHolder holder) {
                                // Clears the secure preferences, every trip table and the stored
                                // profiles before leaving, so nothing of the removed account stays
                                // on the device.
                                SecurePrefs.clearPrefs(getApplicationContext());
                                tripDatabase.clearAllTables();
                                profileStore.clearProfiles();
                                Intent signupActivity = new Intent(ProfileActivity.this, SignupActivity.class);
                                // NEW_TASK with CLEAR_TASK replaces the whole task with
                                // SignupActivity, so Back cannot return to this or any earlier
                                // screen.
                                signupActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(signupActivity);
                                holder.dialog.dismiss();
                            }
                        };
                        builder.positiveText = okText;
                        builder.build().show();

                    } else {
                        GeoUtils.showMessage(ProfileActivity.this, "User account not removed");
                    }

                } else if (data.equalsIgnoreCase(ProfileActivity.this.getResources().getString(R.string.authresponsecode))) {
                    String refreshUrl = context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", context);
                    new app.remote.TokenRefresher(context, refreshUrl, this);
                } else {
                    // Any other transport failure text is shown to the user as is.
                    GeoUtils.showMessage(context, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAuthFailed() {
            GeoUtils.showMessage(context, ProfileActivity.this.getResources().getString(R.string.authresponsemesg));
        }

    }

}
