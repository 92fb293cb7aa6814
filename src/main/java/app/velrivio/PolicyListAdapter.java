/*
 * Lists policies in a RecyclerView, filling in the policy number and expiry date only for rows
 * whose type matches policyType. A matching row's more button gets a PolicyListClickListener bound
 * to that row's position.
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
 * Filters like PolicyVehicleAdapter but shows the policy number, and opens details through
 * PolicyListClickListener.
 */
public class PolicyListAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<ListPolicyData> policies;
    public Activity activity;
    /**
     * Compared with each row's type, ignoring case. If it is null, equalsIgnoreCase returns false
     * for every row, so every row is blank.
     */
    public String policyType;

    public PolicyListAdapter(Context context, List<ListPolicyData> policies, Activity activity, String policyType) {
        this.context = context;
        this.policies = policies;
        this.activity = activity;
        this.policyType = policyType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_policy_list, parent, false);
        return new PolicyListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PolicyListViewHolder viewHolder = (PolicyListViewHolder) holder;
        // A row whose getPolicyType returns null throws in the check below, and no catch covers
        // it.
        ListPolicyData policyData = policies.get(position);
        // Only rows whose type matches, ignoring case, are bound. Other rows get no text and no
        // listener here, dropping those a recycled row showed before.
        if(policyData.getPolicyType().equalsIgnoreCase(policyType)){
            viewHolder.policyText.setText(policyData.getPolicy());
            // Only the expiry text is guarded. A failure there is printed, and the listener is
            // still set.
            try{
                viewHolder.expiryText.setText(policyData.getExpiryDate());
            }catch (Exception e){
                e.printStackTrace();
            }

            viewHolder.moreButton.setOnClickListener(new PolicyListClickListener(this, position));
        } else {
            viewHolder.policyText.setText("");
            viewHolder.expiryText.setText("");
            viewHolder.moreButton.setOnClickListener(null);
        }

    }

    /**
     * Counts every row, matching or not, so rows of other types still appear as blank rows.
     */
    @Override
    public int getItemCount() {
        return policies.size();
    }

    /**
     * The policy text goes into the txtvchno view, the same id PolicyVehicleAdapter fills with the
     * vehicle, since both inflate item_policy_list.
     */
    public class PolicyListViewHolder extends RecyclerView.ViewHolder {
        public TextView policyText,expiryText;
        public ImageButton moreButton;

        public PolicyListViewHolder(View itemView) {
            super(itemView);
            policyText=(TextView)itemView.findViewById(R.id.txtvchno);
            expiryText=(TextView)itemView.findViewById(R.id.txtexpirydate);
            moreButton=(ImageButton)itemView.findViewById(R.id.butmore);
        }
    }

}
