/*
 * Puts a Robolectric test into the state a finished signup leaves, and gives tests helpers that
 * talk to a local HTTP server and inspect the UI. registerUser fetches key material with send,
 * stores it in SecurePrefs, gets a token and then signs the user up through call, which encrypts
 * with AppUtils and so runs only after the keys are loaded. lastStarted, shown and press read or
 * drive the UI that the code under test produced. printed and waitFor capture console output and
 * pump the main looper until asynchronous replies have landed.
 */
package com.quamelor.onetouchUAT;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import app.util.SecurePrefs;
import common.AppUtils;

/** Test setup for the home area: a user registered on the server replacement, as signup leaves it. */
public final class HomeTestSupport {
    /** The seed's policy holder with two SOS-covered vehicles. */
    public static final String IC = "900115101234";
    public static final String PHONE = "0123456789";
    /**
     * Also written as ANDROID_ID by registerUser and sent as the deviceid header on every request,
     * so the device the app reports and the one the requests name are the same.
     */
    public static final String DEVICE = "home-test-device";
    static final String API = "http://127.0.0.1:18089/";

    private HomeTestSupport() {
    }

    /** Key material from basicdata, a live token for this device, the user signed up, and the prefs signup writes. */
    public static void registerUser(Context context) throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // The basicdata reply carries its data as Base64 of a JSON object whose salt, spec, key,
        // client and secret fields fill the five prefs below.
        JSONObject keys = new JSONObject(new String(Base64.getDecoder().decode(send("api/basicdata", "{}").getString("data")), StandardCharsets.UTF_8));
        SecurePrefs.putString("aessalt", keys.getString("salt"), context);
        SecurePrefs.putString("aesivspec", keys.getString("spec"), context);
        SecurePrefs.putString("aespassword", keys.getString("key"), context);
        SecurePrefs.putString("clientstring", keys.getString("client"), context);
        SecurePrefs.putString("secretstr", keys.getString("secret"), context);
        SecurePrefs.putSecureString("isNewVal", "true", context);
        // Runs only after all key prefs are written, and before call encrypts the signup body.
        SecurePrefs.loadKeys(context);
        // A token request for this device, with Basic credentials built from client and secret.
        // The body is never read, but getInputStream throws on an HTTP error status, so a refused
        // token aborts registration.
        HttpURLConnection token = (HttpURLConnection) new URL(API + "oauth/token?grant_type=refresh_token&refresh_token=").openConnection();
        token.setRequestProperty("deviceid", DEVICE);
        token.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (keys.getString("client") + ":" + keys.getString("secret")).getBytes(StandardCharsets.UTF_8)));
        token.getInputStream().close();
        call("signup", new JSONObject().put("ic", IC).put("name", "JOHN DOE").put("mobileNo", PHONE)
                .put("email", "john@example.com").put("password", "Secret123!"));
        // Written only after signup returns, so a failing call leaves these flags unset.
        SecurePrefs.putSecureString("nricno", IC, context);
        SecurePrefs.putSecureString("isRegisterUser", "true", context);
    }

    /** One API call as the app sends it (encrypted body); the reply with its data decrypted. */
    public static JSONObject call(String endpoint, JSONObject body) throws Exception {
        // The plain body goes out encrypted under requestData. The reply's data string is
        // decrypted, parsed and put back into the same reply object, so getString throws if the
        // server sends no data string.
        JSONObject reply = send("api/" + endpoint, new JSONObject().put("requestData", AppUtils.encrypt(body.toString())).toString());
        return reply.put("data", new JSONObject(AppUtils.decrypt(reply.getString("data"))));
    }

    /**
     * Plain POST with the same deviceid header; the body must be written before getInputStream is
     * asked for the reply.
     */
    static JSONObject send(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("deviceid", DEVICE);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \\A delimiter makes the whole reply a single token; an empty reply makes next
            // throw.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** The last activity started so far, runtime permission requests aside (the queue is emptied). */
    public static Intent lastStarted() {
        Intent last = null;
        // Drains the whole started-activity queue, so a second call returns null until something
        // new starts. A permission request keeps the previous pick: for A, permission, B the
        // result is B; for A, permission it is A.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()) ? last : next;
        }
        return last;
    }

    public static String startedClass() {
        Intent last = lastStarted();
        // Null when nothing was started or when the intent names no component.
        return last == null || last.getComponent() == null ? null : last.getComponent().getClassName();
    }

    /** The newest dialog on screen that shows the text. */
    public static android.app.Dialog shown(String text) {
        java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back to the oldest, skipping dialogs already dismissed;
        // returns null if none shows the text.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && holds(dialogs.get(i).getWindow().getDecorView(), text)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree for a TextView, Buttons included, whose text contains
     * the given text as a substring.
     */
    static boolean holds(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (holds(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Presses a dialog's positive button (framework or AppCompat dialog) and runs what it posts. */
    public static void press(android.app.Dialog dialog) {
        (dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)).performClick();
        // Runs whatever the click posted to the main looper, so its effect is visible on return; a
        // dialog of neither AlertDialog kind makes the cast above throw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the code prints on System.out while the action runs. */
    public static String printed(java.util.concurrent.Callable<?> action) throws Exception {
        java.io.PrintStream console = System.out;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once; the action's return value is
        // dropped.
        System.setOut(new java.io.PrintStream(out, true));
        try {
            action.call();
        } finally {
            // Restored even when the action throws, so later tests keep the real console.
            System.setOut(console);
        }
        return out.toString();
    }

    /** Runs the main looper until the condition holds (Volley replies arrive there), for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 15000 ms from now. The condition is checked first, so one that already holds returns
        // without idling.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Idling delivers replies posted to the main looper, and the short sleep gives
            // background network threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
