/*
 * Brings the app and the in-process server into the state a finished signup and login leave. start
 * fetches basicdata, stores its salt, IV spec and key in the AES prefs, requests a refresh token
 * with the client and secret it returned, registers the IC on the server, then writes the local
 * prefs and a registered profile. The token request depends on basicdata's client and secret, so
 * that step cannot move earlier. Callers own the returned server and must stop it; every request
 * goes out with the same device id that the app reports.
 */
package com.quamelor.onetouchUAT;


import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import com.quamelor.Data.ProfileData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import common.AppUtils;
import server.Server;

/**
 * Starts the backend replacement and leaves the app as signup and login leave it: basicdata's keys,
 * a live token for this device, a user registered on the server and stored as registered here.
 */
final class SignedInUser {
    static final String IC = "900115101234";
    static final String PASSWORD = "Abcdef1!";
    /**
     * Used both as the Android ID and as the deviceid header, so the server ties the token and the
     * registration to the device the app reports.
     */
    static final String DEVICE = "device-profile";
    static final String BASE = "http://127.0.0.1:" + Server.DEFAULT_PORT;

    static Server start(String ic) throws Exception {
        Server server = Server.start(Server.DEFAULT_PORT);
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // basicdata's data field is Base64 of a JSON object; salt, spec and key go to the AES
        // prefs, while client and secret make the Basic header below.
        JSONObject keys = new JSONObject(new String(Base64.decode(
                new JSONObject(http("/api/basicdata", null, null)).getString("data"), Base64.DEFAULT), StandardCharsets.UTF_8));
        for (String[] pref : new String[][]{{"aessalt", "salt"}, {"aesivspec", "spec"}, {"aespassword", "key"}}) {
            SecurePrefs.putString(pref[0], keys.getString(pref[1]), context);
        }
        // The same flag SignupLoginTest.openSignup waits for as the sign that basicdata has been
        // stored.
        SecurePrefs.putSecureString("isNewVal", "true", context);
        String basic = "Basic " + Base64.encodeToString((keys.getString("client") + ":" + keys.getString("secret")).getBytes(), Base64.NO_WRAP);
        // An empty refresh_token with Basic client credentials asks for a first grant; the
        // refresh_token in the reply is stored for the app's later calls.
        SecurePrefs.putSecureString("refresh_token", new JSONObject(http("/oauth/token?refresh_token=", null, basic)).getString("refresh_token"), context);
        // isForceRegister "Y" lets the signup succeed even when the IC is already registered to
        // another device.
        post("signup", new JSONObject().put("contactType", "I").put("ic", ic).put("name", "Ann Tan").put("mobileNo", "0123456789")
                .put("email", "ann@example.com").put("password", PASSWORD).put("isForceRegister", "Y"));
        String[][] prefs = {{"contactType", "I"}, {"nricno", ic}, {"password", PASSWORD}, {"bioAlertDisplay", "Y"}};
        for (String[] pref : prefs) {
            SecurePrefs.putSecureString(pref[0], pref[1], context);
        }
        // The local profile is stored as registered with the same phone number as the signup,
        // matching what the app saves after signing up.
        ProfileData profile = new ProfileData();
        profile.setRegister(true);
        profile.setProfilePhone("0123456789");
        new ProfileDatabaseHelper(context).saveProfile(profile);
        return server;
    }

    /** A POST the way ApiRequestTask wraps it. */
    static String post(String endpoint, JSONObject body) throws Exception {
        return http("/api/" + endpoint, new JSONObject().put("requestData", AppUtils.encrypt(body.toString())).toString(), null);
    }

    /**
     * A non-null body turns the request into a POST through setDoOutput; without one it is a GET.
     * The whole reply is read as UTF-8, and getInputStream throws on an error status, so a failed
     * call fails the test.
     */
    static String http(String path, String body, String authorization) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestProperty("deviceid", DEVICE);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            return text.toString("UTF-8");
        }
    }

    /** The message of the latest dialog other than the progress dialog, once one shows. */
    static String dialogMessage(Dialog previous) throws InterruptedException {
        // Passing null accepts any showing dialog; otherwise the given earlier dialog is skipped,
        // and progress dialogs are always skipped.
        HomeTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
