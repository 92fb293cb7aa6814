/*
 * Copies each change to a named-driver row's registration field into both the adapter's drivers
 * list and DriveConfig.nameDriverList at the captured position. NameDriverClickListener reads the
 * DriveConfig list when it checks for blanks and builds requests, so this copy is what those
 * requests send.
 */
package app.velrivio;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.DriveConfig;

public class VehicleRegnoWatcher implements TextWatcher {

    public final NameDriverAdapter adapter;
    public final int position;

    public VehicleRegnoWatcher(NameDriverAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable editable) {

        String vehregno = editable.toString();
        adapter.drivers.get(position).setVehregno(vehregno);

        DriveConfig.nameDriverList.get(position).setVehregno(vehregno);

    }

}
