/*
 * Sends an SOS for one vehicle by passing the vehicle of the captured data object to SOSActivity's
 * sendSosDetails. Because it holds the object and not a position, the vehicle sent stays the same
 * if the list shifts.
 */
package app.velrivio;

import android.view.View;

import com.quamelor.Data.SOSVehicleData;
import com.quamelor.onetouchUAT.SOSActivity;

public class SosClickListener implements View.OnClickListener {

    public final SosVehicleAdapter adapter;
    public final SOSVehicleData sosVehicle;

    public SosClickListener(SosVehicleAdapter adapter, SOSVehicleData sosVehicle) {
        this.adapter = adapter;
        this.sosVehicle = sosVehicle;
    }

    @Override
    public void onClick(View view) {
        ((SOSActivity) adapter.activity).sendSosDetails(sosVehicle.getVehicle());
    }
}
