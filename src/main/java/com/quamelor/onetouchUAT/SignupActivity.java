/*
 * Runs the sign-up screen. It collects an ID number, contact details and a password, checks them
 * on the device, and posts them to the server through ApiRequestTask callbacks. On start it
 * fetches basic data, and the password limits, tooltip messages and AES values in that data are
 * stored in SecurePrefs and DriveConfig for the password checks to read later. The flags
 * profileFetched and icVerified are shared between the listeners, submitRegistration and the
 * callbacks, and decide whether a submit sends the ID validation request or the full registration.
 * An FCM token is fetched and registered with Pinpoint so it can go into each request, and ADB or
 * third-party keyboard checks can end the process through an exit dialog.
 */
package com.quamelor.onetouchUAT;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amgeneral.amassurance.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelor.Data.ProfileData;

import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import app.util.DeviceIntegrity;
import app.util.DriveConfig;
import app.util.GeoUtils;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import dialog.AlertDialogBuilder;
import dialog.DialogClickListener;
import dialog.DialogHolder;
import common.AppUtils;
import helpers.FormErrors;
import tooltip.widget.TooltipBuilder;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener{

	public EditText nameEditText,emailEditText,passwordEditText,confirmPasswordEditText,phoneEditText,icEditText;

	public Button registerButton;

    public RadioGroup contactTypeGroup;
	/**
	 * Snapshot of the form, refreshed from the views by submitRegistration and the ID focus
	 * listener. contactType is "I" when the new-IC radio is checked and "O" otherwise, and
	 * SignupRequestCallback overwrites these fields with the server's copy.
	 */
	public String name,contactType, mobileNo, icNumber, email, password, confirmPassword;
	SecureRandom rand = new SecureRandom();
    public String appPackageName="";
    /**
     * Sent as isForceRegister "Y" when true and as an empty string otherwise; nothing in this
     * class sets it.
     */
    public boolean forceRegister;
    /**
     * profileFetched becomes true once any validation reply arrives and turns false again on every
     * ID edit, so the stored profile is only reloaded after the ID changes. When icVerified is
     * true, submitRegistration sends the validation request. A validation reply with an
     * unrecognised status sets it to false, so the next submit runs the full registration instead.
     */
    public boolean profileFetched, icVerified;
	/**
	 * Static, so initPushServices builds it once per process and later instances of this activity
	 * reuse it.
	 */
	public static PinpointManager pinpointManager;

	/**
	 * Last FCM token, kept statically next to the per-instance deviceTokenId that goes into
	 * request payloads.
	 */
	public static String deviceToken;

	/**
	 * Stays empty until the FCM token callback fires; an empty value is one of the triggers for
	 * requesting the token again.
	 */
	public String deviceTokenId="";
	public ProfileDatabaseHelper profileStore;
	/**
	 * Replaced by profileStore.loadProfile() when the ID field loses focus, and only read there.
	 */
	public ProfileData profileData = new ProfileData();
	@Override
	public void onClick(View v) {
    // Only the register button has this activity as its click listener, so any other id falls
    // through and is ignored.
    switch (v.getId()) {
	case R.id.butregister:
		submitRegistration();
		break;
	}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened before anything else because the ID focus listener loads the saved profile from
		// it.
		profileStore = new ProfileDatabaseHelper(getApplicationContext());
		try {
			// The basic-data request goes out before the layout is inflated. Its reply arrives
			// asynchronously and stores the password limits and messages, so checks that run
			// before it lands read whatever an earlier run stored.
			if (GeoUtils.isNetworkAvailable(SignupActivity.this)) {
				String urlstring = getString(R.string.basepath) + getString(R.string.url_basicdata);
				new BasicDataCallback(SignupActivity.this, null, urlstring);
			} else {
				GeoUtils.showMessage(SignupActivity.this,
						getString(R.string.internet_connection));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_signup);
		icEditText= (EditText) findViewById(R.id.edticno);
        nameEditText = (EditText) findViewById(R.id.edtname);
		phoneEditText = (EditText) findViewById(R.id.edtphone);
		emailEditText = (EditText) findViewById(R.id.edtemail);
		passwordEditText = (EditText) findViewById(R.id.edtpassword);
		confirmPasswordEditText = (EditText) findViewById(R.id.edtconpassword);
		registerButton = (Button) findViewById(R.id.butregister);
		contactTypeGroup = (RadioGroup) findViewById(R.id.radioicgroup);
		System.out.println("deviceid==="+Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
		Long.parseLong(getString(R.string.prono));

        // Only ADB is checked at start; the root and emulator checks run later, when the ID field
        // loses focus.
        if(DeviceIntegrity.isAdbEnabled(getApplicationContext())) {
            showExitDialog(SignupActivity.this,getResources().getString(R.string.jailbrokenmsg));
        }


        registerButton.setOnClickListener(this);


        icEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus only sets icVerified, so a later submit starts with the validation
                // request. The checks below run only on losing focus, and only when none of the
                // root, emulator or ADB checks report true.
                if (!hasFocus)
                {
                    if (!DeviceIntegrity.isRooted() && !DeviceIntegrity.isEmulator() && !DeviceIntegrity.isAdbEnabled(getApplicationContext())){
                        // The token is requested again when the stored copy is null or blank, or
                        // when this instance has not received one yet. For example, after a
                        // restart the stored token exists but deviceTokenId is still "", so the
                        // request runs again.
                        if ((SecurePrefs.getSecureString("deviceToken", SignupActivity.this) == null) || (SecurePrefs.getSecureString("deviceToken", SignupActivity.this).trim().length() == 0 || deviceTokenId.trim().length() == 0)) {
                            initPushServices(getApplicationContext());
                        }

                        System.out.println("deviceTokenId===" + deviceTokenId);
                        icNumber = icEditText.getText().toString();
                        // contactType is set before the -1 test below, so "O" is assigned even
                        // when no radio is checked; that case still stops at the first error.
                        if(contactTypeGroup.getCheckedRadioButtonId() == R.id.radionewic){
                            contactType="I";
                        }else{
                            contactType="O";
                        }
                        // The first failing check shows its error and the rest are skipped. For
                        // example, the new-IC radio with "12345" fails the length test (5 is not
                        // 12), so the number is never passed to isValidIdNumber.
                        boolean checkvalid = true;
                        if (contactTypeGroup.getCheckedRadioButtonId() == -1) {
                            FormErrors.showError(SignupActivity.this, R.string.err_contact_type, SignupActivity.this);
                            checkvalid = false;
                        }

                        else if (icNumber.length() == 0) {
                            FormErrors.showError(SignupActivity.this, R.string.err_ic_number, SignupActivity.this);
                            checkvalid = false;
                        }  else if(contactType.equalsIgnoreCase("I") && icNumber.length()!=12){

                            FormErrors.showError(SignupActivity.this, R.string.err_ic_length, SignupActivity.this);
                            checkvalid = false;
                        } else  if(contactType.equalsIgnoreCase("I") && !GeoUtils.isValidIdNumber(icNumber)){
                            FormErrors.showError(SignupActivity.this, R.string.err_ic_valid, SignupActivity.this);
                            checkvalid = false;
                        }
                        if (checkvalid) {
                            // Skipped once a validation reply has arrived, until the ID text
                            // changes again.
                            if(!profileFetched) {
                                profileData = profileStore.loadProfile();
                                // A stored registered profile with the same ID (compared ignoring
                                // case) goes straight to validation. A different ID first asks the
                                // user, with SignupResetListener on OK and SignupClearListener on
                                // Cancel. With no registered profile, validation starts at once.
                                if (profileData.isRegister()) {
                                    if (profileData.getProfileIcno().equalsIgnoreCase(icNumber)) {
                                        icVerified = true;
                                        submitRegistration();
                                    } else {
                                        showConfirmDialog(SignupActivity.this, SignupActivity.this, "IC number mismatch! Are you sure want to continue with as new user?",
                                                new SignupResetListener(SignupActivity.this, getApplicationContext()), new SignupClearListener(SignupActivity.this));


                                    }
                                } else {
                                    icVerified = true;
                                    submitRegistration();
                                }
                            }
                        }
                    }

                }
                else
                    icVerified = true;
            }

        });
		// Every ID edit re-runs the keyboard check and resets both flags, so the next focus loss
		// reloads the saved profile and validates again.
		icEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				checkThirdPartyKeyboard(null);
                profileFetched = false;
                icVerified = true;
             }
			public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void  onTextChanged(CharSequence s, int start, int before, int count){}
			});


        // The remaining fields only re-run the keyboard check, on every edit.
        nameEditText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                checkThirdPartyKeyboard(null);
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

		phoneEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				checkThirdPartyKeyboard(null);

			}
			public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void  onTextChanged(CharSequence s, int start, int before, int count){}
		});

        emailEditText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                checkThirdPartyKeyboard(null);
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

        passwordEditText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                checkThirdPartyKeyboard(null);
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

        confirmPasswordEditText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                checkThirdPartyKeyboard(null);
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });


        contactTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // New IC numbers are 12 digits; other ID types allow up to 30 characters of text
                if(checkedId == R.id.radionewic)
                {
                    // Clearing the text fires the ID TextWatcher, which resets profileFetched and
                    // icVerified. It also drops a value that may not fit the new type or limit,
                    // such as 30 letters typed under the other ID type before switching to the
                    // 12-digit numeric field.
                    icEditText.getText().clear();
                    icEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    icEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
                }
                else
                {
                    icEditText.getText().clear();
                    icEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    icEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
                }
            }
        });
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The limits and messages are read on every focus change, gain included, so values
                // that arrive late from the basic-data reply are picked up on the next change.
                int minimumpwd = SecurePrefs.getIntPref("minpwdlength", SignupActivity.this);
                int maximumpwd = SecurePrefs.getIntPref("maxpwdlength", SignupActivity.this);
                String strregpwd =  SecurePrefs.getRawString("regpwdstr", SignupActivity.this);
                String strftppwd = SecurePrefs.getRawString("ftpwdstr", SignupActivity.this);

                System.out.println("strregpwd????"+minimumpwd);
                System.out.println("strftppwd????"+strftppwd);
                if (!hasFocus)
                {
                    password = passwordEditText.getText().toString();
                    String fullStr="";
                    // fullStr stays "" when the password passes, so no tooltip is shown. With
                    // limits 8 and 16, "abc" fails the minimum and shows the registration message,
                    // while an empty field shows the other stored message.
                    if (password.length() == 0)
                        fullStr=strftppwd;
                    else if (password.length() < minimumpwd || !GeoUtils.isStrongPassword(password) || password.length() > (maximumpwd))
                        fullStr=strregpwd;

                    // Guards against a message that was never stored as well as the passing case.
                    if(fullStr != null && fullStr.length()>0){
						TooltipBuilder tooltip = new TooltipBuilder(v, R.style.PasswordTooltip);
						tooltip.dismissOnClick = true;
						tooltip.cancelable = false;
						tooltip.gravity = Gravity.TOP;
						tooltip.cornerRadius = 3.0f;
						tooltip.text = fullStr;
						tooltip.show();
                    }
                }

            }
        });

        // Firebase is initialised before initPushServices, which asks FirebaseMessaging for a
        // token.
        FirebaseApp.initializeApp(SignupActivity.this);
        pinpointManager = initPushServices(getApplicationContext());
	}

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches the app's basic data once per onCreate and, on success, caches it for the password
     * checks and for code that reads DriveConfig.
     */
    public class BasicDataCallback implements ResponseCallback {
	    public BasicDataCallback (Context ctx, JSONObject data, String url)
	    {
	        // The request starts in the constructor, so creating the object is the whole call.
	        // This one sends no body and passes true where the other requests pass false.
	        new ApiRequestTask(ctx, this, null,true,url).execute();
	    }
	    @Override
	    public void onResult(boolean success, String response)
	    {

	        try {
	            if (success)
	            {

	                JSONObject reader = new JSONObject(response);
	                // Only status R000 stores anything; any other status shows the server's
	                // message and leaves earlier stored values in place.
	                if (reader.getString("status").equalsIgnoreCase("R000"))
	                {
						// The data field is Base64 text of a UTF-8 JSON object holding the AES
						// values, client and secret strings, password limits and the two tooltip
						// messages; any missing key throws and lands in the catch, so nothing
						// after it is stored.
						byte[] data = Base64.decode(reader.getString("data"), Base64.DEFAULT);
						String text = new String(data, "UTF-8");

						String aessalt = new JSONObject(text).getString("salt");
						String clientStr = new JSONObject(text).getString("client");
						String secretStr = new JSONObject(text).getString("secret");
						String dataKey = new JSONObject(text).getString("key");
						String aesIvSpec = new JSONObject(text).getString("spec");
						int minimumpwd = new JSONObject(text).getInt("minPasswordLength");
						int maximumpwd = new JSONObject(text).getInt("maxPasswordLength");
						String strregpwd = new JSONObject(text).getString("regPasswordMsg");
						String strftppwd = new JSONObject(text).getString("forgotPasswordMsg");
						System.out.println("regpwdstr+++"+strregpwd);

						SecurePrefs.putString("aessalt", aessalt, SignupActivity.this);
						SecurePrefs.putString("aesivspec", aesIvSpec, SignupActivity.this);
						SecurePrefs.putString("aespassword", dataKey, SignupActivity.this);
						SecurePrefs.putString("clientstring", clientStr, SignupActivity.this);
						SecurePrefs.putString("secretstr", secretStr, SignupActivity.this);

						// The password focus listener and submitRegistration read these four back
						// through getIntPref and getRawString.
						SecurePrefs.putInt("minpwdlength", minimumpwd, SignupActivity.this);
						SecurePrefs.putInt("maxpwdlength", maximumpwd, SignupActivity.this);
						SecurePrefs.putString("regpwdstr", strregpwd, SignupActivity.this);
						SecurePrefs.putString("ftpwdstr", strftppwd, SignupActivity.this);
						String ftpwdstrSecure  =  SecurePrefs.getSecureString("ftpwdstr", SignupActivity.this);
						System.out.println("ftpwdstrjjj+++"+ftpwdstrSecure);



						// Also copied into static DriveConfig fields for code in the same process
						// that reads them directly.
						DriveConfig.aesSalt = aessalt;
						DriveConfig.aesIvSpec = aesIvSpec;
						DriveConfig.aesPassword = dataKey;
						DriveConfig.clientString = clientStr;


						SecurePrefs.putSecureString("isNewVal", "true",getApplicationContext());
                    }
                    else
                    {
                        GeoUtils.showMessage(SignupActivity.this,reader.getString("message"));
                    }
	            }
	            else
	            {
                    // On transport failure the response text itself is what gets shown.
                    GeoUtils.showMessage(SignupActivity.this,response);
	            }
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }

	    }
	}
	/**
	 * Shows a warning that cannot be cancelled or dismissed by an outside touch; its only button
	 * shuts the app down.
	 */
	public final void showExitDialog(Context context,String msg) {

		AlertDialogBuilder alert_box = new AlertDialogBuilder(context);
		alert_box.title = context.getString(R.string.err_warning);
		alert_box.message = msg;
		alert_box.cancelable = false;
		alert_box.canceledOnTouchOutside = false;
		String okText = context.getString(R.string.ok);
		alert_box.positiveListener = new DialogClickListener() {
					@Override
					public void onClick(DialogHolder dialogHolder) {
						dialogHolder.dialog.dismiss();

						// Background processes of this package are killed first, then the task is
						// removed from recents and the VM exits, so no activity survives the OK
						// tap.
						ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
						am.killBackgroundProcesses(context.getPackageName());

						System.out.println("killed");
						finishAndRemoveTask();
						System.exit(0);
					}
				};
		alert_box.positiveText = okText;
		alert_box.build().show();

	}

    /**
     * Reads the form and the stored limits, then checks the fields in order and acts on the first
     * failure. When icVerified is true it sends only the ID validation request; otherwise it
     * checks the remaining fields and sends the full registration.
     */
    public final void submitRegistration()
    {
        // These come from the basic-data reply, and the strings are read raw for the tooltips
        // below.
        int minimumpwd = SecurePrefs.getIntPref("minpwdlength",this);
        System.out.println("minimumpwd????"+minimumpwd);
        int maximumpwd = SecurePrefs.getIntPref("maxpwdlength",this);
        String strregpwd =  SecurePrefs.getRawString("regpwdstr",this);
        String strftppwd = SecurePrefs.getRawString("ftpwdstr",this);
        System.out.println("strftppwd????"+strftppwd);

        // Same re-request rule as in the ID focus listener. The token arrives asynchronously, so a
        // payload built further down still carries the deviceTokenId held at this moment.
        if ((SecurePrefs.getSecureString("deviceToken", this) == null) || (SecurePrefs.getSecureString("deviceToken", this).trim().length() == 0 || deviceTokenId.trim().length() == 0)) {
            initPushServices(getApplicationContext());
        }

        icNumber = icEditText.getText().toString();
        name = nameEditText.getText().toString();
        mobileNo  = phoneEditText .getText().toString();
        email = emailEditText.getText().toString();
        if(contactTypeGroup.getCheckedRadioButtonId() == R.id.radionewic){
            contactType="I";
        }else{
            contactType="O";
        }
        password = passwordEditText.getText().toString();
        confirmPassword = confirmPasswordEditText.getText().toString();

        // ID checks run first on both paths. For example, the "other" type with "A1" passes,
        // because the 12-character and isValidIdNumber checks apply only to type "I".
        if (contactTypeGroup.getCheckedRadioButtonId() == -1) {
            FormErrors.showError(SignupActivity.this, R.string.err_contact_type, SignupActivity.this);
        }

        else if (icNumber.length() == 0) {
            FormErrors.showError(SignupActivity.this, R.string.err_ic_number, SignupActivity.this);
        } else if(contactType.equalsIgnoreCase("I") && icNumber.length()!=12){
            FormErrors.showError(SignupActivity.this, R.string.err_ic_length, SignupActivity.this);
        }else if(contactType.equalsIgnoreCase("I") && !GeoUtils.isValidIdNumber(icNumber)){
            FormErrors.showError(SignupActivity.this, R.string.err_ic_valid, SignupActivity.this);
        }
        else if(!icVerified)
        {
            // The full registration path: each check shows one error or tooltip and stops.
            if (name.length() == 0) {
                FormErrors.showError(SignupActivity.this, R.string.err_name, SignupActivity.this);
            } else if (mobileNo.length() == 0) {
                FormErrors.showError(SignupActivity.this,
                        R.string.err_phone_number, SignupActivity.this);
            } else if (email.length() == 0) {
                FormErrors.showError(SignupActivity.this, R.string.err_email, SignupActivity.this);
            }else if(!(!TextUtils.isEmpty(email.trim()) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()))
            {
                FormErrors.showError(SignupActivity.this, R.string.err_email_valid, SignupActivity.this);
            }
            else if (password.length() == 0) {
                TooltipBuilder tooltip = new TooltipBuilder(findViewById(R.id.edtpassword), R.style.PasswordTooltip);
                tooltip.dismissOnClick = true;
                tooltip.cancelable = false;
                tooltip.gravity = Gravity.TOP;
                tooltip.cornerRadius = 3.0f;
                tooltip.text = strftppwd;
                tooltip.show();

            } else if (password.length() < minimumpwd) {

                TooltipBuilder tooltip = new TooltipBuilder(findViewById(R.id.edtpassword), R.style.PasswordTooltip);
                tooltip.dismissOnClick = true;
                tooltip.cancelable = false;
                tooltip.gravity = Gravity.TOP;
                tooltip.cornerRadius = 3.0f;
                tooltip.text = strregpwd;
                tooltip.show();
            } else if (password.length() > maximumpwd) {

                TooltipBuilder tooltip = new TooltipBuilder(findViewById(R.id.edtpassword), R.style.PasswordTooltip);
                tooltip.dismissOnClick = true;
                tooltip.cancelable = false;
                tooltip.gravity = Gravity.TOP;
                tooltip.cornerRadius = 3.0f;
                tooltip.text = strregpwd;
                tooltip.show();
            } else if (!GeoUtils.isStrongPassword(password)) {

                TooltipBuilder tooltip = new TooltipBuilder(findViewById(R.id.edtpassword), R.style.PasswordTooltip);
                tooltip.dismissOnClick = true;
                tooltip.cancelable = false;
                tooltip.gravity = Gravity.TOP;
                tooltip.cornerRadius = 3.0f;
                tooltip.text = strregpwd;
                tooltip.show();
            } else if (confirmPassword.length() == 0) {
                FormErrors.showError(SignupActivity.this,
                        R.string.err_confirm_passwd, SignupActivity.this);
            } else if (!password.equals(confirmPassword)) {
                FormErrors.showError(SignupActivity.this,
                        R.string.err_passwd_missmatch, SignupActivity.this);
            }  else {

                try {
                    // action "I" and bioInd "N" are fixed here. deviceId is the ANDROID_ID and
                    // deviceName the device model.
                    String urlstring = getString(R.string.basepath) + getString(R.string.url_signup);
                    JSONObject params = new JSONObject();
                    params.put("contactType", contactType);
                    params.put("ic", icNumber);
                    params.put("name", name);
                    params.put("mobileNo", mobileNo);
                    params.put("email", email);
                    params.put("password", password);
                    params.put("action", "I");
                    params.put("deviceId", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
                    params.put("deviceName", Build.MODEL);
                    params.put("deviceType", getResources().getString(R.string.device_type));
                    params.put("deviceTokenId", deviceTokenId);
                    params.put("isForceRegister", forceRegister ? "Y" : "");
                    params.put("bioInd", "N");
                    params.put("otTempVer", getResources().getString(R.string.otTempVer));

                    // Stored before the request is sent, so these keep the submitted values
                    // whatever the reply turns out to be.
                    SecurePrefs.putSecureString("contactType", contactType, SignupActivity.this);
                    SecurePrefs.putSecureString("nricno", icNumber, SignupActivity.this);
                    SecurePrefs.putSecureString("password", password, SignupActivity.this);
                    new RegisterCallback(SignupActivity.this, params, urlstring);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // icVerified is true here, so only the ID goes to the validation endpoint, along with
            // device details and the current token; the ID is stored before sending.
            try {
                String urlstring = getString(R.string.basepath) + getString(R.string.url_signupvalidate);
                JSONObject params = new JSONObject();
                SecurePrefs.putSecureString("nricno", icNumber, SignupActivity.this);
                params.put("ic", icNumber );
                params.put("deviceType", getResources().getString(R.string.device_type));
                params.put("deviceTokenId" , deviceTokenId);
                params.put("deviceName", Build.MODEL);
                params.put("otTempVer", getResources().getString(R.string.otTempVer));
                new SignupRequestCallback(SignupActivity.this, params, urlstring);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the shared PinpointManager on first use and, on every call, asks Firebase for the
     * current token; it returns the manager at once, before the token arrives.
     */
    public PinpointManager initPushServices(Context appContext)
    {
        // Initialize the AWS Mobile Client
        if (pinpointManager == null) {
            final AWSConfiguration awsConfig = new AWSConfiguration(appContext);
            AWSMobileClient.getInstance().initialize(appContext, awsConfig, new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    Log.i("INIT", String.valueOf(userStateDetails.getUserState()));
                }

                @Override
                public void onError(Exception e) {
                    Log.e("INIT", "Initialization error.", e);
                }
            });

            PinpointConfiguration pinpointConfig = new PinpointConfiguration(
                    appContext,
                    AWSMobileClient.getInstance(),
                    awsConfig);
            pinpointManager = new PinpointManager(pinpointConfig);
        }

        // Runs on every call, including repeats from the focus listener and submitRegistration, so
        // the token is re-registered each time.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {

                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure deviceToken, deviceTokenId and the stored copy keep their
                        // previous values.
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }


                        // Get new FCM registration token
                        deviceToken = task.getResult();
                        // Written to the static field, this instance and SecurePrefs, so both the
                        // re-request test and the request payloads see the new token.
                        deviceTokenId = deviceToken;
                        SecurePrefs.putSecureString("deviceToken", deviceToken, SignupActivity.this);

                        Log.d("TAG", "Registering push notifications token");
                        // pinpointManager is set before the token request starts, so it is
                        // non-null here.
                        pinpointManager.getNotificationClient().registerDeviceToken(deviceToken);
                    }
                });
        return pinpointManager;
    }

    // Exits the app when the active keyboard is not a system input method
    public void checkThirdPartyKeyboard(KeyboardCheckListener listener){

        try {
            // Only the enabled method whose id matches the DEFAULT_INPUT_METHOD setting is judged.
            // An enabled but unselected third-party keyboard does not trigger the dialog.
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethods = manager.getEnabledInputMethodList();

            int count = inputMethods.size();
            boolean thirdPartyKeyboard = false;
            for (int i = 0; i < count; i++) {

                InputMethodInfo inputMethod = inputMethods.get(i);
                if (inputMethod.getId().equals(Settings.Secure.getString(this.getContentResolver(),Settings.Secure.DEFAULT_INPUT_METHOD))) {
                    // An app without FLAG_SYSTEM counts as third party, even if it is only an
                    // updated copy of some other app.
                    if ((inputMethod.getServiceInfo().applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        thirdPartyKeyboard = true;
                    }
                }
            }

            // The listener argument is not consulted, and every call here passes null; any
            // exception, such as a missing service, is printed and the exit dialog is not shown.
            if (thirdPartyKeyboard) {
                showExitDialog(SignupActivity.this,getResources().getString(R.string.thirdparty_keyboard));
                Log.d("SignupActivity", "keyboard detected: third party");
            }else{
                Log.d("SignupActivity", "keyboard detected: default");
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Handles the ID validation reply. It keeps the context, payload and URL so retryRequest can
     * resend the identical request.
     */
    public class SignupRequestCallback implements ResponseCallback, ApiResponseListener {
		public Context context;
		public JSONObject sendObj;
		public String serviceUrl;
		public SignupRequestCallback(Context ctx, JSONObject data, String url)
		{
			context=ctx;
			serviceUrl = url;
			sendObj = data;
			// The request starts in the constructor, as in BasicDataCallback.
			new ApiRequestTask(ctx, this, data,false,url).execute();
		}

		/**
		 * Resends the same payload to the same URL through a new ApiRequestTask.
		 */
		@Override
        public void retryRequest()
        {
					new ApiRequestTask(context, this, sendObj, false, serviceUrl).execute();
        }

		@Override
		public void onResult(boolean success, String response)
		{
			System.out.println("=====resdata=="+response);
			try {
				if (success)
				{
                // Set before parsing, so even a malformed reply stops the ID focus listener from
                // validating again until the ID is edited.
                profileFetched = true;
					JSONObject reader = new JSONObject(response);
					if (reader.getString("status").equalsIgnoreCase("R000"))
					{
						// The data field is passed through AppUtils.decrypt before parsing. The
						// fields it fills replace what the user typed, and the OK dialog's
						// SignupSaveListener runs next.
						String data = AppUtils.decrypt(reader.getString("data"));
						JSONObject resdata = new JSONObject(data);
                        icNumber = resdata.getString("ic");
                        name = resdata.getString("name");
                        mobileNo = resdata.getString("mobileNo");
                        email = resdata.getString("email");
                        contactType = resdata.getString("contactType");

						showOkDialog(SignupActivity.this, SignupActivity.this, reader.getString("message"));
					}
                    else if (reader.getString("status").equalsIgnoreCase("E011")) {
                     // E011 asks the user, with SignupSkipListener on OK and
                     // ClearSignupFieldListener on Cancel; the flags are left as they are.
                     showConfirmDialog(SignupActivity.this, SignupActivity.this, reader.getString("message"),
                             new SignupSkipListener(SignupActivity.this, getApplicationContext()), new ClearSignupFieldListener(SignupActivity.this));
                    }
                    else if (reader.getString("status").equalsIgnoreCase("R013")) {
                       // R013 shows a notice whose OK runs SignupMarketListener.
                       showNoticeDialog(SignupActivity.this,context, reader.getString("message"));
                    }
					else
					{
					    // Any other status turns icVerified off, so the next submit validates all
					    // fields and sends the full registration.
					    icVerified = false;
						GeoUtils.showMessage(SignupActivity.this,reader.getString("message"));
					}

				}
				else
				{
                    // Also set on transport failure, so the focus listener will not resend until
                    // the ID changes.
                    profileFetched = true;
					// A response equal to the authresponsecode string starts TokenRefresher with
					// the oauthexpire prefix plus the stored refresh token, passing this object so
					// the refresher can call retryRequest or onAuthFailed.
					if (response.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {
                        String authorize = context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", context);
                        new app.remote.TokenRefresher(context,authorize,this);
                    } else {
                		GeoUtils.showMessage(context,response);
            		}
        		}
		    }
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}

		    }
        /**
         * Called when refreshing the token fails; it only shows the authresponsemesg text.
         */
        @Override
        public void onAuthFailed(){
            GeoUtils.showMessage(context,getResources().getString(R.string.authresponsemesg));
        }
	}

    /**
     * Declares no methods; checkThirdPartyKeyboard takes one, and callers here pass null.
     */
    public interface KeyboardCheckListener {}

        /**
         * Handles the full registration reply, with the same retry and token-refresh handling as
         * SignupRequestCallback, but it changes no flags or fields.
         */
        public class RegisterCallback implements ResponseCallback, ApiResponseListener {
        public Context context;
        public JSONObject sendObj;
        public String serviceUrl;
        public RegisterCallback(Context ctx, JSONObject data, String url)
        {
            context=ctx;
            serviceUrl = url;
            sendObj = data;
            new ApiRequestTask(ctx, this, data,false,url).execute();
        }

        @Override
        public void retryRequest()
        {
            new ApiRequestTask(context, this, sendObj, false, serviceUrl).execute();
        }

        @Override
        public void onResult(boolean success, String response)
        {
            try {
                if (success)
                {

                    JSONObject reader = new JSONObject(response);
                    // R000 shows the server message in the OK dialog whose SignupSaveListener runs
                    // on tap; any other status only shows the message.
                    if (reader.getString("status").equalsIgnoreCase("R000"))
                    {
                        showOkDialog(SignupActivity.this, SignupActivity.this, reader.getString("message"));
                    }
                    else
                    {
                        GeoUtils.showMessage(SignupActivity.this,reader.getString("message"));
                    }
                }
                else
                {
                    // Same refresh path as the validation callback: the refresher gets this object
                    // so it can resend the stored registration payload.
                    if (response.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {
                        String authorize = context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", context);
                        new app.remote.TokenRefresher(context,authorize,this);
                    } else {
                        GeoUtils.showMessage(context,response);
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        @Override
        public void onAuthFailed(){
            GeoUtils.showMessage(context,getResources().getString(R.string.authresponsemesg));
        }
    }

	/**
	 * Notice dialog with one OK button that runs SignupMarketListener; it can't be cancelled or
	 * dismissed by an outside touch.
	 */
	public static void showNoticeDialog(SignupActivity activity,Context ctx, String message)
    {
        AlertDialogBuilder alert_box = new AlertDialogBuilder(ctx);
        alert_box.title = ctx.getString(R.string.message);
        alert_box.message = message;
        alert_box.cancelable = false;
        alert_box.canceledOnTouchOutside = false;
        String okText = ctx.getString(R.string.ok);
        alert_box.positiveListener = new SignupMarketListener(activity, ctx);
        alert_box.positiveText = okText;
        alert_box.build().show();
    }

	/**
	 * Message dialog whose only button runs SignupSaveListener; both success replies end here.
	 */
	public static void showOkDialog(SignupActivity activity,Context ctx, String message)
    {
        AlertDialogBuilder alert_box = new AlertDialogBuilder(ctx);
        alert_box.title = ctx.getString(R.string.message);
        alert_box.message = message;
        alert_box.cancelable = false;
        alert_box.canceledOnTouchOutside = false;
        String okText = ctx.getString(R.string.ok);
        alert_box.positiveListener = new SignupSaveListener(activity);
        alert_box.positiveText = okText;
        alert_box.build().show();

        }

    /**
     * Two-button dialog where the caller supplies both listeners, which keeps the ID-mismatch and
     * E011 prompts in one builder; back and outside touches are ignored.
     */
    public static void showConfirmDialog(SignupActivity activity,Context ctx, String message, DialogClickListener okListener, DialogClickListener cancelListener)
    {
		AlertDialogBuilder alert_box = new AlertDialogBuilder(ctx);
        alert_box.title = ctx.getString(R.string.message);
        alert_box.message = message;
        alert_box.cancelable = false;
        alert_box.canceledOnTouchOutside = false;
        String okText = ctx.getString(R.string.ok);
        alert_box.positiveListener = okListener;
        alert_box.positiveText = okText;
        String cancelText = ctx.getString(R.string.cancel);
        alert_box.negativeListener = cancelListener;
        alert_box.negativeText = cancelText;
        alert_box.build().show();

    }

}
