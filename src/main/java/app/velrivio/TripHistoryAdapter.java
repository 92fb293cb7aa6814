/*
 * Lists trip history rows, each showing its start date, points and distance with a "more" link.
 * Binding attaches a TripDetailClickListener for the row's trip. On click, that listener writes
 * the trip's details into this adapter's public fields and opens the details screen from them, so
 * those fields hold the last clicked trip's values.
 */
package app.velrivio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.TripHistoryData;

import java.util.List;

import app.common.StringBuilders;

public class TripHistoryAdapter extends RecyclerView.Adapter {
    public String formatStartTime, formatEndTime;
    public String startLocation, endLocation;
    public String averageSpeed;
    public String maxSpeed;
    public String bonusPoints;
    /**
     * getItemCount calls size on this list, so it must be non-null once the adapter is attached.
     */
    public List<TripHistoryData> trips;
    public Context context;
    public String hardBrakeCount, rapidAccelerationCount;
    public String distraction, penalty;
    public String formatStartDate;
    /**
     * Both start as "0". TripDetailClickListener sets "0" for a trip without the value.
     */
    public String runningTime = "0", idleTime = "0";

    public TripHistoryAdapter(Context context, List<TripHistoryData> trips) {
        this.context = context;
        this.trips = trips;
    }

    public class TripViewHolder extends RecyclerView.ViewHolder {
        public TextView tripDate;
        public TextView kms;
        public TextView points;
        public TextView more;

        public TripViewHolder(View itemView) {
            super(itemView);
            tripDate = (TextView) itemView.findViewById(R.id.txtTripDate);
            points = (TextView) itemView.findViewById(R.id.txtPoints);
            more = (TextView) itemView.findViewById(R.id.txtMore);
            kms = (TextView) itemView.findViewById(R.id.txtKMS);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringBuilders.inflate(parent, R.layout.item_trip_history, parent, false);
        TripViewHolder holder = new TripViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TripViewHolder.
        TripViewHolder viewHolder = (TripViewHolder) holder;

        TripHistoryData trip = trips.get(position);

        viewHolder.tripDate.setText(trip.getFormat_start_date());
        viewHolder.points.setText(trip.getPoints());

        // A missing distance shows "-" instead of empty text.
        if (trip.getDistance() != null) {
            String km = trip.getDistance();
            viewHolder.kms.setText(km);
        } else {
            viewHolder.kms.setText("-");
        }

        // A new listener on each bind ties the link to the trip now at this position, so a reused
        // holder does not keep an older trip.
        viewHolder.more.setOnClickListener(new TripDetailClickListener(this, trip));

    }

    @Override
    public int getItemCount() {
        return trips.size();
    }
}
