/*
 * Runs StartupRouter through its four destinations. It writes the three SecurePrefs flags the
 * router reads, opens SplashActivity, runs the router, and checks the next activity started on the
 * application. Each case sets one more flag to "true" than the case before it, so the first flag
 * left empty decides the screen: terms, then the welcome slides, then signup, then the main
 * screen.
 */
package com.quamelor.onetouchUAT;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quamelor.onetouchUAT.slider.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.util.SecurePrefs;

/** Routing as it runs once the gate has passed, started behind the gate. */
@RunWith(RobolectricTestRunner.class)
public class StartupRouterTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * The flags are written before the splash and the router run, because the router reads them.
     * idleFor runs the main-looper tasks due within 200 ms, so a start posted with a short delay
     * is still seen.
     */
    private Intent route(String termsRead, String slidesSeen, String registered) {
        SecurePrefs.putSecureString("isTermsConditionsReadedII", termsRead, app);
        SecurePrefs.putSecureString("isFirstTimeLaunchII", slidesSeen, app);
        SecurePrefs.putSecureString("isRegisterUser", registered, app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        new StartupRouter(app.new PlayIntegrityTask("token")).run();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        // The start comes from the application rather than from an activity, so
        // FLAG_ACTIVITY_NEW_TASK has to be set. Masking checks that one bit whatever other flags
        // are present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return next;
    }

    @Test
    public void routesToTermsSlidesSignupOrHome() {
        assertEquals(TermsConditionActivity.class.getName(), route("", "", "").getComponent().getClassName());
        assertEquals(WelcomeActivity.class.getName(), route("true", "", "").getComponent().getClassName());
        assertEquals(SignupActivity.class.getName(), route("true", "true", "").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), route("true", "true", "true").getComponent().getClassName());
    }
}
