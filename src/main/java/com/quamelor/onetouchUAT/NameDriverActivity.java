/*
 * Shows the shared list of named drivers in a RecyclerView, and ends the screen when the close
 * button is pressed. onCreate adds one blank NameDriverData when the shared list is empty, so
 * there is always a row to show. DeleteDriverCallback sends its request from its constructor and,
 * depending on the returned status code, removes the entry at its stored position or appends a
 * blank entry. Every change is followed by notifyDataSetChanged on the single adapter.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.NameDriverData;

import app.base.BaseActivity;
import app.remote.ApiRequestTask;
import app.remote.ResponseCallback;
import app.velrivio.NameDriverAdapter;
import app.util.DriveConfig;
import app.util.GeoUtils;

import org.json.JSONObject;

/**
 * Shows and edits DriveConfig.nameDriverList, a shared list that outlives this screen and is changed
 * in place.
 */
public class NameDriverActivity extends BaseActivity {
	public RecyclerView driverRecyclerView;
	public NameDriverAdapter driverAdapter;
	public Button closeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_namedriver);
		driverRecyclerView = (RecyclerView)findViewById(R.id.namedriverview);
		closeButton=(Button)findViewById(R.id.butclose);			

		// The blank entry is added to the shared list itself, so it remains there after this
		// screen closes.
		if(DriveConfig.nameDriverList.size() == 0){
			NameDriverData data = new NameDriverData();
			DriveConfig.nameDriverList.add(data);		
		}
		// The adapter gets the same list object that DeleteDriverCallback changes, so
		// notifyDataSetChanged is enough to show its edits.
		driverAdapter = new NameDriverAdapter(getApplicationContext(), DriveConfig.nameDriverList, NameDriverActivity.this);
		LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
		driverRecyclerView.setLayoutManager(llm);
		driverRecyclerView.setItemAnimator(new DefaultItemAnimator());
		driverRecyclerView.setAdapter(driverAdapter);

		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	public class DeleteDriverCallback implements ResponseCallback{	
		/**
		 * Index into DriveConfig.nameDriverList, captured when the request is made and used only
		 * when the reply arrives.
		 */
		public int position;
		public DeleteDriverCallback(Context context, JSONObject jsonObject, String url, boolean isGetRequest, int position){
			this.position = position;
			new ApiRequestTask(context, this, jsonObject, false, url).execute();
		}
		@Override
		public void onResult(boolean isSuccess, String output) {
			try {
				if(isSuccess){
					JSONObject obj = new JSONObject(output);
					// R000 and E005 both remove the entry at position, so later entries move up by
					// one; with three entries and position 1, the old index 2 becomes index 1.
					// R003 or R001 instead appends a blank entry.
					if(obj.getString("status").equalsIgnoreCase("R000")){
						DriveConfig.nameDriverList.remove(position);
						driverAdapter.notifyDataSetChanged();
					}else if(obj.getString("status").equalsIgnoreCase("R003") || obj.getString("status").equalsIgnoreCase("R001")){
						NameDriverData data = new NameDriverData();
						DriveConfig.nameDriverList.add(data);
						driverAdapter.notifyDataSetChanged();
					}else if(obj.getString("status").equalsIgnoreCase("E005")){
						DriveConfig.nameDriverList.remove(position);
						driverAdapter.notifyDataSetChanged();
					}else{
						GeoUtils.showMessage(NameDriverActivity.this, obj.getString("message"));
					}
				}else{
					GeoUtils.showMessage(NameDriverActivity.this, output);
				}
			} catch (Exception e) {
				// Bad JSON or a position that is no longer in the list ends up here and is only
				// printed.
				e.printStackTrace();
			}
		}
	}
}
