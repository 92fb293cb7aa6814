/*
 * Loads the signed-in user's motor and personal-accident (PA) policies from the server and shows
 * them in two lists, or a no-policy panel when there are none. onCreate builds a request body from
 * the encrypted stored NRIC and the app brand and passes it to PolicyLoader, which sends the
 * request as soon as it is constructed. PolicyLoader.onResult decrypts the reply, turns each array
 * entry into a ListPolicyData, appends it to motorPolicies or paPolicies and binds those lists to
 * the two RecyclerViews. openPolicyDetails reads the same two lists by position. Separately, an
 * idle CountDownTimer is restarted on every resume and user interaction, cancelled on pause, and
 * returns to MainActivity when it runs out.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.google.gson.Gson;
import com.quamelor.Data.ListPolicyData;

import app.base.BaseActivity;
import common.AppUtils;
import app.remote.ApiResponseListener;
import app.remote.LoginApiTask;
import app.remote.ResponseCallback;
import app.velrivio.PolicyListAdapter;
import app.velrivio.PolicyVehicleAdapter;
import app.util.GeoUtils;
import app.util.SecurePrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPolicyActivity extends BaseActivity {
	
	public RecyclerView motorRecyclerView,paRecyclerView;
	public Button addDriverButton;
	public LinearLayout motorLayout,paLayout;
	public RelativeLayout noPolicyLayout;
	/**
	 * Filled only from PolicyLoader.onResult with type "M" entries, in server order;
	 * openPolicyDetails uses this order for its motor positions. paPolicies is the same for type
	 * "P".
	 */
	public List<ListPolicyData> motorPolicies = new ArrayList<ListPolicyData>();
	public List<ListPolicyData> paPolicies = new ArrayList<ListPolicyData>();
	public PolicyVehicleAdapter motorAdapter;
	public PolicyListAdapter paAdapter;
	/**
	 * Null until the first onResume; every reset cancels the current timer and replaces it with a
	 * new one.
	 */
	public CountDownTimer autologout = null ;
	/**
	 * Counts one-second ticks since the timer was last started and goes back to 0 whenever the
	 * timer is cancelled.
	 */
	public int timer_second = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypolicies);

		motorRecyclerView = (RecyclerView)findViewById(R.id.motorrecyclerview);
		paRecyclerView = (RecyclerView)findViewById(R.id.parecyclerview);
		addDriverButton=(Button)findViewById(R.id.butadddriver);
		motorLayout=(LinearLayout)findViewById(R.id.laymotorpolicies);
		paLayout=(LinearLayout)findViewById(R.id.laypapolicies);
		noPolicyLayout =(RelativeLayout)findViewById(R.id.laynopolicy);
		ImageButton backButton = (ImageButton) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyPolicyActivity.this.finish();
			}
		});

		// If building the body fails (for example in encryptNric), the trace is printed and no
		// request is sent, so the screen keeps the visibility set in the layout file.
		try {
			String basepath = getString(R.string.basepath);
			String url = basepath+getString(R.string.url_policydetails);
			JSONObject jsonObject = new JSONObject();
			// The server gets the encrypted form of the NRIC read from SecurePrefs, not the plain
			// value.
			jsonObject.put("userName",AppUtils.encryptNric(SecurePrefs.getSecureString("nricno",MyPolicyActivity.this), this));
			jsonObject.put("brand",getResources().getString(R.string.app_brand));
			// The constructor sends the request itself, so the instance does not need to be kept.
			new PolicyLoader(MyPolicyActivity.this,jsonObject,url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		addDriverButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyPolicyActivity.this,NameDriverActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * pos indexes motorPolicies when ismotor is true and paPolicies otherwise. Both detail
	 * screens receive the item under the same "motorpolicy" extra key.
	 */
	public void openPolicyDetails(Context context, int pos, boolean ismotor){
		ListPolicyData data = null;
		// A pos outside the chosen list throws IndexOutOfBoundsException, which is not caught
		// here.
		if(ismotor){
			data = motorPolicies.get(pos);
			Intent intent = new Intent(context, MotorPoliciesActivity.class);
			intent.putExtra("motorpolicy",data);
			startActivity(intent);
		}else{
			data = paPolicies.get(pos);
			Intent intent = new Intent(context, PAPoliciesActivity.class);
			intent.putExtra("motorpolicy",data);
			startActivity(intent);
		}
	}

	/*
	 * Auto logout
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Cancelling here keeps a background timer from sending the user to MainActivity; onResume
		// then starts a fresh full timeout.
		if (autologout != null) {
			timer_second = 0;
			autologout.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resetDisconnectTimer();
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("onstop");
	}

	/**
	 * @see android.app.Activity#onUserInteraction()
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Each touch or key event restarts the full timeout, so only unbroken inactivity reaches
		// onFinish.
		resetDisconnectTimer();
	}

	public void resetDisconnectTimer(){
		// The old timer must be cancelled before it is replaced, or it would still run to onFinish
		// and log the user out early.
		if (autologout != null) {
			timer_second = 0;
			autologout.cancel();
		}
		// The duration is the R.integer.meidletimeout resource in milliseconds, with one tick per
		// 1000 ms. For example, a value of 60000 would give about 60 ticks before onFinish.
		autologout = new CountDownTimer(getResources().getInteger(R.integer.meidletimeout), 1000) { 
			@Override
			public void onTick(long millisUntilFinished) {
				timer_second++;
			} 
			public void onFinish() { 
				Intent intent=new Intent(MyPolicyActivity.this,MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in
				// the task, and finish() then ends this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} 
		}; 
		autologout.start(); 
	}

	/*
	 * ----------------------------------PolicyLoader-------------------------------------------
	 */
	public class PolicyLoader implements ResponseCallback, ApiResponseListener{
		/**
		 * Context, url and body are kept so retryRequest() can resend exactly the same request.
		 */
		public Context context;
		public String url;
		public JSONObject jsonObject;
		/**
		 * Sending from the constructor means the request starts as soon as the loader exists; the
		 * stored fields serve retries.
		 */
		public PolicyLoader(Context context, JSONObject jsonObject,String url) {
			this.context = context;
			this.url = url;
			this.jsonObject = jsonObject;
			new LoginApiTask(this.context, this,jsonObject,true,url).execute();
		}
		@Override
		public void retryRequest() {
			new LoginApiTask(context, this,jsonObject,true,url).execute();
		}
		@Override
		public void onResult(boolean isSuccess, String output) {			
			// Both arrays start empty, so a failed call, a non-R000 status or a parse error all
			// leave them empty and end in the no-policy branch at the bottom.
			JSONArray motorPolicyDetails = new JSONArray(),paPolicyDetails = new JSONArray();
			try {
				if(isSuccess){
					JSONObject obj = new JSONObject(output);
					Gson converter = new Gson();
					// Only status R000 carries policy data; any other status shows the server's
					// message, and both lists stay empty.
					if(obj.getString("status").equalsIgnoreCase("R000")){
						// The data field is encrypted; its decrypted text must be a JSON object.
						// getJSONArray throws if either key is missing, which skips the list
						// building and jumps to the outer catch.
						String decrypdata = AppUtils.decrypt(obj.getString("data"));
						System.out.println("policy details===");
						JSONObject jsonObject = new JSONObject(decrypdata);
						motorPolicyDetails = jsonObject.getJSONArray("motorpolicyDetails");
						paPolicyDetails = jsonObject.getJSONArray("papolicyDetails");
					}else{
						GeoUtils.showMessage(MyPolicyActivity.this, obj.getString("message"));
					}
				}else{
					// When the failure output equals the auth response code, the oauthexpire url
					// with the stored refresh token appended is passed to TokenRefresher together with this
					// loader. Any other failure text is shown as is.
					if (output.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {						
						String refreshUrl = context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", context);
						new app.remote.TokenRefresher(context,refreshUrl,this);
					} else {
						GeoUtils.showMessage(context, output);
					}
				}
				// An error inside an entry stops the loop, but entries already appended stay in
				// the list, and the visibility check after the outer catch still runs.
				try{
					if(motorPolicyDetails.length() > 0){
						for (int i = 0; i < motorPolicyDetails.length(); i++) {
							ListPolicyData data = new ListPolicyData();
							data.setPolicyType("M");

							// Every field defaults to "-" so a key absent from an entry shows as a
							// dash; for example, an entry without "NCD%" gets ncd "-".
							String makecode="-",inceptionDate="-",expiryDate="-",yearOfMake="-",vehicle="-",brand="-",modelDescription="-",policy="-",ncd="-",policyCoverage="-",sumInsured="-";
							// The server keys contain spaces and symbols and must match exactly,
							// or the field silently keeps its "-" default.
							if(motorPolicyDetails.getJSONObject(i).has("Make Code")){
								makecode=motorPolicyDetails.getJSONObject(i).getString("Make Code");
							}
							if(motorPolicyDetails.getJSONObject(i).has("inceptionDate")){
								inceptionDate=motorPolicyDetails.getJSONObject(i).getString("inceptionDate");
							}
							if(motorPolicyDetails.getJSONObject(i).has("expiryDate")){
								expiryDate=motorPolicyDetails.getJSONObject(i).getString("expiryDate");
							}
							if(motorPolicyDetails.getJSONObject(i).has("Year of Make")){
								yearOfMake=motorPolicyDetails.getJSONObject(i).getString("Year of Make");
							}
							if(motorPolicyDetails.getJSONObject(i).has("vehicle")){
								vehicle=motorPolicyDetails.getJSONObject(i).getString("vehicle");
							}
							if(motorPolicyDetails.getJSONObject(i).has("brand")){
								brand=motorPolicyDetails.getJSONObject(i).getString("brand");
							}
							if(motorPolicyDetails.getJSONObject(i).has("Model Description")){
								modelDescription=motorPolicyDetails.getJSONObject(i).getString("Model Description");
							}
							if(motorPolicyDetails.getJSONObject(i).has("policy")){
								policy=motorPolicyDetails.getJSONObject(i).getString("policy");
							}
							if(motorPolicyDetails.getJSONObject(i).has("NCD%")){
								ncd=motorPolicyDetails.getJSONObject(i).getString("NCD%");
							}
							if(motorPolicyDetails.getJSONObject(i).has("Policy Coverage")){
								policyCoverage=motorPolicyDetails.getJSONObject(i).getString("Policy Coverage");
							}
							if(motorPolicyDetails.getJSONObject(i).has("Sum Insured")){
								sumInsured=motorPolicyDetails.getJSONObject(i).getString("Sum Insured");
							}
							
							data.setMakeCode(makecode);
							data.setInceptionDate(inceptionDate);
							data.setExpiryDate(expiryDate);
							data.setYearofMake(yearOfMake);
							data.setVehicle(vehicle);
							data.setBrand(brand);
							data.setModelDescription(modelDescription);
							data.setPolicy(policy);
							data.setNCD(ncd);
							data.setPolicyCoverage(policyCoverage);
							data.setSumInsured(sumInsured);
							
							// Entries are appended; the list is not cleared here.
							motorPolicies.add(data);
						}
						// The motor section is shown only when the response had at least one motor
						// entry.
						motorLayout.setVisibility(View.VISIBLE);
					}else{
						motorLayout.setVisibility(View.GONE);
					}
					
					if(paPolicyDetails.length() > 0){
						for (int i = 0; i < paPolicyDetails.length(); i++) {
							ListPolicyData data = new ListPolicyData();
							data.setPolicyType("P");
							// The PA "vehicle" value is read into vehicle and stored through
							// setVehicle.
							String vehicle = "-",sumInsured="-",productName="-",inceptionDate="-",expiryDate="-",brand="-",policy = "-";
							// PA entries use a smaller key set than motor entries, so fields such
							// as makecode are never set for type "P" items.
							if(paPolicyDetails.getJSONObject(i).has("vehicle")){
								vehicle=paPolicyDetails.getJSONObject(i).getString("vehicle");
							}
							if(paPolicyDetails.getJSONObject(i).has("Sum Insured")){
								sumInsured=paPolicyDetails.getJSONObject(i).getString("Sum Insured");
							}
							if(paPolicyDetails.getJSONObject(i).has("Product Name")){
								productName=paPolicyDetails.getJSONObject(i).getString("Product Name");
							}
							if(paPolicyDetails.getJSONObject(i).has("inceptionDate")){
								inceptionDate=paPolicyDetails.getJSONObject(i).getString("inceptionDate");
							}
							if(paPolicyDetails.getJSONObject(i).has("expiryDate")){
								expiryDate=paPolicyDetails.getJSONObject(i).getString("expiryDate");
							}
							if(paPolicyDetails.getJSONObject(i).has("brand")){
								brand=paPolicyDetails.getJSONObject(i).getString("brand");
							}
							if(paPolicyDetails.getJSONObject(i).has("policy")){
								policy=paPolicyDetails.getJSONObject(i).getString("policy");
							}
							data.setVehicle(vehicle);
							data.setSumInsured(sumInsured);
							data.setProductName(productName);
							data.setInceptionDate(inceptionDate);
							data.setExpiryDate(expiryDate);
							data.setBrand(brand);
							data.setPolicy(policy);
							paPolicies.add(data);
						}
						paLayout.setVisibility(View.VISIBLE);
					}else{
						paLayout.setVisibility(View.GONE);
					}
					
					// An adapter is created only for a non-empty list; an empty list leaves its
					// RecyclerView without an adapter. The type code passed matches the one stored
					// in each item.
					if(motorPolicies.size() >0){
						motorAdapter = new PolicyVehicleAdapter(getApplicationContext(), motorPolicies, MyPolicyActivity.this,"M");
						LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
						motorRecyclerView.setLayoutManager(llm);
						motorRecyclerView.setItemAnimator(new DefaultItemAnimator());
						motorRecyclerView.setAdapter(motorAdapter);
					}
					
					if(paPolicies.size() >0){
						paAdapter = new PolicyListAdapter(getApplicationContext(), paPolicies, MyPolicyActivity.this,"P");
						LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
						paRecyclerView.setLayoutManager(llm);
						paRecyclerView.setItemAnimator(new DefaultItemAnimator());
						paRecyclerView.setAdapter(paAdapter);
					}
	
				}catch(Exception e){
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs after both try blocks whatever happened. For example, a non-R000 status
			// leaves both arrays empty, so both sections are hidden and the no-policy panel is
			// shown.
			if(motorPolicyDetails.length() == 0 && paPolicyDetails.length() == 0){
				motorLayout.setVisibility(View.GONE);
				paLayout.setVisibility(View.GONE);
				noPolicyLayout.setVisibility(View.VISIBLE);
			}else
				noPolicyLayout.setVisibility(View.GONE);
		}
		

		@Override
		public void onAuthFailed() {
			// Shows only the fixed auth message from resources; no retry or refresh is started
			// here.
			GeoUtils.showMessage(context, getResources().getString(R.string.authresponsemesg));
		}
	}
}
