/*
 * Lists stored notifications from the notify_details table, newest first, and zeroes the unread
 * count when the screen opens. A left swipe on a row triggers that row's delete button, so swiping
 * and tapping delete behave the same. Both the on-screen back button and the system back go
 * explicitly to MainActivity. On every resume, if the stored isRegisterUser flag is not "true",
 * the app clears notifications, preferences and both databases and sends the user to
 * SignupActivity.
 */
package com.quamelor.onetouchUAT;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.NotificationData;

import app.base.BaseActivity;
import app.velrivio.NotificationAdapter;
import app.util.DriveConfig;
import app.util.ElevationTouchCallback;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import app.util.TripDatabaseHelper;

import java.util.ArrayList;

public class NotificationActivity extends BaseActivity implements ElevationTouchCallback.SwipeListener {
	public RecyclerView notificationRecyclerView;
	public NotificationAdapter notificationAdapter;
	public ArrayList<NotificationData> notifications = new ArrayList<NotificationData>();
	public LinearLayout notificationLayout;
	public RelativeLayout nodatalayout;
	
	@Override
	public void onBackPressed() {
		// System back starts MainActivity and finishes this screen, in the same way as the back
		// button below.
		StackUtils.onBack();
		Intent intent=new Intent(getApplicationContext(),MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		// Both the in-memory count and the stored NOTIFY_COUNT are zeroed, so the count is reset
		// in memory and in stored preferences.
		DriveConfig.notificationCount = 0; 
		SecurePrefs.putInt("NOTIFY_COUNT", 0, this); 

		ArrayList<NotificationData> notificationData = new ArrayList<NotificationData>();		
		SQLiteOpenHelper triphelper = new TripDatabaseHelper(NotificationActivity.this);
		SQLiteDatabase sdb = triphelper.getReadableDatabase();
		// With SELECT *, getString positions 0 to 5 depend on the table's column order, which must
		// be notifyid, title, message, type, datetime, imageurl.
		Cursor cur = sdb.rawQuery("SELECT * from notify_details ORDER BY notify_time DESC", null);
		// moveToFirst returns false on an empty table, so the loop is skipped and the list stays
		// empty.
		if(cur.moveToFirst()){
			do{
				NotificationData data = new NotificationData();
				data.setNotifyid(cur.getString(0));
				data.setTitle(cur.getString(1));
				data.setMessage(cur.getString(2));
				data.setType(cur.getString(3));
				data.setDatetime(cur.getString(4));
				data.setImageurl(cur.getString(5));
				notificationData.add(data);		
			}while(cur.moveToNext());		
		}
		sdb.close();
		cur.close();
		notifications = notificationData;
		notificationRecyclerView = (RecyclerView)findViewById(R.id.inboxrecyclerview);
		nodatalayout = (RelativeLayout)findViewById(R.id.laynodata);
		notificationLayout = (LinearLayout)findViewById(R.id.laynotification);
		ImageButton backButton = (ImageButton) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),MainActivity.class);
				startActivity(intent);
				NotificationActivity.this.finish();
			}
		});
		 
		// With no rows, no adapter is set and only the no-data layout is made visible.
		if(notifications.size()>0){
			notificationAdapter = new NotificationAdapter(getApplicationContext(), notifications, NotificationActivity.this);
			LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
			notificationRecyclerView.setLayoutManager(llm);
			notificationRecyclerView.setItemAnimator(new DefaultItemAnimator());
			notificationRecyclerView.setAdapter(notificationAdapter);
			notificationLayout.setVisibility(View.VISIBLE);
		}else{
			nodatalayout.setVisibility(View.VISIBLE);
		}

		// Attach the swipe helper to the list
		ElevationTouchCallback swipeCallback=new ElevationTouchCallback(0,ItemTouchHelper.LEFT,NotificationActivity.this); 
		ItemTouchHelper touchHelper=new ItemTouchHelper(swipeCallback);
		touchHelper.attachToRecyclerView(notificationRecyclerView);
	}

	/**
	 * A row swiped away is deleted the same way as with its delete button.
	 */
	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
		((NotificationAdapter.NotificationViewHolder) viewHolder).deleteButton.performClick();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		String registerstr = SecurePrefs.getSecureString("isRegisterUser", getApplicationContext());
		// Any value other than exactly "true" counts as not registered.
		if(!registerstr.equals("true")){
			NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Notifications, preferences, trip tables and profiles are cleared before
			// SignupActivity starts, and finishAffinity also closes the activities below this one
			// in the task.
			notificationmanager.cancelAll();
			SecurePrefs.clearPrefs(NotificationActivity.this);
			new TripDatabaseHelper(NotificationActivity.this).clearAllTables();
			new ProfileDatabaseHelper(NotificationActivity.this).clearProfiles();
			Intent intent = new Intent(NotificationActivity.this, SignupActivity.class);
			startActivity(intent);
			finish();
			finishAffinity();
		}
	}

}
