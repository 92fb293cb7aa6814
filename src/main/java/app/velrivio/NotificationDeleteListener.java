/*
 * Deletes one notification when its card's button is tapped. It removes the database row with the
 * captured id, drops the entry at the captured position from the activity's list, and refreshes
 * the whole list. The adapter's activity must be a NotificationActivity, since it is cast without
 * a check.
 */
package app.velrivio;

import android.content.Context;
import android.view.View;

import com.quamelor.Data.NotificationData;
import com.quamelor.onetouchUAT.NotificationActivity;

import app.util.TripDatabaseHelper;

public class NotificationDeleteListener implements View.OnClickListener {

    public final NotificationAdapter listAdapter;
    public final int position;
    public final NotificationData notificationData;

    public NotificationDeleteListener(NotificationAdapter listAdapter, int position, NotificationData notification) {
        this.listAdapter = listAdapter;
        this.position = position;
        this.notificationData = notification;
    }

    @Override
    public void onClick(View view) {

        NotificationActivity notificationActivity = (NotificationActivity)listAdapter.activity;
        Context context = listAdapter.context;
        String notifyid = notificationData.getNotifyid();
        new TripDatabaseHelper(context).deleteNotification(notifyid);
        notificationActivity.notifications.remove(position);
        // A full refresh rebinds every card, which gives each card a new listener with its current
        // position after the removal shifts later entries down by one.
        notificationActivity.notificationAdapter.notifyDataSetChanged();
        // Show the empty view once the last notification is gone
        if (notificationActivity.notifications.size() == 0) {
            notificationActivity.notificationRecyclerView.setVisibility(View.GONE);
            notificationActivity.nodatalayout.setVisibility(View.VISIBLE);
        }

    }
}
