/*
 * Handles the add-or-remove button of a named-driver row. It builds a JSON request from the shared
 * DriveConfig.nameDriverList and passes it, with the row's position, to the activity's
 * DeleteDriverCallback. The row at the last index sends every driver with action "add", but only
 * when each driver has a registration number; otherwise it shows a prompt and sends nothing. Any
 * other row sends only its own driver with action "delete". The adapter's activity must be a
 * NameDriverActivity, since it is cast without a check.
 */
package app.velrivio;

import android.view.View;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.NameDriverData;
import com.quamelor.onetouchUAT.NameDriverActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.DriveConfig;
import app.util.GeoUtils;
import com.google.gson.Gson;

public class NameDriverClickListener implements View.OnClickListener {

    public final NameDriverAdapter adapter;
    public final int position;

    public NameDriverClickListener(NameDriverAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        NameDriverActivity nameDriverActivity = (NameDriverActivity)adapter.activity;
        System.out.println("position====" + position + "size=====" + DriveConfig.nameDriverList.size());

        // The last row's button adds drivers, every other row's button deletes its driver
        if (position == DriveConfig.nameDriverList.size() - 1) {
            // The loop stops at the first driver with a null or zero-length registration number. A
            // value of only spaces has a length above zero, so it counts as filled.
            boolean hasEmptyRegno = false;
            for (NameDriverData driver : DriveConfig.nameDriverList) {
                if (driver.getVehregno() == null || driver.getVehregno().length() == 0) {
                    hasEmptyRegno = true;
                    break;
                }
            }
            if (!hasEmptyRegno) {
                try {
                    // The URL joins two string resources. Gson writes the whole list as a JSON
                    // array string, which JSONArray parses back so it can sit under
                    // "namedDrivers". Any Gson or JSON failure is printed, and nothing is sent.
                    String url = nameDriverActivity.getString(R.string.basepath) + nameDriverActivity.getString(R.string.url_namedrivers);
                    Gson converter = new Gson();
                    JSONArray drivers = new JSONArray(converter.toJson(DriveConfig.nameDriverList));
                    JSONObject request = new JSONObject();
                    request.put("action", "add");
                    request.put("namedDrivers", drivers);
                    nameDriverActivity.new DeleteDriverCallback(nameDriverActivity, request, url, true, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without this return, the prompt below would also show after an add request is
                // built.
                return;
            }
            GeoUtils.showMessage(nameDriverActivity, "Please enter the Veh.Reg.No");
            return;
        }

        try {
            String url = nameDriverActivity.getString(R.string.basepath) + nameDriverActivity.getString(R.string.url_namedrivers);
            Gson converter = new Gson();
            // Only the driver at this row's position is serialised, wrapped in a one-element array
            // so the request has the same shape as an add. A position past the end of the list
            // throws and is caught below.
            JSONObject driver = new JSONObject(converter.toJson(DriveConfig.nameDriverList.get(position)));
            JSONArray drivers = new JSONArray();
            drivers.put(driver);
            JSONObject request = new JSONObject();
            request.put("action", "delete");
            request.put("namedDrivers", drivers);
            nameDriverActivity.new DeleteDriverCallback(nameDriverActivity, request, url, true, position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
