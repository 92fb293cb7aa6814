/*
 * Records the current trip's path and average speed into the SQLite table off_location. Every GPS
 * fix reaching locationListener is appended to locationHistory, and each fix with a positive speed
 * adds a km/h sample to speeds. Each such moving fix then inserts or updates the row for the trip
 * id stored in SecurePrefs, writing the whole history and the recomputed average. onStartCommand
 * restarts a static Timer that sends a message to handler every 2 seconds. It returns
 * START_STICKY, so the system recreates the service after a kill.
 */
package com.quamelor.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util.DriveConfig;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;

public class MyLocationService extends Service{
  
	/**
	 * Created in onCreate; a database is opened and closed again for each saved fix.
	 */
	public ProfileDatabaseHelper databaseHelper;
	
	/**
	 * Mean of all positive speed samples in km/h; stays 0 until the first moving fix.
	 */
	public float averageSpeed = 0;
	/**
	 * Static, so a later start can cancel the timer left running by an earlier one.
	 */
	public static Timer locationTimer;
	public DriveConfig tracker = new DriveConfig();
	
  /**
   * Holds only samples above 0 and is never trimmed, so the average covers the whole life of the
   * service.
   */
  public List<Integer> speeds = new ArrayList<Integer>() ;
	 public LocationManager locationManager = null; 
  /**
   * Grows by one "lat,lon|" entry per fix, including stationary fixes, and is written out whole on
   * each save.
   */
  public String locationHistory = "";

  @Override
  public void onCreate() {
    Log.e("MyLocationService", "onCreate");
    
    databaseHelper = new ProfileDatabaseHelper(MyLocationService.this);
    
    Log.e("MyLocationService", "initializeLocationManager - LOCATION_INTERVAL: 0 LOCATION_DISTANCE: 0.0");
    if (locationManager == null) {
      locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
      Criteria criteria = new Criteria();
      criteria.setAccuracy(Criteria.ACCURACY_FINE);
      criteria.setSpeedRequired(true);
      criteria.setAltitudeRequired(false);
      criteria.setBearingRequired(false);
      criteria.setCostAllowed(false);
      
      String bestProvider = locationManager.getBestProvider(criteria, true);
    }
    // Without location permission the SecurityException is printed, and the service keeps running
    // with no updates.
    try {
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locationListener);
    } catch (java.lang.SecurityException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  public LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      double currentLatitude = location.getLatitude();
      double currentLongitude = location.getLongitude();
      // For example, a fix at 12.5, 77.6 appends "12.5,77.6|".
      locationHistory += currentLatitude + "," + currentLongitude + "|";
      
      // Converts metres per second to km/h and truncates: 4.9 m/s gives 17.64, stored as 17, while
      // 0.2 m/s gives 0 and is not sampled.
      int speed = (int) ((location.getSpeed() * 3600) / 1000);
      if (speed > 0) {
      	speeds.add(speed);
      }
      if(speeds.size()>0 ){
      	float sum = 0;
      	for (Integer sample : speeds) {
          sum += sample;
      	}
      	// Float division, so samples of 17 and 20 give 18.5.
      	averageSpeed = sum / speeds.size();
      }
      // The database is written only for moving fixes, and stationary fixes reach storage only
      // through a later save.
      if(speed > 0 ){
      	// Store the trip's path and average speed, adding the row on the first fix
      	String tripId = SecurePrefs.getSecureString("trip_id", MyLocationService.this);
      	String[] tripArgs = {String.valueOf(tripId)};
      	String query = "select * from off_location where trip_id=?";
      	SQLiteDatabase db = databaseHelper.getReadableDatabase();
      	
      	Cursor cursor = db.rawQuery(query, tripArgs);
      	if (cursor != null) {
      		// Inserts a row when the trip has none, and otherwise updates the existing row in
      		// place.
      		if(cursor.getCount()==0){
      			SQLiteDatabase writableDb = databaseHelper.getWritableDatabase();
      			ContentValues values = new ContentValues();
      			values.put("trip_id", tripId);
      			values.put("locations", locationHistory);
      			// distance is always written as an empty string.
      			values.put("distance", "");
      			values.put("avgspeed", averageSpeed);
      			writableDb.insert("off_location", null, values);
      			writableDb.close();
      		}else{
      			SQLiteDatabase writableDb = databaseHelper.getWritableDatabase();
      			ContentValues values = new ContentValues();
      			values.put("trip_id", tripId);
      			values.put("locations", locationHistory);
      			values.put("distance", "");
      			values.put("avgspeed", averageSpeed);
      			writableDb.update("off_location", values, "trip_id = ?", tripArgs);
      			writableDb.close();
      		}
      		// The cursor and both database handles are closed inside this branch, before the next
      		// fix opens new ones.
      		cursor.close();	
      		db.close();
      	}
      }
    }

    @Override
    public void onProviderDisabled(String provider) {
    	System.out.println("location update===============");
    }

    @Override
    public void onProviderEnabled(String provider) {
    	System.out.println("location update===============");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    	System.out.println("location update===============");
    }
    
 };

  public class PollTask extends TimerTask {

    @Override
    public void run() {
      // Runs on the Timer's background thread and passes each tick to handler as message 0.
      handler.sendEmptyMessage(0);
    }
  }
  
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // Cancelling first stops repeated start commands from stacking several 2-second timers.
    if (locationTimer != null) locationTimer.cancel();
    locationTimer = new Timer();
    // Starts with no delay and repeats every 2000 ms at a fixed rate.
    locationTimer.scheduleAtFixedRate(new PollTask(), 0, 2000);
    super.onStartCommand(intent, flags, startId);
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    Log.e("MyLocationService", "onDestroy");
    super.onDestroy();
    // Stops the ticks and the GPS updates so that neither reaches the service after it is
    // destroyed.
    locationTimer.cancel();
    locationManager.removeUpdates(locationListener);
  }

  // Receives the timer's ticks; they are not acted on
  public final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message message) {
    }
  };
  
}
