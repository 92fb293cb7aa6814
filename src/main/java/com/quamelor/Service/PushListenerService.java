/*
 * Turns Firebase data messages into system notifications, but only when the secure preference
 * "isRegisterUser" is exactly "true"; otherwise a message is ignored. onMessageReceived bumps the
 * static counter, branches on the "pushnotificationid" value "1" to "4", calls showNotification,
 * and for types 1 and 4 also calls saveNotification. saveNotification raises a persisted count,
 * inserts a row into the notify_details table and broadcasts the count inside the app.
 * showNotification chooses the activity to open, builds the notification on one fixed channel, may
 * download a picture, posts it with the counter as its id and plays the default notification
 * sound. A missing or unknown id is only logged.
 */
package com.quamelor.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.amgeneral.amassurance.R;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quamelor.Data.NotificationData;
import com.quamelor.onetouchUAT.MainActivity;
import com.quamelor.onetouchUAT.NotificationActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import app.util.DriveConfig;
import app.util.SecurePrefs;
import app.util.TripDatabaseHelper;

public class PushListenerService extends FirebaseMessagingService {

    /**
     * Shared by every instance and reset to 0 whenever the process restarts. showNotification uses
     * it as both the PendingIntent request code and the notification id, so each message gets its
     * own slot.
     */
    public static int notificationCount = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("token message========**" + remoteMessage.getData());
        // The comparison is case-sensitive, so any value other than "true" leaves the message
        // uncounted, unshown and unsaved.
        if(SecurePrefs.getSecureString("isRegisterUser", getApplicationContext()).equals("true")) {
            // The counter rises before the type is checked, so a message with an unknown id still
            // uses up a number.
            notificationCount++;
            Map<String, String> data = remoteMessage.getData();
            System.out.println("notification count===" + notificationCount);

            Log.d("PushListenerService", "Data:" + data.toString());
            // Type 1 is the only type that carries an image URL, and it is stored with type "A"
            // together with that URL.
            if (data.get("pushnotificationid") != null && data.get("pushnotificationid").equalsIgnoreCase("1")) {
                String notifyid = data.get("pushnotificationid");
                String title = data.get("title");
                String message = data.get("message");
                String imageurl = data.get("imageurl");

                showNotification(title, message, notifyid, "", imageurl);

                saveNotification(title, message, "A", imageurl);
            }else if (data.get("pushnotificationid") != null && data.get("pushnotificationid").equalsIgnoreCase("2")) {
                String notifyid = data.get("pushnotificationid");
                String title = data.get("title");
                String message = data.get("message");
                String campaignid = data.get("campaignid");
                showNotification(title, message, notifyid, campaignid, "");
            }
            else if (data.get("pushnotificationid") != null && data.get("pushnotificationid").equalsIgnoreCase("3")) {
                String notifyid = data.get("pushnotificationid");
                String title = data.get("title");
                String message = data.get("message");
                String sosid = data.get("sosid");
                showNotification(title, message, notifyid, sosid, "");
            }
            else if (data.get("pushnotificationid") != null && data.get("pushnotificationid").equalsIgnoreCase("4")) {
                String notifyid = data.get("pushnotificationid");
                String title = data.get("title");
                String message = data.get("message");
                String renewalid = data.get("renewalid");

                showNotification(title, message, notifyid, "","");

                saveNotification(title, message, "B", "");
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        System.out.println("token========**"+token);
    }

    //save notification
    public void saveNotification(String msgtitle, String desc, String type, String imageurl) {
        // Read-increment-write of the persisted count, kept apart from the in-memory counter: a
        // stored 4 becomes 5, goes into DriveConfig and is sent in the broadcast below.
        DriveConfig.notificationCount =  SecurePrefs.getIntPref("NOTIFY_COUNT",getApplicationContext()) +1;
        SecurePrefs.putInt("NOTIFY_COUNT", DriveConfig.notificationCount,getApplicationContext());
        Context context = getApplicationContext();
        Date datetime = Calendar.getInstance().getTime();
        // The timestamp text follows the app's common_date_format string resource in the default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.common_date_format));
        NotificationData data = new NotificationData();
        data.setTitle(msgtitle);
        data.setDatetime(dateFormat.format(datetime));
        data.setType(type);
        data.setImageurl(imageurl);
        data.setMessage(desc);
        TripDatabaseHelper dbHelper = new TripDatabaseHelper(context);
        // A fresh writable database is opened for this single insert and closed straight after it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("notify_title", data.getTitle());
        values.put("notify_desc", data.getMessage());
        values.put("notify_type", data.getType());
        values.put("notify_time", data.getDatetime());
        // The image URL is stored in the generic notify_column1 column, and type 4 rows hold an
        // empty string there.
        values.put("notify_column1", data.getImageurl());
        // On failure, insert returns -1 instead of throwing, and the broadcast below is sent
        // whatever the result.
        long id = db.insert("notify_details", null, values);
        db.close();

        // Receivers registered for the "NOTIFICATION" action get the new persisted count in the
        // NOTIFY_COUNT extra.
        Intent intent = new Intent("NOTIFICATION");
        intent.putExtra("NOTIFY_COUNT", DriveConfig.notificationCount);
        // Use LocalBroadcastManager to guarantee delivering broadcasts are from inside our application and not from anyone else
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Builds and posts one notification. notifyid picks the target activity, campaignid is passed
     * through as the campaignId extra, and imgurl chooses between text and picture styles. Any
     * image download runs on the calling thread and blocks it.
     */
    public void showNotification(String title, String message, String notifyid, String campaignid, String imgurl) {
        // Instantiating the Intent
        Intent intent;
        // Types 1 and 4, the ones saved to the database, open NotificationActivity, and every
        // other value opens MainActivity.
        if(notifyid.equalsIgnoreCase("1")||notifyid.equalsIgnoreCase("4")) {
            intent = new Intent(this, NotificationActivity.class);
        }else{
            intent = new Intent(this, MainActivity.class);
        }
        Bundle bundle = new Bundle();
        // The extras carry the type, title and message, and the campaign or SOS id goes under the
        // single key campaignId.
        bundle.putString("notifyid",""+notifyid);
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("campaignId", campaignid);
        intent.putExtras(bundle);
        int flags = 0;
        // NEW_TASK is needed to start an activity from a service, and together with CLEAR_TASK it
        // replaces the app's existing task, so the target becomes the root of a fresh stack.
        flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
        flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
        flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;

        intent.setFlags(flags);

        // The request code is the notification id, so each notification keeps its own
        // PendingIntent and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationCount, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = null;

        // Notification channels exist only from API 26. Creating a channel that already has this
        // id again only updates its name, so repeat calls are harmless.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){

            NotificationChannel notificationChannel = new NotificationChannel("com.amgeneral.amassurance_notification","Announcement notifications", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = getBaseContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);


        }
        // The builder uses the same channel id, which older API levels ignore.
        builder=new NotificationCompat.Builder(getBaseContext(), "com.amgeneral.amassurance_notification");
        builder.setSmallIcon(R.mipmap.appicon);
        builder.setContentTitle(title);
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);


        // Long plain messages expand through BigTextStyle. For example, a 75-character message
        // with an empty imgurl gets the expandable style, while the same message with an image
        // keeps single-line content text.
        if (message.length() > 60 && (imgurl == null || imgurl.trim().length()==0)) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            builder.setStyle(bigTextStyle);
            builder.setLargeIcon((Bitmap) null);
        }else{
            builder.setContentText(message);
        }
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Type 1 alone gets the picture style. This check tests length without trimming, so an
        // imgurl of "  " first gets BigTextStyle above (trimmed empty) and then has it replaced
        // here.
        if (notifyid.equalsIgnoreCase("1")&&imgurl != null && imgurl.length() != 0) {
            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();

            Bitmap bitmap = null;
            try {
                // URL.getContent downloads the image synchronously. On an IOException the bitmap
                // stays null, and the picture style is still applied with it.
                URL url = new URL(imgurl);
                InputStream in = (InputStream) url.getContent();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pictureStyle.bigPicture(bitmap);
            builder.setStyle(pictureStyle);
        }
        if(!notifyid.equalsIgnoreCase("1")||!notifyid.equalsIgnoreCase("4")){
            builder.setOngoing(false);
        }

        // The id matches the PendingIntent request code, so a newer message adds a notification
        // instead of replacing an earlier one.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Build the notification and issues it with notification manager.
        notificationManager.notify(notificationCount, builder.build());

        // The default notification sound is also played directly through a Ringtone. Any failure,
        // including getRingtone returning null, is only logged.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Play Sound on Notification
        Ringtone ringtone = null;
        try {
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
            ringtone.play();
        }catch(Exception ex){
            System.err.println("Exception @ play ringtone"+ex.getMessage());
        }
    }
}
