/*
 * End-to-end test of the claims menu against a server started for a signed-in user. Dismissing the
 * first dialog stores Y under bioAlertDisplay, and the SOS vehicles then load. The register and
 * status cards start screens with the claim details or the status flag. The video entry becomes
 * enabled only after an SOS call has been posted to the server.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.amgeneral.amassurance.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.SecurePrefs;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ClaimsMenuActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadsSosVehiclesOpensClaimPagesAndVideoAfterAnSosCall() throws Exception {
        Server server = SignedInUser.start(SignedInUser.IC);
        try {
            // With bioAlertDisplay cleared, the activity shows a dialog on start; its negative
            // button is what stores Y.
            SecurePrefs.putSecureString("bioAlertDisplay", "", context);
            ClaimsMenuActivity activity = Robolectric.buildActivity(ClaimsMenuActivity.class).setup().get();
            ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals("Y", SecurePrefs.getSecureString("bioAlertDisplay", context));
            // Waits on the main looper until both vehicles the server holds for this user have
            // loaded.
            HomeTestSupport.waitFor(() -> activity.vehicles.size() == 2);
            // No SOS details exist yet, so the video entry starts disabled.
            assertFalse(activity.videoStreamImage.isEnabled());

            activity.claimRegisterCard.performClick();
            Intent register = shadowOf(activity).getNextStartedActivity();
            assertEquals(ClaimsRegisterActivity.class.getName(), register.getComponent().getClassName());
            // claimdetails is a JSON array of vehicle records, and the first record carries the
            // vehicle number.
            assertEquals("WXY1234", new JSONArray(register.getStringExtra("claimdetails")).getJSONObject(0).getString("vehicle"));
            activity.checkStatusCard.performClick();
            // The status card's intent carries claimstatus true.
            assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("claimstatus", false));

            // Posts SOS details first; tapping the video card afterwards finds them and enables
            // the image.
            SignedInUser.post("savesosdetails", new JSONObject().put("ic", SignedInUser.IC).put("vehicle", "WXY1234"));
            activity.videoStreamCard.performClick();
            HomeTestSupport.waitFor(() -> activity.videoStreamImage.isEnabled());
            activity.videoStreamImage.performClick();
            Intent video = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoStreamActivity.class.getName(), video.getComponent().getClassName());
            // The stream link is url_landpage_link followed by a path built from the server's
            // data.
            assertEquals(context.getString(R.string.url_landpage_link) + "0123456789/A", video.getStringExtra("dynamicURL"));
        } finally {
            // The server is stopped even when an assertion fails, so the next test can bind the
            // same port.
            server.stop();
        }
    }
}
