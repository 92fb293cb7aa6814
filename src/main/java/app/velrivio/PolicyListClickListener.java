/*
 * Click handler holding an adapter and a fixed position; onClick casts adapter.activity to
 * MyPolicyActivity and calls openPolicyDetails with adapter.context, that position and false, so
 * the adapter's activity must be a MyPolicyActivity.
 */
package app.velrivio;

import android.view.View;

import com.quamelor.onetouchUAT.MyPolicyActivity;

/**
 * Opens the details for the position this row had when it was bound.
 */
public class PolicyListClickListener implements View.OnClickListener {

    public final PolicyListAdapter adapter;
    public final int position;

    public PolicyListClickListener(PolicyListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        ((MyPolicyActivity) adapter.activity).openPolicyDetails(adapter.context,position,false);

    }
}
