/*
 * Drives MeActivity under Robolectric: the one-time biometric hint dialog and its stored answer,
 * the menu rows and back button, and the idle timeout that finishes the screen. Both tests see the
 * hint on their first launch, so each one starts without a stored answer.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.ProfileData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Class name of the next started activity. It throws if nothing was started, so every use also
     * asserts that a start happened.
     */
    private String next(MeActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hintDialogUntilAnsweredThenMenuNavigates() {
        MeActivity activity = Robolectric.buildActivity(MeActivity.class).setup().get();
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // Answering yes stores Y under bioAlertDisplay and opens ProfileActivity.
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Y", SecurePrefs.getSecureString("bioAlertDisplay", context));
        assertEquals(ProfileActivity.class.getName(), next(activity));
        // Clears the dialog record, so the second launch can prove the hint stays away once Y is
        // stored.
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(MeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.linMyPolicies).performClick();
        assertEquals(MyPolicyActivity.class.getName(), next(activity));
        activity.findViewById(R.id.linPointsHistory).performClick();
        // With no registered profile saved, points history starts an activity marked
        // UNREGISTER_POINT instead of trip history.
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals("UNREGISTER_POINT", register.getStringExtra("userType"));
        ProfileData registered = new ProfileData();
        registered.setRegister(true);
        new ProfileDatabaseHelper(context).saveProfile(registered);
        // The same click, after a registered profile is saved, goes straight to
        // TripHistoryActivity.
        activity.findViewById(R.id.linPointsHistory).performClick();
        assertEquals(TripHistoryActivity.class.getName(), next(activity));
        activity.findViewById(R.id.imgBack).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Compares the whole flag set, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeringNoAlsoStopsTheHintAndIdleTimeoutCloses() {
        MeActivity activity = Robolectric.buildActivity(MeActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering no also stores Y, so the hint does not come back, but it starts nothing.
        assertEquals("Y", SecurePrefs.getSecureString("bioAlertDisplay", context));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Runs posted work one second past the meidletimeout resource; by then the activity must
        // have finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(context.getResources().getInteger(R.integer.meidletimeout) + 1000));
        assertTrue(activity.isFinishing());
    }
}
