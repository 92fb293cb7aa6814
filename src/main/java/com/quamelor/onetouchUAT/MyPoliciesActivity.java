/*
 * Keeps the user's policies in the policy_details table and a profile holding the policy number
 * and registration number typed into two fields. onCreate loads every row into the policies list,
 * which the PolicyDetailsAdapter displays, and sizes the ListView to fit its rows. The Add button
 * appends a new entry whose id is the last row's id plus one, writes it at once, and refreshes the
 * list. onPause saves the profile and inserts or updates every listed policy. onResume reloads the
 * profile into the fields, while the text watcher copies later edits back into it.
 */
package com.quamelor.onetouchUAT;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.base.BaseActivity;
import app.velrivio.PolicyDetailsAdapter;
import app.util.ProfileDatabaseHelper;
import com.amgeneral.amassurance.R;
import com.quamelor.Data.PolicyData;
import com.quamelor.Data.ProfileData;

import java.util.ArrayList;

/**
 * Lets the user enter policy details (Policy Number and Vehicle Registration Number)
 * and keeps them in the local database.
 */
public class MyPoliciesActivity extends BaseActivity implements TextWatcher {

	public EditText policyNoEdit;
	public EditText regNoEdit;
	public Button addPolicyButton;
	public ListView policyListView;
	/**
	 * The adapter is built on this exact list object, so later additions reach the screen through
	 * notifyDataSetChanged.
	 */
	public ArrayList<PolicyData> policies = new ArrayList<PolicyData>();
	public PolicyDetailsAdapter policyAdapter;
	public ProfileDatabaseHelper policyDatabase; //The database connection
	/**
	 * Filled by afterTextChanged while the user types, and replaced by the stored profile in
	 * onResume.
	 */
	public ProfileData profile = new ProfileData();
	public ImageButton backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//Initializing
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_policies);

		policyDatabase = new ProfileDatabaseHelper(getApplicationContext());

		
		addPolicyButton = (Button) findViewById(R.id.butaddpolicy);
		policyListView = (ListView) findViewById(R.id.listpolicy);
		policyNoEdit = (EditText) findViewById(R.id.edtpolicyno);
		regNoEdit = (EditText) findViewById(R.id.edtpolicyregno);
		backButton=(ImageButton)findViewById(R.id.imgBack);

		//Get the existing data from database
		ArrayList<PolicyData> storedPolicies = new ArrayList<PolicyData>();
		SQLiteDatabase readDb = policyDatabase.getReadableDatabase();
		// Columns are read by position (1 as id, 2 as number, 3 as registration number), so this
		// order must match the table's column order.
		Cursor policyCursor = readDb.rawQuery("select * from policy_details", null);
		if (policyCursor.moveToFirst()) {
			do {
				PolicyData stored = new PolicyData();
				stored.setPolicyid(policyCursor.getString(1));
				stored.setPolicyno(policyCursor.getString(2));
				stored.setPolicyregno(policyCursor.getString(3));
				storedPolicies.add(stored);
			} while (policyCursor.moveToNext());
		}
		policyCursor.close();
		readDb.close();
		// Swapping in the loaded list before the adapter is created means the adapter and the save
		// loop in onPause share one list.
		policies = storedPolicies;
		
		policyAdapter = new PolicyDetailsAdapter(policies, MyPoliciesActivity.this);
		policyListView.setAdapter(policyAdapter);


		//Update the list view in case of existing data
		fitListToContent(policyListView);

		addPolicyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Add new policy details from the Add button click
				PolicyData policy = new PolicyData();
				String newId = "";
				SQLiteDatabase db = policyDatabase.getReadableDatabase();
				Cursor cursor = db.rawQuery("select * from policy_details", null);
				int lastId = 0;
				// An empty table leaves lastId at 0, so the first id is "1"; if the last returned
				// row has 4 in column 0, the new id is "5".
				if (cursor.moveToLast()) {
					lastId = cursor.getInt(0);
				}
				db.close();
				cursor.close();
				newId +=  ++lastId;
				policy.setPolicyid(newId);
				// The new entry carries only an id, so its number and registration number are
				// stored as null.
				policies.add(policy);

				// insert the policy, or update it when its id already exists
				String query = "select * from policy_details where policy_id=" + policy.getPolicyid();
				SQLiteDatabase policyDb = policyDatabase.getReadableDatabase();
				Cursor existing = policyDb.rawQuery(query, null);
				if (existing != null) {
					// No row with this id means insert; otherwise the row with that id is
					// overwritten.
					if (existing.getCount() == 0) {
						SQLiteDatabase writeDb = policyDatabase.getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put("policy_id", policy.getPolicyid());
						values.put("policy_no", policy.getPolicyno());
						values.put("policy_regno", policy.getPolicyregno());
						writeDb.insert("policy_details", null, values);
					} else {
						SQLiteDatabase writeDb = policyDatabase.getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put("policy_id", policy.getPolicyid());
						values.put("policy_no", policy.getPolicyno());
						values.put("policy_regno", policy.getPolicyregno());
						writeDb.update("policy_details", values, "policy_id = " + policy.getPolicyid(), null);
						writeDb.close();
					}
					existing.close();
					policyDb.close();
				}

				// The row count changed, so the adapter is notified and the list height is
				// measured again.
				policyAdapter.notifyDataSetChanged();
				fitListToContent(policyListView);
			}
		});

		//Back Button
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		policyNoEdit.addTextChangedListener(this);
		regNoEdit.addTextChangedListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, so rows already in the table go through the update branch again,
		// and only entries new to the table are inserted.
		policyDatabase.saveProfile(profile);
		// insert each policy, or update it when its id already exists
		for (PolicyData policy : policies) {
			String query = "select * from policy_details where policy_id=" + policy.getPolicyid();
			SQLiteDatabase readDb = policyDatabase.getReadableDatabase();
			Cursor cursor = readDb.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					SQLiteDatabase writeDb = policyDatabase.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("policy_id", policy.getPolicyid());
					values.put("policy_no", policy.getPolicyno());
					values.put("policy_regno", policy.getPolicyregno());
					writeDb.insert("policy_details", null, values);
				} else {
					SQLiteDatabase writeDb = policyDatabase.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("policy_id", policy.getPolicyid());
					values.put("policy_no", policy.getPolicyno());
					values.put("policy_regno", policy.getPolicyregno());
					writeDb.update("policy_details", values, "policy_id = " + policy.getPolicyid(), null);
					writeDb.close();
				}
				cursor.close();
				readDb.close();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home button closes the screen like the back button.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}




	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Gives the ListView a fixed height equal to the sum of its rows' natural heights plus one
	 * divider between each pair of rows, so all rows show without the list scrolling. For example,
	 * 3 rows of 100 px with 2 px dividers give 304. With no rows the height is minus one divider
	 * and the Add button's visibility is left unchanged. Otherwise the last loop pass decides the
	 * button: it is hidden only when there are exactly 9 rows.
	 */
	public void fitListToContent(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;

		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// Measure specs of 0 mean UNSPECIFIED, so each row reports its natural height rather
			// than one fitted to the list.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();

			if (i == 8)
				addPolicyButton.setVisibility(View.GONE);
			else
				addPolicyButton.setVisibility(View.VISIBLE);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Add the dividers to the summed item heights
		int dividerHeight = listView.getDividerHeight();
		params.height = totalHeight + dividerHeight * (adapter.getCount() - 1);

		listView.setLayoutParams(params);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Tells the two fields apart by comparing the changed Editable's hashCode with each
		// field's current text hashCode. The policy-number field is checked first, so equal hashes
		// send the change there.
		if (s.hashCode() == policyNoEdit.getText().hashCode()){
			profile.setProfilePolicyno(s.toString());
		}else if (s.hashCode() == regNoEdit.getText().hashCode())
			profile.setProfilePolicyregno(s.toString());
		
	}

	@Override
	public void onResume() {
		super.onResume();
		//Get the stored result
		profile = policyDatabase.loadProfile();
		policyNoEdit.setText(profile.getProfilePolicyno());
		regNoEdit.setText(profile.getProfilePolicyregno());
	}

}
