package app.velrivio;

import android.view.View;

import com.quamelor.onetouchUAT.MyPolicyActivity;

public class PolicyClickListener implements View.OnClickListener {
    public final PolicyVehicleAdapter holder;
    public final int                  position;

    public PolicyClickListener(PolicyVehicleAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    /**
     * holder.activity must be a MyPolicyActivity, or the cast throws; the position is fixed when
     * the listener is created.
     */
    @Override
    public void onClick(View view) {
        ((MyPolicyActivity) holder.activity).openPolicyDetails(
                holder.context,
                position, true);
    }

}
