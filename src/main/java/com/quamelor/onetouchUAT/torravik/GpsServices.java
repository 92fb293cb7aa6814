/*
 * Foreground location service that turns GPS fixes into trip distance, speed readings and event
 * counts, and pushes them into shared state and the drive screen. onCreate resets the shared
 * DriveConfig counters, starts the idle timer, subscribes to GPS updates and posts the foreground
 * notification. Each onLocationChanged then adds distance to the TripState, classifies speed
 * changes as rapid acceleration or hard braking, and refreshes the speed and distance views. The
 * static durationUpdater separately rewrites the elapsed-time text once a second from startTime.
 * DriveConfig.currentTrip and its listener must be set before the service starts.
 */
package com.quamelor.onetouchUAT.torravik;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.amgeneral.amassurance.R;
import com.quamelor.onetouchUAT.App;
import com.quamelor.onetouchUAT.MainActivity;

import app.torravik.listeners.GpsTimer;
import app.util.DriveConfig;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class GpsServices extends Service implements LocationListener {

    public static int startCount;
    /**
     * Base for the elapsed time, compared against SystemClock.uptimeMillis, so it must be set from
     * that same clock before durationUpdater is posted.
     */
    public static long startTime;
    public static Handler timerHandler = new Handler();
    // Refreshes the elapsed trip time shown on the drive screen
    public static Runnable durationUpdater = new Runnable() {
        @Override
        public void run() {
            long elapsedMillis = SystemClock.uptimeMillis() - startTime;
            int seconds = (int) (elapsedMillis / 1000L);
            int minutes = seconds / 60;
            // For example, 125,300 ms gives seconds 125, minutes 2 and secondsPart 5.
            int secondsPart = seconds % 60;
            TimeUnit unit = TimeUnit.MILLISECONDS;
            // Hours are taken modulo 24 by subtracting whole days. For example, 90,061,000 ms is
            // 25 hours; minus 24 for one day it gives "01:01:01".
            DriveConfig.runningTimeText = String.format("%02d", unit.toHours(elapsedMillis) - TimeUnit.DAYS.toHours(unit.toDays(elapsedMillis)))
                    + ":" + String.format("%02d", minutes % 60) + ":"
                    + String.format("%02d", secondsPart);
            // Re-posts itself before touching the view, so the one-second loop keeps going until
            // the runnable is removed from timerHandler. The static runningTimerView must exist on
            // every tick.
            timerHandler.postDelayed(this, 1000L);
            TorraVikActivity.runningTimerView.setText(DriveConfig.runningTimeText);
        }
    };

    /**
     * Instance handler whose pending messages are all cleared whenever a moving fix arrives.
     */
    public final Handler handler = new Handler();
    public TorraVikActivity activity;
    public LocationManager locationManager;

    public CountDownTimer idleTimer;
    public TripState tripState;
    public int stillCount = 0;
    /**
     * Holds the anchor point that distances are measured from; only its coordinates are set, from
     * lastLatitude and lastLongitude.
     */
    public Location lastLocation = new Location("last");
    public double longitude = 0, latitude = 0;
    public double lastLongitude = 0, lastLatitude = 0;
    /**
     * Whole km/h of the previous fix, used to detect speed jumps between consecutive fixes.
     */
    public int lastSpeed = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Casts the current trip's listener, so DriveConfig.currentTrip must exist with a
        // TorraVikListener before the service is created, or this throws.
        activity = ((TorraVikActivity.TorraVikListener) DriveConfig.currentTrip.listener).getActivity();
        tripState = DriveConfig.currentTrip;
        // These counters and event lists are static and shared, so they are cleared here to start
        // each trip from zero.
        DriveConfig.hardBrakeCount = 0;
        DriveConfig.rapidAccelCount = 0;
        DriveConfig.idleSeconds = 0;
        DriveConfig.hardBrakeEvents.clear();
        DriveConfig.rapidAccelEvents.clear();
        DriveConfig.runningTimeText = "";

        // Started before the permission check, so the idle timer runs even when location updates
        // are never requested.
        idleTimer = new GpsTimer(this, 1800000L, 1000L);
        idleTimer.start();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without fine location permission the method returns here: no GPS updates are
            // requested and startForeground is never called.
            return;
        }
        // A zero minimum time and zero minimum distance request every GPS fix, and each fix
        // arrives in onLocationChanged.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, 0, this);

        String CHANNEL_ID = "com.amgeneral.amassurance_geo_tracking";
        // Notification channels exist only from Android O; on older versions the builder ignores
        // the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Location tracking notifications",
                    NotificationManager.IMPORTANCE_HIGH
            );

            getBaseContext().getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Intent notifIntent = new Intent(this, MainActivity.class);
        // Tapping the notification starts MainActivity in a fresh task, clearing any existing one.
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getBaseContext(), CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.appicon);
        builder.setContentTitle(getString(R.string.notification_title));
        builder.setContentText(getString(R.string.notification_content));
        builder.setOnlyAlertOnce(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_IMMUTABLE));
        startForeground(1452, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the idle timer and clears tracking, so any later fix adds no distance. It then
        // cancels every notification this app posted and unsubscribes from GPS.
        idleTimer.cancel();
        DriveConfig.currentTrip.tracking = false;
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);
        notificationHelper.cancelAll();
        locationManager.removeUpdates(this);

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        // Stops the service when the user removes the app's task, which leads to onDestroy.
        super.onTaskRemoved(rootIntent);
        //stop service
        this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A mock fix skips all tracking and display work and only posts the sticky event "3" to
        // EventBus.
        if (location.isFromMockProvider()) {
            // mock location detected
            EventBus.getDefault().postSticky("3");
        } else {
            DriveConfig.isSpeaking = false;
            String speedUnit = "km/h";
            double speed;
            double distance = 0;
            if (tripState.tracking) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // On the first tracked fix the anchor is set to the fix itself, so the measured
                // distance is 0 rather than a jump from 0,0.
                if (tripState.firstFix) {
                    lastLatitude = latitude;
                    lastLongitude = longitude;
                    tripState.firstFix = false;
                }
                lastLocation.setLatitude(lastLatitude);
                lastLocation.setLongitude(lastLongitude);

                // A zero latitude on either point is treated as no position, which leaves distance
                // at 0.
                if ((lastLatitude != 0) && (latitude != 0)) {
                    distance = lastLocation.distanceTo(location);
                }
                // Distance is counted only once it exceeds the fix's accuracy radius, and only
                // then does the anchor move, so small steps add up. For example, with 10 m
                // accuracy and fixes 4 m apart, the third fix is 12 m from the anchor and 12 m is
                // added.
                if ((location.getAccuracy() < distance)) {
                    System.out.println("distance===" + distance);
                    tripState.totalDistance += distance;
                    lastLatitude = latitude;
                    lastLongitude = longitude;
                }
                if (location.hasSpeed()) {
                    // getSpeed is in metres per second, and multiplying by 3.6 gives km/h, so 15
                    // m/s is 54 km/h.
                    speed = location.getSpeed() * 3.6;
                    int speedInt = (int) speed;
                    // A speed of 3 km/h or less counts as standing still: no sample is kept and
                    // the display shows 0.
                    if (speed > 3) {
                        DriveConfig.speedSamples.add(speed);
                        if (!(App.isInBackground)) {
                            try {
                                if (location.hasSpeed()) {
                                    // Converts m/s with 2.23693629 when the miles_per_hour
                                    // preference is on, and with 3.6 otherwise.
                                    double currentSpeed = location.getSpeed() * (activity.prefs.getBoolean("miles_per_hour", false) ? 2.23693629 : 3.6);
                                    SpannableString speedSpan = new SpannableString(String.format(Locale.ENGLISH,
                                            "%.0f %s", currentSpeed, "km/h"));
                                    // shrink the "km/h" suffix
                                    speedSpan.setSpan(new RelativeSizeSpan(0.25F), speedSpan.length() - 4 - 1,
                                            speedSpan.length(), 0);
                                    if (!activity.isStopped) {
                                        // Keeps the text before the first "k": for example, 54.2
                                        // formats as "54 km/h" and "54 " is shown.
                                        String speedValue = String.valueOf(speedSpan)
                                                .substring(0, String.valueOf(speedSpan).toLowerCase().indexOf("k"));
                                        TorraVikActivity.currentSpeedView.setText(speedValue);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        TorraVikActivity.currentSpeedView.setText("0");
                    }
                    // lastSpeed stays 0 until the first fix, so the first fix is never compared.
                    if (lastSpeed != 0) {
                        // diff is positive for a slowdown and negative for a speed-up. For
                        // example, 50 then 30 gives 20, which is a hard brake when
                        // R.integer.hardbreak_value is 20 or less, and it is recorded as "50-30".
                        int diff = lastSpeed - speedInt;
                        if ((diff) != 0) {
                            if (lastSpeed < speedInt) {
                                // A speed-up compares the size of the rise with
                                // R.integer.rapid_acceleration_value, so 30 then 55 counts when
                                // that value is 25 or less.
                                if (Math.abs(diff) >= getResources().getInteger(R.integer.rapid_acceleration_value)) {
                                    DriveConfig.rapidAccelCount++;
                                    DriveConfig.rapidAccelEvents.add(lastSpeed + "-" + speedInt);
                                }

                            } else {
                                if (diff >= getResources().getInteger(R.integer.hardbreak_value)) {
                                    DriveConfig.hardBrakeCount++;
                                    DriveConfig.hardBrakeEvents.add(lastSpeed + "-" + speedInt);
                                }
                            }
                        }
                    }
                    // A moving fix cancels the idle timer and clears the pending handler messages
                    // and stillCount.
                    if (speed > 3) {
                        lastSpeed = speedInt;
                        handler.removeCallbacksAndMessages(null);
                        stillCount = 0;
                        if (idleTimer != null) {
                            idleTimer.cancel();
                        }
                    } else {
                        // Each still fix restarts the idle timer from its full duration, so it
                        // runs out only if no later fix cancels or restarts it.
                        if (idleTimer != null) {
                            idleTimer.cancel();
                        }
                        idleTimer.start();
                        // A still fix is the speed later fixes are compared with, so a stop counts
                        // once.
                        lastSpeed = speedInt;
                    }
                }
            }
            // tripState.listener must be a TorraVikListener before any fix arrives. This code
            // runs even when tracking is off.
            TorraVikActivity tripActivity = ((TorraVikActivity.TorraVikListener) tripState.listener).getActivity();
            double totalDistance = DriveConfig.currentTrip.totalDistance;
            String distanceUnit;
            // Distance is stored in metres. In miles mode it becomes metres / 1000 × 0.62137119;
            // otherwise up to 1000 m stays in metres and anything above is shown in km, so 1500 m
            // becomes 1.50 km.
            if (tripActivity.prefs.getBoolean("miles_per_hour", false)) {
                totalDistance = totalDistance / 1000.0 * 0.62137119;
                speedUnit = "mi/h";
                distanceUnit = "mi";
            } else if (totalDistance <= 1000.0) {
                distanceUnit = "m";
            } else {
                totalDistance /= 1000.0;
                distanceUnit = "km";
            }
            // Formatted from a fixed 0.0, so speedStatus holds "0 km/h" or "0 mi/h". The smaller
            // span covers the unit and its leading space.
            SpannableString averageSpeedSpan = new SpannableString(String.format("%.0f %s", 0.0, speedUnit));
            averageSpeedSpan.setSpan(new RelativeSizeSpan(0.5F), averageSpeedSpan.length() - speedUnit.length() - 1,
                    averageSpeedSpan.length(), 0);
            if (!tripActivity.isStopped) {
                tripActivity.speedStatus = String.valueOf(averageSpeedSpan);
            }
            SpannableString maxSpeedSpan = new SpannableString(String.format("%.0f %s", 0.0, speedUnit));
            maxSpeedSpan.setSpan(new RelativeSizeSpan(0.5F), maxSpeedSpan.length() - speedUnit.length() - 1,
                    maxSpeedSpan.length(), 0);
            if (!tripActivity.isStopped) {
                String.valueOf(maxSpeedSpan);
            }
            // fixed locale so the number can be parsed back below
            SpannableString distanceSpan = new SpannableString(String.format(Locale.ENGLISH, "%.2f %s",
                    totalDistance, distanceUnit));
            distanceSpan.setSpan(new RelativeSizeSpan(0.5F), distanceSpan.length() - distanceUnit.length() - 1,
                    distanceSpan.length(), 0);
            // The distance view and DriveConfig.tripDistance change only while the activity is not
            // stopped.
            if (!tripActivity.isStopped) {
                tripActivity.distanceText = String.valueOf(distanceSpan);
                String distanceText = tripActivity.distanceText;
                if (distanceText != null) {
                    // Metres have their number parsed and divided by 1000. For example,
                    // "850.00 m" is shown as "0.85 km".
                    if (distanceText.endsWith(" m")) {
                        // convert to kilometres for display
                        double kilometres = Double.parseDouble(
                                distanceText.substring(0, distanceText.toLowerCase().indexOf(" "))) / 1000.0;
                        String formatted = String.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(kilometres));
                        tripActivity.distanceView.setText(formatted + " km");
                        tripActivity.distanceText = formatted + " km";
                        DriveConfig.tripDistance = tripActivity.distanceText;
                    } else if (tripActivity.distanceText.contains(".")) {
                        String value = tripActivity.distanceText.substring(0,
                                tripActivity.distanceText.toLowerCase().indexOf(" "));
                        String unit = tripActivity.distanceText.substring(tripActivity.distanceText.indexOf(" ") + 1,
                                tripActivity.distanceText.length());
                        String formatted = String.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(Double.valueOf(value)));
                        tripActivity.distanceView.setText(formatted + " " + unit);
                        DriveConfig.tripDistance = formatted + " " + unit;
                    } else {
                        tripActivity.distanceView.setText(tripActivity.distanceText);
                        DriveConfig.tripDistance = tripActivity.distanceText;
                    }
                }
            }
        }
    }
}
