package app.velrivio;

import android.view.View;

import com.quamelor.onetouchUAT.MyPolicyActivity;

public class PolicyClickListener implements View.OnClickListener {
    public final PolicyVehicleAdapter adapter;
    public final int                  position;

    public PolicyClickListener(PolicyVehicleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * adapter.activity must be a MyPolicyActivity, or the cast throws; the position is fixed when
     * the listener is created.
     */
    @Override
    public void onClick(View view) {
        ((MyPolicyActivity) adapter.activity).openPolicyDetails(
                adapter.context,
                position, true);
    }

}
