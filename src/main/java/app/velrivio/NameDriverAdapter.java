/*
 * Binds the named-driver rows of a RecyclerView, each with an editable vehicle registration number
 * and one button beside it. Each bind sets the button's icon from the row's place in the list. It
 * attaches a NameDriverClickListener that acts on the row's position. It also adds a
 * VehicleRegnoWatcher that copies typed text back into the driver lists. Both helpers read this
 * adapter's public drivers and activity fields, so those must be set when the list is shown.
 */
package app.velrivio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.NameDriverData;

import java.util.List;

public class NameDriverAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<NameDriverData> drivers;
    public Activity activity;

    public NameDriverAdapter(Context context, List<NameDriverData> drivers, Activity activity) {
        this.context = context;
        this.drivers = drivers;
        this.activity = activity;
    }


    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for a row at the
     * same position. Rows 0, 1 and 2 get types 0, 1 and 2.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_namedriver, parent, false);
        return new NameDriverViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        NameDriverViewHolder viewHolder = (NameDriverViewHolder) holder;
        NameDriverData nameDriverData = drivers.get(position);

        // The last row gets the add icon and every other row gets the remove icon, which matches
        // NameDriverClickListener adding on the last index. A single driver is both first and
        // last, so row 0 of a one-row list adds. In a three-row list, rows 0 and 1 remove and row
        // 2 adds.
        if(position==0 && drivers.size()==1){
            viewHolder.deleteButton.setImageDrawable(context.getDrawable(R.drawable.ic_adddriver));
        }else if(position>0 && position==drivers.size()-1){
            viewHolder.deleteButton.setImageDrawable(context.getDrawable(R.drawable.ic_adddriver));
        }else{
            viewHolder.deleteButton.setImageDrawable(context.getDrawable(R.drawable.ic_removedriver));
        }

        viewHolder.regnoEdit.setText(nameDriverData.getVehregno());

        // The listener and the watcher keep the position from this bind, so they act on whatever
        // driver sits at that index when they fire.
        viewHolder.deleteButton.setOnClickListener(new NameDriverClickListener(this, position));
        viewHolder.regnoEdit.addTextChangedListener(new VehicleRegnoWatcher(this, position));

    }


    public class NameDriverViewHolder extends RecyclerView.ViewHolder {
        public EditText regnoEdit;
        public ImageButton deleteButton;
        public NameDriverViewHolder(View view) {
            super(view);
            regnoEdit=(EditText)view.findViewById(R.id.edtvchno);
            deleteButton=(ImageButton)view.findViewById(R.id.butdelete);
        }
    }

}
