/*
 * Lists policies by vehicle in a RecyclerView, showing the vehicle and expiry date and wiring the
 * more button to a PolicyClickListener with the row's position. It shares the layout and the type
 * filter with PolicyListAdapter, and differs only in the text shown and the listener class.
 */
package app.velrivio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.ListPolicyData;

import java.util.List;

/**
 * Lists the policies of one type. A row whose type differs from policyType, ignoring case, gets no
 * text and no click listener in this bind; a recycled row drops those it showed before.
 */
public class PolicyVehicleAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<ListPolicyData> policies;
    public Activity activity;
    /**
     * If it is null, equalsIgnoreCase returns false for every row, so every row is blank.
     */
    public String policyType;

    public PolicyVehicleAdapter(Context context, List<ListPolicyData> policies, Activity activity, String policyType) {
        this.context = context;
        this.policies = policies;
        this.activity = activity;
        this.policyType = policyType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_policy_list, parent, false);
        return new PolicyVehicleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        PolicyVehicleViewHolder viewHolder = (PolicyVehicleViewHolder) holder;
        // A row whose getPolicyType returns null throws in the check below, and no catch covers
        // it.
        ListPolicyData policyData = policies.get(position);

        if(policyData.getPolicyType().equalsIgnoreCase(policyType)){
            viewHolder.vehicleText.setText(policyData.getVehicle());
            // Only the expiry text is guarded. A failure there is printed, and the listener is
            // still set.
            try{
                viewHolder.expiryText.setText(policyData.getExpiryDate());
            }catch (Exception e){
                e.printStackTrace();
            }

            viewHolder.moreButton.setOnClickListener(new PolicyClickListener(this, position));
        } else {
            viewHolder.vehicleText.setText("");
            viewHolder.expiryText.setText("");
            viewHolder.moreButton.setOnClickListener(null);
        }

    }

    /**
     * Counts every row, so rows of other types still appear as blank rows.
     */
    @Override
    public int getItemCount() {
        return policies.size();
    }

    public class PolicyVehicleViewHolder extends RecyclerView.ViewHolder {
        public TextView vehicleText,expiryText;
        public ImageButton moreButton;

        public PolicyVehicleViewHolder(View itemView) {
            super(itemView);
            vehicleText=(TextView)itemView.findViewById(R.id.txtvchno);
            expiryText=(TextView)itemView.findViewById(R.id.txtexpirydate);
            moreButton=(ImageButton)itemView.findViewById(R.id.butmore);
        }
    }

}
