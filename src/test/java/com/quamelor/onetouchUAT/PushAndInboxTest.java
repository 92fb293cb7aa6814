/*
 * Sends synthetic Firebase pushes straight into the push-listener service, then checks the system
 * notifications it posts, the rows it keeps in the notify_details table and the inbox screen that
 * reads those rows back. push builds each payload, inboxRows counts stored rows straight from the
 * database, and target unwraps the intent a notification would launch. Whether a push is kept at
 * all depends on the isRegisterUser flag in SecurePrefs, so tests set it before pushing. The
 * static notification counters are zeroed before every test so counts and notification ids start
 * from a known value.
 */
package com.quamelor.onetouchUAT;

import static com.quamelor.onetouchUAT.HomeTestSupport.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.quamelor.Service.PushListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import app.util.DriveConfig;
import app.util.ElevationTouchCallback;
import app.util.SecurePrefs;
import app.util.TripDatabaseHelper;
import app.velrivio.NotificationAdapter;

/** Receiving pushes (types 1-4) and the notification inbox built from them. */
@RunWith(RobolectricTestRunner.class)
public class PushAndInboxTest {
    /**
     * The one application instance shared by the service, SecurePrefs and the database helpers, so
     * they all read and write the same storage.
     */
    Application context = RuntimeEnvironment.getApplication();
    PushListenerService service;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // target(1) to target(4) look notifications up by ids 1 to 4, and the badge checks expect
        // exact counts, so both counters start from zero here.
        PushListenerService.notificationCount = 0;
        DriveConfig.notificationCount = 0;
        // setupService creates the service and runs its onCreate, so onMessageReceived can be
        // called on it directly.
        service = Robolectric.setupService(PushListenerService.class);
        // The shadow records every posted notification by id, for the count and intent assertions.
        notifications = shadowOf(context.getSystemService(NotificationManager.class));
    }

    /**
     * Every payload carries pushnotificationid plus a title and message built from the type (type
     * "2" gives "Title 2" and "Message 2"), plus one type-specific extra such as a campaign, SOS
     * or renewal id.
     */
    void push(String type, String key, String value) {
        Map<String, String> data = new HashMap<>();
        data.put("pushnotificationid", type);
        data.put("title", "Title " + type);
        data.put("message", "Message " + type);
        data.put(key, value);
        service.onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
    }

    /**
     * Counts rows in the table directly, not through any screen, so a test sees exactly what the
     * service or the inbox persisted.
     */
    int inboxRows() {
        return (int) android.database.DatabaseUtils.queryNumEntries(new TripDatabaseHelper(context).getReadableDatabase(), "notify_details");
    }

    /**
     * Returns the intent a tap on the notification with this id would start, and fails the test
     * unless its pending intent is immutable.
     */
    Intent target(int id) {
        PendingIntent pending = notifications.getNotification(id).contentIntent;
        assertTrue(shadowOf(pending).isImmutable());
        return shadowOf(pending).getSavedIntent();
    }

    @Test
    public void eachPushTypeOpensItsOwnItemAndTheInboxTypesUpdateTheBadge() {
        // Without this flag pushes are dropped, as pushesForAnUnregisteredUserAreDropped shows.
        SecurePrefs.putSecureString("isRegisterUser", "true", context);
        // The home screen is started so that its notification badge exists when the inbox pushes
        // arrive.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The image URL points at the local machine, so no real image is fetched; the notification
        // is still expected to be posted.
        push("1", "imageurl", "http://127.0.0.1:1/none.png");
        push("2", "campaignid", "C1002");
        push("3", "sosid", "SOS1");
        push("4", "renewalid", "R1");
        // Runs the work queued on the main looper, so posting and badge updates done there finish
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, notifications.size());
        // One row per notification id: target class, notifyid extra, campaignId extra. Types 1 and
        // 4 open the inbox with an empty campaignId; types 2 and 3 open home and carry their
        // campaign or SOS id in campaignId.
        String[][] expected = {{NotificationActivity.class.getName(), "1", ""}, {MainActivity.class.getName(), "2", "C1002"},
                {MainActivity.class.getName(), "3", "SOS1"}, {NotificationActivity.class.getName(), "4", ""}};
        for (int id = 1; id <= 4; id++) {
            Intent intent = target(id);
            assertEquals(expected[id - 1][0], intent.getComponent().getClassName());
            assertEquals(expected[id - 1][1], intent.getStringExtra("notifyid"));
            assertEquals(expected[id - 1][2], intent.getStringExtra("campaignId"));
        }
        // Only types 1 and 4 are stored, so both the badge and the NOTIFY_COUNT pref count the
        // same two rows.
        assertEquals(2, inboxRows());
        assertEquals(2, MainActivity.notificationBadge.getBadgeValue());
        assertEquals(2, (int) SecurePrefs.getIntPref("NOTIFY_COUNT", context));
        home.finish();
    }

    @Test
    public void schemaUpgradeRecreatesTheInbox() {
        TripDatabaseHelper helper = new TripDatabaseHelper(context);
        // onUpgrade is called directly from version 1 to 2; queryNumEntries throws on a missing
        // table, so zero rows means the table was recreated empty.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(0, inboxRows());
    }

    @Test
    public void pushesForAnUnregisteredUserAreDropped() {
        // No isRegisterUser flag has been set in this test, so the push is neither shown nor
        // stored.
        push("1", "imageurl", "");
        assertEquals(0, notifications.size());
        assertEquals(0, inboxRows());
    }

    @Test
    public void inboxListsDeletesAndSwipesAwayRows() {
        SecurePrefs.putSecureString("isRegisterUser", "true", context);
        push("1", "imageurl", "");
        push("4", "renewalid", "R1");
        // Opening the inbox resets NOTIFY_COUNT to zero while still listing both stored rows.
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(0, (int) SecurePrefs.getIntPref("NOTIFY_COUNT", context));
        assertEquals(2, inbox.notificationAdapter.getItemCount());

        RecyclerView list = inbox.notificationRecyclerView;
        NotificationAdapter.NotificationViewHolder row = (NotificationAdapter.NotificationViewHolder) list.findViewHolderForAdapterPosition(0);
        // The delete button removes the row both from the activity's list and from the table.
        row.deleteButton.performClick();
        assertEquals(1, inbox.notifications.size());
        assertEquals(1, inboxRows());

        // A fixed-size measure and layout creates view holders, without which
        // findViewHolderForAdapterPosition can return null for the swipe below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The swipe callback is driven directly instead of through touch events; swiping the last
        // row away empties the table and swaps the list for the empty-state layout.
        new ElevationTouchCallback(0, ItemTouchHelper.LEFT, inbox).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(0, inboxRows());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, inbox.nodatalayout.getVisibility());
    }

    @Test
    public void aRowRecycledForADateThatDoesNotParseDeletesItsOwnNotification() {
        SecurePrefs.putSecureString("isRegisterUser", "true", context);
        push("1", "imageurl", "");
        push("4", "renewalid", "R1");
        // Every row's notify_time is rewritten with a value the inbox cannot parse as a date; the
        // null where clause updates all rows.
        android.content.ContentValues savedElsewhere = new android.content.ContentValues();
        savedElsewhere.put("notify_time", "15-Dez-2026 08:00:00 PM");
        new TripDatabaseHelper(context).getWritableDatabase().update("notify_details", savedElsewhere, null, null);
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        String first = inbox.notifications.get(0).getMessage();

        NotificationAdapter.NotificationViewHolder row = (NotificationAdapter.NotificationViewHolder) inbox.notificationRecyclerView.findViewHolderForAdapterPosition(0);
        // The holder at position 0 is rebound with item 1, so its adapter position and the item it
        // shows differ.
        inbox.notificationAdapter.onBindViewHolder(row, 1);
        // The click deletes the item the row was last bound to, not the one at its position: one
        // row remains and index 0 still holds the first message.
        row.deleteButton.performClick();
        assertEquals(1, inboxRows());
        assertEquals(first, inbox.notifications.get(0).getMessage());
    }

    @Test
    public void inboxOfAnUnregisteredUserWipesAndGoesToSignup() {
        SecurePrefs.putSecureString("isRegisterUser", "true", context);
        push("4", "renewalid", "R1");
        // The push was stored while registered; the flag is then cleared so the inbox opens for a
        // user who is no longer registered.
        SecurePrefs.putSecureString("isRegisterUser", "false", context);
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Such an inbox starts signup, cancels the posted notification and finishes itself.
        assertEquals(SignupActivity.class.getName(), startedClass());
        assertEquals(0, notifications.size());
        assertTrue(inbox.isFinishing());
    }
}
