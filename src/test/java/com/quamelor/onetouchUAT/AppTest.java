/*
 * Robolectric tests of the App class and its start-up path. They cover the splash screen's secure
 * window and cover removal, the shared Volley request queue against an in-process Server, and the
 * process lifecycle observer that sends the user home from the Me screen. They also cover the
 * gate's warning dialog, an integrity-token failure and emulator detection. shownDialogs and
 * warning let several tests compare the showing dialogs with the expected warning text.
 */
package com.quamelor.onetouchUAT;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.amgeneral.amassurance.R;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Server;

import app.util.DeviceIntegrity;
import app.util.DriveConfig;
import callbacks.TaskFailureListener;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The test application is the app's own App class, so its fields and lifecycle hooks are used
     * directly.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /** Title and message of each showing dialog. */
    static List<String> shownDialogs() {
        List<String> shown = new ArrayList<>();
        // Only dialogs still showing are collected, each as "title: message"; a showing dialog
        // without the AlertDialog title or message view would make this throw a
        // NullPointerException.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + ": "
                        + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            }
        }
        return shown;
    }

    private String warning() {
        // Built in the same "title: message" form as shownDialogs, so entries can be compared by
        // equality.
        return app.getString(R.string.err_warning) + ": " + app.getString(R.string.jailbrokenmsg);
    }

    @Test
    public void startSecuresActivitiesRemovesTheCoverAndQueuesRequests() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With FLAG_SECURE set, Android keeps the window's content out of screenshots and
        // non-secure displays.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Once setup has finished, the customSplash view is no longer in the hierarchy.
        assertNull(splash.findViewById(R.id.customSplash));
        assertTrue(DriveConfig.appLaunched);
        assertSame(splash, App.currentActivity);

        // Uses the port from the basepath resource so that a request built from the app's string
        // resources reaches this server.
        Server backend = Server.start(Uri.parse(app.getString(R.string.basepath)).getPort());
        // A one-slot array lets the listener lambdas store the outcome; it stays null until a
        // response or an error arrives.
        String[] reply = new String[1];
        try {
            App.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, app.getString(R.string.terms_condition_link),
                    response -> reply[0] = response, error -> reply[0] = "error " + error));
            // Volley delivers results on the main looper, so the loop keeps idling it; it gives up
            // after 10 seconds of wall time.
            for (long deadline = System.currentTimeMillis() + 10000; reply[0] == null && System.currentTimeMillis() < deadline; ) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            // The server is stopped even when the request loop throws.
            backend.stop();
        }
        assertNotNull(app.requestQueue);
        assertTrue(reply[0], reply[0].contains("Terms and Conditions"));
    }

    @Test
    public void goingToTheBackgroundFromTheMeScreenReturnsHome() {
        // The process lifecycle, driven by hand so that the gate (ON_RESUME) stays out of it.
        LifecycleOwner process = () -> null;
        // createUnsafe skips the main-thread check; the owner lambda only has to exist for the
        // registry to be built.
        LifecycleRegistry registry = LifecycleRegistry.createUnsafe(process);
        // App itself observes this registry, and ON_START puts the process in the foreground
        // before any screen exists.
        registry.addObserver(app);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Going to the background while the splash screen is current starts no activity.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        // A new foreground and background cycle with the Me screen current must start MainActivity
        // with FLAG_ACTIVITY_CLEAR_TOP and finish the Me activity.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking isolates CLEAR_TOP, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(me.isFinishing());
    }

    @Test
    public void gateFailsOnThisHostWithTheWarning() {
        // Registers the real process lifecycle provider, so the process ON_RESUME that runs the
        // gate reaches the app in this test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // contains: the process lifecycle is static, so Apps of earlier tests in this JVM observe it too.
        assertTrue(shownDialogs().contains(warning()));
        // The process goes to the background, so later tests start with the gate idle (OK is never pressed).
        splash.pause().stop();
        // ProcessLifecycleOwner delays its stop event, so a simulated second lets it be dispatched
        // before the test ends.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aDeviceWithoutARadioVersionCountsAsAnEmulator() {
        // A null radio version is the only device property this test changes.
        ShadowBuild.setRadioVersion(null);
        DeviceIntegrity.emulatorScore = -1; // the score is computed once per process
        assertTrue(DeviceIntegrity.isEmulator());
    }

    @Test
    public void integrityTokenFailureShowsTheWarning() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Requests an integrity token on this host and attaches the app's TaskFailureListener; the
        // failure is handled once the main looper runs.
        IntegrityManagerFactory.create(app)
                .requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(app.getString(R.string.nonce))
                        .setCloudProjectNumber(app.productNumber).build())
                .addOnFailureListener(new TaskFailureListener(app, 3));
        shadowOf(getMainLooper()).idle();
        // Exactly one dialog is showing, and it is the warning.
        assertEquals(Arrays.asList(warning()), shownDialogs());
    }
}
