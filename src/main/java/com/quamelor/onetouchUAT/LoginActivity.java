/*
 * Signs the user in with a saved identity number and password, and starts the password-reset flow.
 * onCreate checks for fingerprint hardware and enrolled fingerprints, and shows the fingerprint
 * icon only when both are present and SecurePrefs holds "Y" for "isBioEnabled". A login click
 * checks the fields and that the entered number matches the saved "nricno". It then sends
 * encrypted credentials with a new random six-digit Identity value, and LoginResponseCallback
 * accepts the login only when the server echoes that value back. A reset click sends a
 * forgot-password request, whose R002 reply opens ForgotpwdActivity.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.amgeneral.amassurance.R;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import app.util.GeoUtils;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import app.util.TripDatabaseHelper;
import app.base.BaseActivity;
import dialog.AlertDialogBuilder;
import common.AppUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	// Defining member variables 
  	public TripDatabaseHelper tripDb;
  	public ProfileDatabaseHelper profileDb;
  	public EditText icnoEdit,passwordEdit;
	public Button loginButton;
	public TextView resetText;
	/**
	 * password and otp are set on each login click and read later by the response callbacks when
	 * the reply arrives.
	 */
	public String icno,password,otp,navigateTo="";
	public ImageView fingerprintIcon;
	/**
	 * Stays false below API 23 or when no FingerprintManager is returned.
	 */
	public boolean biometricAvailable=false;
	// Defining member variables for bio metric Authentication
	public BiometricPrompt biometricPrompt;
	public BiometricPrompt.PromptInfo promptInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		tripDb = new TripDatabaseHelper(this);
		profileDb = new ProfileDatabaseHelper(this);
		// Linking UI element of Login Page 
		icnoEdit=(EditText)findViewById(R.id.edticno);
		passwordEdit=(EditText)findViewById(R.id.edtpassword);
		loginButton = (Button) findViewById(R.id.butlogin);
		resetText = (TextView) findViewById(R.id.txtreset);
		fingerprintIcon = (ImageView) findViewById(R.id.imgFingerPrint);

		// Only "navigateProfile" leads to MeActivity; any other value, or none, to ClaimsMenuActivity.
		navigateTo = getIntent().getStringExtra("navigateTo");

		/*--------------  Check Device Biometric Option Enable ----------------*/
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
			if (fingerprintManager != null) {
				if (!fingerprintManager.isHardwareDetected()) {
					biometricAvailable = false;
				} else if (!fingerprintManager.hasEnrolledFingerprints()) {
					biometricAvailable = false;
				} else {
					biometricAvailable = true;
				}
			}
		}
		/*--------------  Show Biometric Icon when Enable ----------------*/
		if(biometricAvailable && SecurePrefs.getSecureString("isBioEnabled",LoginActivity.this).equals("Y")) {
			fingerprintIcon.setVisibility(View.VISIBLE);
		}else {
			fingerprintIcon.setVisibility(View.GONE);
		}
		/*-------------- Executer for BioMetric Authentication----------------*/
		Executor executor= ContextCompat.getMainExecutor(this);
		// Authentication results go to LoginBiometricCallback, run on the main thread through the
		// main executor.
		biometricPrompt= new BiometricPrompt(this,
				executor, new LoginBiometricCallback(this));
		/*--------------  Build Biometric Prompt Info ----------------*/
		BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
		builder.setTitle("Biometric login for OneTouch");
		builder.setSubtitle("Log in using your biometric credential");
		// BiometricPrompt needs negative button text when device credentials are not allowed, and
		// build() throws without it.
		builder.setNegativeButtonText("Cancel");
		promptInfo =builder.build();

		/*--------------  Click Listener Added ----------------*/
		loginButton.setOnClickListener(this);
		resetText.setOnClickListener(this);
		fingerprintIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.butlogin){
			// Worked example: nextInt returns 4271 and %06d pads it to "004271". That value is
			// sent as Identity and compared with the server's reply.
			Random rand = new SecureRandom();
			otp = String.format("%06d",rand.nextInt(999999));
			icno=icnoEdit.getText().toString();
			password=passwordEdit.getText().toString();
			if(icno.length()==0){
				GeoUtils.showMessage(this	,getResources().getString(R.string.err_ic_number));
			}else if(password.length()==0){
				GeoUtils.showMessage(this, getResources().getString(R.string.err_passwd));
			}
			else if(!icno.equalsIgnoreCase(SecurePrefs.getSecureString("nricno",LoginActivity.this))){
				GeoUtils.showMessage(this, getResources().getString(R.string.err_loginic_missmatch));
			}
			else{
				try{
                    String url = getString(R.string.basepath)+ getString(R.string.url_login);
		 			JSONObject jBody = new JSONObject();
		 			jBody.put("userName", AppUtils.encrypt(icno));
		 			jBody.put("password", AppUtils.encrypt(password));
		 			jBody.put("brand", getResources().getString(R.string.app_brand));
		 			jBody.put("deviceId", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
					jBody.put("Identity", otp);
		 			new LoginResponseCallback(LoginActivity.this,jBody,url);
		 		}catch(Exception e){
		 			e.printStackTrace();
		 		}
			}
		} else if(view.getId() == R.id.imgFingerPrint){
			// The toast branch runs only below API 23.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
				biometricPrompt.authenticate(promptInfo);
			else
				Toast.makeText(this,"BIO Metric feature not available",Toast.LENGTH_SHORT).show();
		}else if(view.getId()==R.id.imgBack){
			finish();
		}else if(view.getId() == R.id.txtreset){
			// Reset needs only the number. The password is read here so that OtpRequiredCallback
			// can forward it to ForgotpwdActivity, and it may be empty.
			icno=icnoEdit.getText().toString();
			password=passwordEdit.getText().toString();
			if(icno.length()==0){
				GeoUtils.showMessage(this, getResources().getString(R.string.err_ic_number));
			} else if(!icno.equalsIgnoreCase(SecurePrefs.getSecureString("nricno",LoginActivity.this))){
				GeoUtils.showMessage(this, getResources().getString(R.string.err_loginic_missmatch));
			} else {
				startForgotPassword(icno);
			}
		}
	}

	/**
	 * Sends the same body as ForgotpwdActivity's resend link, and OtpRequiredCallback handles the
	 * reply.
	 */
	public final void startForgotPassword(String icNumber) {
		try{
			String url = getString(R.string.basepath)+ getString(R.string.url_forgotpassword);
			JSONObject jBody = new JSONObject();
			jBody.put("userName", AppUtils.encrypt(icNumber));
			jBody.put("brand", getResources().getString(R.string.app_brand));
			jBody.put("deviceId", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
			new OtpRequiredCallback(LoginActivity.this,jBody,url);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Neither back nor an outside touch closes this dialog. Only OK does, which runs
	 * LoginSignupListener.
	 */
	public static void showOkDialog(final LoginActivity loginActivity,Context context, String message) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.title = context.getString(R.string.message);
        builder.message = message;
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        String okText = context.getString(R.string.ok);
        builder.positiveListener = new LoginSignupListener(loginActivity,context);
        builder.positiveText = okText;
        builder.build().show();
    }
	/**
	 * Posts the login body and routes the reply. Success with a matching Identity opens the next
	 * screen, E034 shows the dialog that only OK closes, and any other status shows the server
	 * message.
	 */
	public class LoginResponseCallback implements ResponseCallback,ApiResponseListener{

		public Context context;
		public JSONObject body;
		public String url;


		public LoginResponseCallback(Context context,JSONObject body,String url) {
			this.context = context;
			this.url = url;
			this.body = body;
			new ApiRequestTask(context, this, body,true, url).execute();
		}

		@Override
		public void retryRequest() {
			new ApiRequestTask(context, this, body,true, url).execute();
		}

		@Override
		public void onAuthFailed() {
			GeoUtils.showMessage(context, getResources().getString(R.string.authresponsemesg));
		}
		@Override
		public void onResult(boolean status, String response) {
			try {
				if (status == true) {
					JSONObject jResp = new JSONObject(response);
					String statusCode;
					boolean identityMatched = false;
					// A status longer than five characters is treated as encrypted. A short one is
					// used directly as the code, and identityMatched then stays false.
					if(jResp.getString("status").length()>5){
						// Long status is encrypted as "<code>-<Identity>"
						String data=jResp.getString("status");
						String decryptedStatus=AppUtils.decrypt(data);
						System.out.println("status=="+decryptedStatus);
						// Worked example: a decrypted "R000-004271" splits into "R000" and
						// "004271", so if otp is "004271" the code becomes R000 with
						// identityMatched true. Without a dash, or with a different second part,
						// the whole decrypted text becomes the code.
						String statusParts[]=decryptedStatus.split("-");
						if(statusParts.length>1 && statusParts[1].equalsIgnoreCase(otp)){
							statusCode=statusParts[0];
							identityMatched = true;
						} else {
							statusCode=decryptedStatus;
						}
					}else{
						statusCode=jResp.getString("status");
					}
					// A plain R000 that did not carry the Identity value does not log in; it falls
					// through to the message branch.
					if(identityMatched && statusCode.equalsIgnoreCase("R000")) {
						// Saves the credentials that the server accepted, so later logins are
						// compared against this number.
						SecurePrefs.putSecureString("password", password, LoginActivity.this);
						SecurePrefs.putSecureString("nricno", icno, LoginActivity.this);
						if ("navigateProfile".equals(navigateTo)) {
							startActivity(new Intent(LoginActivity.this, MeActivity.class));
							finish();
						} else {
							startActivity(new Intent(LoginActivity.this, ClaimsMenuActivity.class));
							finish();
						}
					} else if(statusCode.equalsIgnoreCase("E034")){
						showOkDialog(LoginActivity.this,context,jResp.getString("message"));
					} else{
						GeoUtils.showMessage(LoginActivity.this, jResp.getString("message"));
					}
				} else {
					// Same token-refresh path as the request classes in ForgotpwdActivity.
					if(response.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))){
						String refreshUrl = context.getString(R.string.oauthexpire)+SecurePrefs.getSecureString("refresh_token", context);
						new app.remote.TokenRefresher(context, refreshUrl, this);
					} else{
						GeoUtils.showMessage(context, response);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Handles the forgot-password reply, and only R002 opens ForgotpwdActivity.
	 */
	public class OtpRequiredCallback implements ResponseCallback,ApiResponseListener{

		public Context context;
		public JSONObject body;
		public String url;
		public OtpRequiredCallback(Context context,JSONObject body,String url) {
			this.context = context;
			this.url = url;
			this.body = body;
			new ApiRequestTask(context, this, body,true, url).execute();
		}

		@Override
		public void retryRequest() {
			new ApiRequestTask(context, this, body,true, url).execute();
		}

		@Override
		public void onAuthFailed() {
			GeoUtils.showMessage(context, getResources().getString(R.string.authresponsemesg));
		}
		@Override
		public void onResult(boolean status, String response) {
			try {
				if(status == true) {
					JSONObject jResp = new JSONObject(response);
					if(jResp.getString("status").equalsIgnoreCase("R002")) {
						// The fields are cleared, but icno and password were already copied into
						// this activity's fields on the click, so the extras still carry them.
						icnoEdit.setText("");
						passwordEdit.setText("");
						icnoEdit.requestFocus();
						Bundle args = new Bundle();
						args.putString("icno", icno);
						args.putString("password", password);
						args.putString("otosuccmsg", jResp.getString("message"));
						Intent forgotpwdIntent = new Intent(LoginActivity.this, ForgotpwdActivity.class);
						forgotpwdIntent.putExtras(args);
						startActivity(forgotpwdIntent);
					} else{
						GeoUtils.showMessage(LoginActivity.this, jResp.getString("message"));
					}
				} else {
					if(response.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))){
						String refreshUrl=context.getString(R.string.oauthexpire)+SecurePrefs.getSecureString("refresh_token", context);
						new app.remote.TokenRefresher(context, refreshUrl, this);
					} else{
						GeoUtils.showMessage(context, response);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Expects status "200" and an encrypted data field. After decryption it is split on "|" and
	 * the second part is saved as the password; for example, "a|b" stores "b". Any other status is
	 * only printed, and a false status is ignored.
	 */
	public class ProfileLoginCallback implements ResponseCallback,ApiResponseListener{
		public Context context;
		public JSONObject body;
		public String url;

		public ProfileLoginCallback(Context context,JSONObject body,String url) {
			this.context = context;
			this.url = url;
			this.body = body;
			new ApiRequestTask(context, this, body,true, url).execute();
		}

		@Override
		public void retryRequest() {
			new ApiRequestTask(context, this, body,true, url).execute();
		}
		@Override
		public void onAuthFailed() {
			GeoUtils.showMessage(context, getResources().getString(R.string.authresponsemesg));
		}
		@Override
		public void onResult(boolean status, String response) {
			try {
				if (status) {
					JSONObject jResp = new JSONObject(response);
					if(jResp.getString("status").equals("200"))	 {
						String data=jResp.getString("data");
						String decryptedData=AppUtils.decrypt(data);
						// split takes a regular expression, so the pipe is escaped. With no pipe,
						// reading dataParts[1] throws and the catch prints the exception.
						String dataParts[]=decryptedData.split("\\|");
						SecurePrefs.putSecureString("password", dataParts[1], LoginActivity.this);
						if("navigateProfile".equals(navigateTo)){
							startActivity(new Intent(LoginActivity.this, MeActivity.class));
							finish();
						}else{
							startActivity(new Intent(LoginActivity.this, ClaimsMenuActivity.class));
							finish();
						}
					} else {
						System.out.println("***"+jResp.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
