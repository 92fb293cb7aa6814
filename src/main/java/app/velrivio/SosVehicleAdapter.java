/*
 * Lists vehicles for SOS in a RecyclerView, one row for each entry in vehicles. A bound row shows
 * its vehicle, and a tap sends an SOS through a SosClickListener that holds that row's data
 * object. The activity passed in must be an SOSActivity for the listener's cast to succeed.
 */
package app.velrivio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.SOSVehicleData;

import java.util.List;

public class SosVehicleAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<SOSVehicleData> vehicles;
    /**
     * Read by SosClickListener, which casts it to SOSActivity when a row is tapped.
     */
    public Activity activity;

    public SosVehicleAdapter(Context context, List<SOSVehicleData> vehicles, Activity activity) {
        this.context = context;
        this.vehicles = vehicles;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sos_list, parent, false);
        return new SosVehicleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SosVehicleViewHolder viewHolder = (SosVehicleViewHolder) holder;

        SOSVehicleData sosVehicle = vehicles.get(position);

        // A row with SOS applicable "N", in any case, gets no text and no click listener, so a
        // recycled row drops those of the vehicle it showed before. Any other value, including
        // empty, is bound. A null value throws.
        if(!sosVehicle.getSosApplicable().equalsIgnoreCase("N")){
            viewHolder.vehicleText.setText(sosVehicle.getVehicle());
            // The click goes on the butmore layout, and the listener gets the data object rather
            // than the position.
            viewHolder.moreLayout.setOnClickListener(new SosClickListener(this, sosVehicle));
        } else {
            viewHolder.vehicleText.setText("");
            viewHolder.moreLayout.setOnClickListener(null);
        }

    }

    /**
     * Counts every vehicle, so vehicles flagged "N" still appear as blank rows.
     */
    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    /**
     * In item_sos_list the butmore view must be a LinearLayout, or the cast throws.
     */
    public class SosVehicleViewHolder extends RecyclerView.ViewHolder {
        public TextView vehicleText;
        public LinearLayout moreLayout;

        public SosVehicleViewHolder(View itemView) {
            super(itemView);
            vehicleText=(TextView)itemView.findViewById(R.id.txtvchno);
            moreLayout=(LinearLayout) itemView.findViewById(R.id.butmore);
        }
    }

}
