/*
 * Exercises NameDriverActivity against the local server. Typing a vehicle number in a row and
 * pressing its butdelete button adds or deletes named drivers. The shared static
 * DriveConfig.nameDriverList is waited on until the server reply has changed it. New numbers go
 * into the last row, which at first is the only one.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.amgeneral.amassurance.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.DriveConfig;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class NameDriverActivityTest {
    private Server server;

    @Before
    public void signIn() throws Exception {
        // The list is static and outlives each test, so it is emptied before the activity fills
        // it.
        DriveConfig.nameDriverList.clear();
        server = SignedInUser.start(SignedInUser.IC);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void addThenDeleteThroughTheServer() throws Exception {
        NameDriverActivity activity = Robolectric.buildActivity(NameDriverActivity.class).setup().get();
        // A fresh screen holds a single row.
        assertEquals(1, DriveConfig.nameDriverList.size());
        ((EditText) MyPolicyActivityTest.row(activity.driverRecyclerView, 0).findViewById(R.id.edtvchno)).setText("WXY1234");
        // Typing into a row writes straight into its list entry.
        assertEquals("WXY1234", DriveConfig.nameDriverList.get(0).getVehregno());
        MyPolicyActivityTest.row(activity.driverRecyclerView, 0).findViewById(R.id.butdelete).performClick();
        // With a number typed, the button adds: the list grows from 1 to 2 once the reply arrives.
        HomeTestSupport.waitFor(() -> DriveConfig.nameDriverList.size() == 2);
        assertEquals(2, activity.driverRecyclerView.getAdapter().getItemCount());

        // Row 0 now holds a saved vehicle, so the same button deletes it and one row remains.
        MyPolicyActivityTest.row(activity.driverRecyclerView, 0).findViewById(R.id.butdelete).performClick();
        HomeTestSupport.waitFor(() -> DriveConfig.nameDriverList.size() == 1);
        assertTrue(!"WXY1234".equals(DriveConfig.nameDriverList.get(0).getVehregno()));
    }

    @Test
    public void numberTypedInLowerCaseIsDeletedOnTheServerToo() throws Exception {
        NameDriverActivity activity = Robolectric.buildActivity(NameDriverActivity.class).setup().get();
        for (String vehicle : new String[]{"jkl 4321", "PQR7788"}) {
            // Index of the entry row: 0 for the first vehicle and 1 for the second, so the list
            // goes 1, 2, 3.
            int last = DriveConfig.nameDriverList.size() - 1;
            ((EditText) MyPolicyActivityTest.row(activity.driverRecyclerView, last).findViewById(R.id.edtvchno)).setText(vehicle);
            MyPolicyActivityTest.row(activity.driverRecyclerView, last).findViewById(R.id.butdelete).performClick();
            HomeTestSupport.waitFor(() -> DriveConfig.nameDriverList.size() == last + 2);
        }
        // Deletes row 0, expected to hold the vehicle typed in lower case.
        MyPolicyActivityTest.row(activity.driverRecyclerView, 0).findViewById(R.id.butdelete).performClick();
        HomeTestSupport.waitFor(() -> DriveConfig.nameDriverList.size() == 2);
        // Asks the server directly to delete the upper-case form. The reply must carry E005, which
        // the test takes to mean the vehicle is already gone there.
        org.json.JSONObject again = new org.json.JSONObject().put("userName", SignedInUser.IC).put("action", "delete")
                .put("namedDrivers", new org.json.JSONArray().put(new org.json.JSONObject().put("vehicle", "JKL 4321")));
        assertTrue(SignedInUser.post("namedrivers", again).contains("E005"));
    }

    @Test
    public void addWithAnEmptyNumberAsksForIt() throws Exception {
        NameDriverActivity activity = Robolectric.buildActivity(NameDriverActivity.class).setup().get();
        // Pressing with nothing typed shows the prompt and leaves the list at one row.
        MyPolicyActivityTest.row(activity.driverRecyclerView, 0).findViewById(R.id.butdelete).performClick();
        assertEquals("Please enter the Veh.Reg.No", SignedInUser.dialogMessage(null));
        assertEquals(1, DriveConfig.nameDriverList.size());
    }
}
