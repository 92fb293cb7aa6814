/*
 * Drives three home-screen dialogs of MainActivity against a local Server started before each test
 * and stopped after it, with a user registered first. Campaign state is seeded either through
 * SecurePrefs or through direct server calls made with call. The launch intent's notifyid and
 * campaignId extras decide which dialog opens. Each test presses the dialog's button, waits for
 * the dialog to close, then checks the effect in stored preferences or in a later server reply.
 */
package com.quamelor.onetouchUAT;

import static com.quamelor.onetouchUAT.HomeTestSupport.call;
import static com.quamelor.onetouchUAT.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amgeneral.amassurance.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.SecurePrefs;
import server.Server;

/** Redeem a won campaign, answer a campaign invitation (push type 2) and rate an SOS call (push type 3). */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {
    Application context = RuntimeEnvironment.getApplication();
    Server server;

    @Before
    public void start() throws Exception {
        // The server is started fresh for each test on the fixed default port, so stop must run
        // after every test or the next start would meet a port still in use.
        server = Server.start(Server.DEFAULT_PORT);
        HomeTestSupport.registerUser(context);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds MainActivity with notifyid and campaignId extras and runs it through setup, so the
     * dialog chosen by notifyid already exists when the test reads it. For the SOS rating test the
     * campaignId extra carries the SOS id instead.
     */
    MainActivity open(String notifyid, String campaignId) {
        Intent intent = new Intent(context, MainActivity.class).putExtra("notifyid", notifyid).putExtra("campaignId", campaignId);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void redeemAWonCampaign() throws Exception {
        // One completed trip of 60 km and 10 points is sent so that the server's reply carries
        // campaign details. Only entries whose winind is "W" are kept and stored as the won list
        // that the home screen reads from SecurePrefs.
        JSONObject trip = new JSONObject().put("icNo", HomeTestSupport.IC).put("status", "C").put("tripid", 0)
                .put("histripid", 1).put("starttime", "15/12/2026 08:00:00").put("distance", 60).put("points", 10);
        JSONArray results = call("savedrivepoints", new JSONObject().put("tripdetails", new JSONArray().put(trip)))
                .getJSONObject("data").getJSONArray("campaigndetails");
        JSONArray won = new JSONArray();
        for (int i = 0; i < results.length(); i++) {
            if ("W".equals(results.getJSONObject(i).getString("winind"))) {
                won.put(results.getJSONObject(i));
            }
        }
        SecurePrefs.putSecureString("campaigndetails", won.toString(), context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One stored won campaign must give a visible badge with value 1.
        assertEquals(View.VISIBLE, activity.rdmBadge.getVisibility());
        assertEquals(1, activity.rdmBadge.getBadgeValue());

        activity.rdmBadge.performClick();
        assertEquals("December Drive", ((TextView) activity.redeemDialog.findViewById(R.id.txttitleredeem)).getText().toString());
        // Redeeming must close the first dialog, open a second one containing laytxtredeem, empty
        // the stored list to "[]" and hide the badge.
        activity.redeemDialog.findViewById(R.id.butredeem).performClick();
        waitFor(() -> !activity.redeemDialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.laytxtredeem) != null);
        assertEquals("[]", SecurePrefs.getSecureString("campaigndetails", context));
        assertEquals(View.GONE, activity.rdmBadge.getVisibility());
    }

    @Test
    public void answerACampaignInvitation() throws Exception {
        MainActivity activity = open("2", "C1002");
        assertTrue(activity.campaignDialog.isShowing());
        // Submit is pressed without changing any input in the dialog.
        activity.campaignDialog.findViewById(R.id.butSubmit).performClick();
        waitFor(() -> !activity.campaignDialog.isShowing());
        // The server's state after the submit is checked through a direct REJECT call for the same
        // campaign, which must get status E039.
        assertEquals("E039", call("campdetails", new JSONObject().put("ic", HomeTestSupport.IC)
                .put("campaignid", "C1002").put("status", "REJECT")).getString("status"));
    }

    @Test
    public void rateAnSosCallOnlyWithAStarGiven() throws Exception {
        // An SOS record is created on the server first, so the rating dialog is opened with a real
        // sosid.
        String sosId = call("savesosdetails", new JSONObject().put("ic", HomeTestSupport.IC).put("vehicle", "WXY1234"))
                .getJSONObject("data").getString("sosid");
        MainActivity activity = open("3", sosId);
        // Submitting before any star is given must leave the dialog open; the main looper is idled
        // so any posted work runs before that is checked.
        activity.npsDialog.findViewById(R.id.butSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.npsDialog.isShowing());

        ((RatingBar) activity.npsDialog.findViewById(R.id.ratinguser)).setRating(4);
        // A rating of 4 must show the npsrating4 label at once.
        assertEquals(context.getString(R.string.npsrating4), ((TextView) activity.npsDialog.findViewById(R.id.txtrating)).getText().toString());
        activity.npsDialog.findViewById(R.id.butSubmit).performClick();
        waitFor(() -> !activity.npsDialog.isShowing());
        JSONObject again = new JSONObject().put("npsRating", new JSONArray().put(new JSONObject().put("npsid", "1")
                .put("rating", 5).put("ic", HomeTestSupport.IC))).put("sosid", sosId);
        // A second rating sent directly for the same sosid must get status E041.
        assertEquals("E041", call("savenpsrating", again).getString("status"));
    }
}
