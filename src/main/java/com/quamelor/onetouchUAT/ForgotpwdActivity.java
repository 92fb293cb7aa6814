/*
 * Lets the user enter a one-time code and a new password, and sends them to a change-password
 * endpoint whose URL is built from string resources. onCreate reads icno, the login password and a
 * success message from the launching intent's extras, stores icno under "nricno" in SecurePrefs,
 * and starts a two-minute timer that keeps the resend link disabled. The password fields and the
 * submit button stay disabled until the code field holds at least six characters. Resend and
 * change requests go through the two inner request classes. Each one passes itself to
 * ApiRequestTask as listener and callback, then acts on onResult. A change that the server answers
 * with R000 or R004 ends in showOkDialog.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amgeneral.amassurance.R;

import org.json.JSONObject;

import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import app.util.GeoUtils;
import app.util.SecurePrefs;
import app.base.BaseActivity;
import dialog.AlertDialogBuilder;
import common.AppUtils;

public class ForgotpwdActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * otp, password and confirmPassword are read again from the edit fields on every submit click.
	 * icno and loginPassword come only from the intent extras and stay null when there are none.
	 */
	public String otp,password,icno,confirmPassword;
	public EditText otpEdit,passwordEdit,confirmPasswordEdit;
	public Button submitButton;
	public TextView resendText;
	public String loginPassword,successMessage;
	
	public static final int DEFAULT_FLAG = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);
		// Without extras, icno, loginPassword and successMessage stay null and nothing is written
		// to SecurePrefs.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null) {
			icno=bundle.getString("icno");
			loginPassword=bundle.getString("password");
			successMessage=bundle.getString("otosuccmsg");

			// Saved under the key that LoginActivity compares an entered number against, so a
			// later login must use this icno.
			SecurePrefs.putSecureString("nricno", icno, ForgotpwdActivity.this);
		}
		otpEdit=(EditText)findViewById(R.id.edtotp);
		passwordEdit=(EditText)findViewById(R.id.edtpassword);
		confirmPasswordEdit=(EditText)findViewById(R.id.edtconpassword);
		submitButton=(Button)findViewById(R.id.butsubmit);
		resendText=(TextView)findViewById(R.id.txtresend);
		ImageButton imgBackToHome = (ImageButton) findViewById(R.id.imgBack);
		imgBackToHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//Cool Down Layout
		startResendTimer();

		// Six or more characters unlock the password fields and the submit button, and deleting
		// back below six locks them again. For example, a five-character code leads to
		// setSubmitEnabled(false).
		otpEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String textvalue=s.toString();
				if(textvalue.length()>=6){
					setSubmitEnabled(true);
				} else {
					setSubmitEnabled(false);
				}
			}
		});
		// Starts locked because the code field is empty at creation; the watcher fires only on
		// later edits.
		setSubmitEnabled(false);
		submitButton.setOnClickListener(this);
		resendText.setOnClickListener(this);
		// Shows the message that LoginActivity passed from the server's R002 reply, when it is
		// non-empty.
		if(successMessage!=null && successMessage.length()!=0){
			GeoUtils.showMessage(this, successMessage);
		}
	}

	/**
	 * Disables and greys the resend link for 120 seconds, ticking once a second; onFinish
	 * re-enables it in blue with the plain label. This runs at creation and again after each
	 * successful resend, and each call starts a new, independent timer.
	 */
	public final void startResendTimer() {
		resendText.setEnabled(false);
		resendText.setTextColor(getResources().getColor(R.color.grey_800));
		new CountDownTimer(120000, 1000) {									//120 Sec
			public void onTick(long millisUntilFinished) {
				// Worked example: 95000 ms left gives 95 s, so minutes is 1 and displaySecond is
				// 35, shown as "01:35".
				long seconds = millisUntilFinished / 1000;
				long minutes = seconds / 60;
				long displaySecond = seconds % 60;
				resendText.setText(getText(R.string.f_resendotp)+" in : "+ String.format("%02d", minutes)+":"+String.format("%02d", displaySecond));
			}
			public void onFinish() {

				resendText.setEnabled(true);
				resendText.setTextColor(getResources().getColor(R.color.blue_800));
				resendText.setText(getText(R.string.f_resendotp));
			}
		}.start();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.txtresend){
			try{
				// Resend sends the same body as LoginActivity.startForgotPassword: the encrypted
				// icno, the brand and the device's ANDROID_ID.
				String url = getString(R.string.basepath)+ getString(R.string.url_forgotpassword);
				JSONObject jBody = new JSONObject();
				jBody.put("userName", AppUtils.encrypt(icno));
				jBody.put("brand", getResources().getString(R.string.app_brand));
				jBody.put("deviceId", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
				// The request object starts its own ApiRequestTask in its constructor, so no
				// reference to it is kept here.
				new ForgotpwdResendRequest(ForgotpwdActivity.this,jBody,url);
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if(view.getId() == R.id.butsubmit){
			// The checks run in order and only the first failure is reported. The minimum length
			// and its message come from SecurePrefs, not from resources.
			int minPasswordLength = SecurePrefs.getIntPref("minpwdlength",ForgotpwdActivity.this);
			String validMessage= SecurePrefs.getRawString("ftpwdstr",ForgotpwdActivity.this);

			otp=otpEdit.getText().toString();
			password=passwordEdit.getText().toString();
			confirmPassword=confirmPasswordEdit.getText().toString();
			if(otp.length()==0){
				GeoUtils.showMessage(ForgotpwdActivity.this, "Please enter OTP");
			}else if(password.length()==0){
				GeoUtils.showMessage(ForgotpwdActivity.this, "Please enter password");
			}
			else if(password.length()<minPasswordLength) {
				GeoUtils.showMessage(ForgotpwdActivity.this,validMessage);
			}
			else if(!GeoUtils.isStrongPassword(password)){
				GeoUtils.showMessage(ForgotpwdActivity.this, "Please enter Valid password");
			}
			else if(confirmPassword.length()==0){
				GeoUtils.showMessage(ForgotpwdActivity.this, "Please enter Confirm password");
			}
			else if(!password.equals(confirmPassword)){
				GeoUtils.showMessage(ForgotpwdActivity.this, "Password mismatch");
			}
			else{
				try{
					String url = getString(R.string.basepath)+ getString(R.string.url_changepassword);
					JSONObject jBody = new JSONObject();
					// Unlike the resend body, ic is sent unencrypted, and "password" carries the
					// login password from the intent while newPassword carries the typed one.
					jBody.put("ic", icno);
					jBody.put("password", loginPassword);
					jBody.put("newPassword", password);
					jBody.put("otp", otp);
					new ForgotpwdChangePasswordRequest(ForgotpwdActivity.this,jBody,url);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Keeps body and url so that retryRequest can start an identical ApiRequestTask. Its fourth
	 * argument is true here and false in the change-password request.
	 */
	public class ForgotpwdResendRequest implements ResponseCallback,ApiResponseListener{

		public Context context;
		public JSONObject body;
		public String url;
		public ForgotpwdResendRequest(Context context,JSONObject body,String url) {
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
					// Only R002 restarts the cooldown timer. Every other status just shows the
					// server message, so the link stays enabled.
					if(jResp.getString("status").equalsIgnoreCase("R002")) {
						startResendTimer();
						GeoUtils.showMessage(ForgotpwdActivity.this, jResp.getString("message"));
					}else{
						GeoUtils.showMessage(ForgotpwdActivity.this, jResp.getString("message"));
					}
				} else {
					// A response equal to the authresponsecode resource starts TokenRefresher,
					// with the stored refresh token appended to the oauthexpire URL and this
					// object passed as its callback.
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
	 * Built the same way as the resend request, but with false as ApiRequestTask's fourth
	 * argument.
	 */
	public class ForgotpwdChangePasswordRequest implements ResponseCallback,ApiResponseListener{

		public Context context;
		public JSONObject body;
		public String url;
		public ForgotpwdChangePasswordRequest(Context context,JSONObject body,String url) {
			this.context = context;
			this.url = url;
			this.body = body;
			new ApiRequestTask(context, this, body,false, url).execute();
		}

		@Override
		public void retryRequest() {
			new ApiRequestTask(context, this, body,false, url).execute();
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
					// R000 and R004 both end in the OK dialog. Any other status shows the server
					// message and leaves the form as it is.
					if(jResp.getString("status").equalsIgnoreCase("R000")) {
						showOkDialog(ForgotpwdActivity.this, ForgotpwdActivity.this, jResp.getString("message"));
					}else if(jResp.getString("status").equalsIgnoreCase("R004")){
                        showOkDialog(ForgotpwdActivity.this, ForgotpwdActivity.this, jResp.getString("message"));
                    }else{
						GeoUtils.showMessage(ForgotpwdActivity.this, jResp.getString("message"));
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
	 * Enables or disables the password fields together with the button, so a new password cannot
	 * be typed before a six-character code is entered; the background drawable is swapped to
	 * match.
	 */
	public final void setSubmitEnabled(boolean isenabled){
		submitButton.setEnabled(isenabled);
		passwordEdit.setEnabled(isenabled);
		confirmPasswordEdit.setEnabled(isenabled);
		if(isenabled){
			submitButton.setBackground(getDrawable(R.drawable.loginbutbg));
		}else{
			submitButton.setBackground(getDrawable(R.drawable.loginbut_disablebg));
		}
	}
	/**
	 * Back cannot dismiss this dialog, but cancelOnTouchOutside is true, unlike the login screen's
	 * dialog. ForgotpwdFinishListener is attached to the OK button.
	 */
	public static void showOkDialog(final ForgotpwdActivity activity,Context context, String message) {
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.title = context.getString(R.string.message);
		builder.message = message;
		builder.cancelable = false;
		builder.canceledOnTouchOutside = true;
		String okText = context.getString(R.string.ok);
		builder.positiveListener = new ForgotpwdFinishListener(activity);
		builder.positiveText = okText;
		builder.build().show();
	}
}
