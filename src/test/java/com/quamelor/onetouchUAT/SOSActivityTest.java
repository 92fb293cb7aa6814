/*
 * Opens the SOS screen with a JSON vehicle list passed as the sosvehicle extra and checks both
 * what it shows and what it sends. The first test talks to the in-process server started by
 * SignedInUser, and stops it in a finally block so the fixed port is free for the next test.
 * Replies are read with SignedInUser.dialogMessage, passing the previous reply dialog so that a
 * new one can be told apart from it.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.amgeneral.amassurance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class SOSActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each element of the JSON array gives a vehicle plate and its sosApplicable flag, as the
     * tests below use.
     */
    private SOSActivity start(String vehicles) {
        return Robolectric.buildActivity(SOSActivity.class, new Intent(context, SOSActivity.class).putExtra("sosvehicle", vehicles)).setup().get();
    }

    @Test
    public void rowAndOtherVehicleSendSosAndShowTheReply() throws Exception {
        Server server = SignedInUser.start(SignedInUser.IC);
        try {
            SOSActivity activity = start("[{\"vehicle\":\"WXY1234\",\"sosApplicable\":\"Y\"}]");
            // A row's more button sends the SOS call for that row's vehicle, and the server's
            // answer arrives as a dialog.
            MyPolicyActivityTest.row(activity.vehicleList, 0).findViewById(R.id.butmore).performClick();
            assertTrue(SignedInUser.dialogMessage(null).startsWith("Your SOS call for WXY1234 has been received."));
            // Kept so that dialogMessage can skip it while waiting for the reply to the second
            // call.
            Dialog reply = ShadowDialog.getLatestDialog();

            activity.addVehicleButton.performClick();
            Dialog other = ShadowDialog.getLatestDialog();
            Button call = other.findViewById(R.id.butcall);
            EditText vehicle = other.findViewById(R.id.edtvehicle);
            // The call button is enabled only while the plate field holds text, and clicking it
            // with an empty field leaves the dialog open.
            assertFalse(call.isEnabled());
            vehicle.setText("ABC1");
            assertTrue(call.isEnabled());
            vehicle.setText("");
            assertFalse(call.isEnabled());
            call.performClick();
            assertTrue(other.isShowing());
            vehicle.setText("ABC1");
            call.performClick();
            assertFalse(other.isShowing());
            // The server answers a plate with no SOS-covered policy with this message instead of
            // the received notice.
            assertEquals("Vehicle ABC1 has no policy with SOS assistance.", SignedInUser.dialogMessage(reply));
        } finally {
            server.stop();
        }
    }

    @Test
    public void noVehiclesShowsTheEmptyState() {
        SOSActivity activity = start("[]");
        // An empty array hides the policy list and shows the no-policy layout instead.
        assertEquals(View.GONE, activity.policiesLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.noPolicyLayout.getVisibility());
    }
}
