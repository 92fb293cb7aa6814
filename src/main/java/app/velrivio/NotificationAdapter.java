/*
 * Shows stored notifications in a RecyclerView, one card per entry with a title, a message, an
 * optional remote image, a type icon and a reformatted date. Each bind passes the row's position
 * and data to a NotificationDeleteListener, which removes the entry through the owning activity.
 * Images load through one Glide RequestManager that the constructor builds on the given context
 * and reuses for every card.
 */
package app.velrivio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.NotificationData;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.util.GeoUtils;

public class NotificationAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<NotificationData> notifications;
    public Activity activity;
    /** Glide's loader for the application context, started at once, with no child loaders. */
    public RequestManager imageLoader;

    public NotificationAdapter(Context context, List<NotificationData> notifications, Activity activity) {
        this.context = context;
        this.notifications = notifications;
        this.activity = activity;
        this.imageLoader = new RequestManager(context, listener -> listener.onStart(), Collections::emptySet);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_list, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        NotificationViewHolder viewHolder = (NotificationViewHolder) holder;

        // A null type or a date that fails to parse stops the bind at that step. The delete
        // listener is set first and the date last, so a date that fails to parse leaves only the
        // date view as it was.
        try{
            NotificationData notificationData = notifications.get(position);
            viewHolder.deleteButton.setOnClickListener(new NotificationDeleteListener(this, position, notificationData));
            viewHolder.titleText.setText(notificationData.getTitle());

            viewHolder.messageText.setText(notificationData.getMessage());

            // The image shows only when the URL is non-blank after trimming and the network is
            // available. Otherwise any pending load on the view is cancelled and its drawable is
            // cleared before the view is hidden, so a recycled card does not keep the previous
            // notification's picture.
            if (notificationData.getImageurl() != null && notificationData.getImageurl().trim().length() > 0 && GeoUtils.isNetworkAvailable(activity)) {
                imageLoader.load(notificationData.getImageurl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.notifyImage);
                viewHolder.notifyImage.setVisibility(View.VISIBLE);
            } else {
                Glide.clear(viewHolder.notifyImage);
                viewHolder.notifyImage.setImageDrawable(null);
                viewHolder.notifyImage.setVisibility(View.GONE);
            }

            // Type "A", in any case, gets the announcement icon. Every other non-null type,
            // including an empty one, gets the reminder icon.
            if(notificationData.getType().equalsIgnoreCase("A")){
                viewHolder.typeIcon.setImageDrawable(context.getDrawable(R.mipmap.notify_announce));
            }else{
                viewHolder.typeIcon.setImageDrawable(context.getDrawable(R.mipmap.notify_remainder));
            }

            // The stored datetime is parsed with the pattern from the common_date_format resource.
            // It is then shown as day, short month name and four-digit year, using the device's
            // default locale for both steps.
            SimpleDateFormat parser = new SimpleDateFormat(context.getString(R.string.common_date_format));
            Date notiDate = parser.parse(notificationData.getDatetime());
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            String displayDate = formatter.format(notiDate);
            viewHolder.dateText.setText(displayDate);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Looks up each view once per inflated card, so binds do not search the layout again. The view
     * with id butdelete must be an ImageButton, or the cast throws.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText,dateText,messageText;
        public ImageView typeIcon,notifyImage;
        public RelativeLayout foregroundLayout;
        public ImageView deleteButton;
        public NotificationViewHolder(View itemView) {
            super(itemView);
            titleText=(TextView)itemView.findViewById(R.id.txttitle);
            dateText=(TextView)itemView.findViewById(R.id.txtdate);
            messageText=(TextView)itemView.findViewById(R.id.txtdescription);
            typeIcon=(ImageView)itemView.findViewById(R.id.imgtype);
            notifyImage=(ImageView)itemView.findViewById(R.id.imgnotify);
            foregroundLayout=(RelativeLayout)itemView.findViewById(R.id.view_foreground);
            deleteButton=(ImageButton)itemView.findViewById(R.id.butdelete);
        }
    }


}
