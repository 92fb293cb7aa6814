/*
 * Tests ProfileActivity with a seeded user signed in on a local server. It covers loading the
 * profile, the Edit and Save cycle with its field checks and refusals, the unregistered points
 * path, the biometric switch and account removal. Each test starts the server before and stops it
 * after, and waits for the name field as the sign that the profile reply arrived.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.amgeneral.amassurance.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Server server;

    @Before
    public void signIn() throws Exception {
        server = SignedInUser.start(SignedInUser.IC);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The name field is filled only after the server reply, so it is waited for before anything is
     * checked.
     */
    private ProfileActivity loaded(Intent intent) throws InterruptedException {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        HomeTestSupport.waitFor(() -> activity.name.getText().length() > 0);
        return activity;
    }

    /**
     * Idles first so a dialog posted by the last click exists, then presses a button on the newest
     * AppCompat dialog.
     */
    private void click(int button) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void loadEditAndSaveKeepsTheRegisteredFlag() throws Exception {
        ProfileActivity activity = loaded(new Intent(context, ProfileActivity.class));
        assertEquals(SignedInUser.IC, activity.icNumber.getText().toString());
        // Loading also saves the server's profile, email included, in the local database.
        assertEquals("ann@example.com", new ProfileDatabaseHelper(context).loadProfile().getProfileEmail());

        // The first click turns editing on; the second click, after a change, saves.
        activity.save.performClick();
        activity.name.setText("Ann Lee");
        activity.save.performClick();
        assertEquals("Your profile has been updated.", SignedInUser.dialogMessage(null));
        assertEquals("Edit", activity.save.getText().toString());
        assertFalse(activity.name.isEnabled());
        // The biometric switch was never turned on, so N is stored.
        assertEquals("N", SecurePrefs.getSecureString("isBioEnabled", context));
        assertTrue(new ProfileDatabaseHelper(context).loadProfile().isRegister());
        // A fresh load shows the new name, so the change reached the server.
        assertEquals("Ann Lee", loaded(new Intent(context, ProfileActivity.class)).name.getText().toString());
    }

    @Test
    public void refusedIcChangeKeepsTheStoredIc() throws Exception {
        ProfileActivity activity = loaded(new Intent(context, ProfileActivity.class));
        activity.save.performClick();
        // The server refuses the IC change, and the stored nricno stays as it was.
        activity.icNumber.setText("900101015555");
        activity.save.performClick();
        assertTrue(SignedInUser.dialogMessage(null).startsWith("This device is not registered"));
        assertEquals(SignedInUser.IC, SecurePrefs.getSecureString("nricno", context));
    }

    @Test
    public void fieldChecksStopTheSave() throws Exception {
        ProfileActivity activity = loaded(new Intent(context, ProfileActivity.class));
        activity.save.performClick();
        activity.email.setText("");
        activity.save.performClick();
        assertEquals("Please enter Email ID", SignedInUser.dialogMessage(null));
        // The button still reads Save, so the screen stays in edit mode.
        assertEquals("Save", activity.save.getText().toString());
    }

    @Test
    public void unregisteredPointsUserGoesOnToTripHistoryAndStaysRegistered() throws Exception {
        ProfileDatabaseHelper store = new ProfileDatabaseHelper(context);
        // The stored profile is marked unregistered first, so the UNREGISTER_POINT path has
        // something to register.
        com.quamelor.Data.ProfileData unregistered = store.loadProfile();
        unregistered.setRegister(false);
        store.saveProfile(unregistered);
        ProfileActivity activity = loaded(new Intent(context, ProfileActivity.class).putExtra("userType", "UNREGISTER_POINT"));
        assertEquals("Register", activity.title.getText().toString());
        // In this mode one click saves with no edit step, then opens trip history and finishes.
        activity.save.performClick();
        assertEquals(TripHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(store.loadProfile().isRegister());
    }

    @Test
    public void cancelOnTheBiometricPromptTurnsTheSwitchOff() throws Exception {
        org.robolectric.shadows.ShadowFingerprintManager fingerprints = org.robolectric.shadow.api.Shadow.extract(
                context.getSystemService(Context.FINGERPRINT_SERVICE));
        // Fake fingerprint hardware with one enrolled print, so turning the switch on brings up
        // the biometric prompt.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        ProfileActivity activity = loaded(new Intent(context, ProfileActivity.class));
        activity.save.performClick();
        activity.biometricSwitch.setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The prompt's cancel button is not reachable as a view here. Its listener is taken from
        // androidx.biometric's view model by reflection and called as a negative click.
        Object viewModel = new androidx.lifecycle.ViewModelProvider(activity).get(
                Class.forName("androidx.biometric.BiometricViewModel").asSubclass(androidx.lifecycle.ViewModel.class));
        java.lang.reflect.Method cancel = viewModel.getClass().getDeclaredMethod("getNegativeButtonListener");
        cancel.setAccessible(true);
        ((android.content.DialogInterface.OnClickListener) cancel.invoke(viewModel)).onClick(null, AlertDialog.BUTTON_NEGATIVE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.biometricSwitch.isChecked());
        activity.save.performClick();
        assertEquals("Your profile has been updated.", SignedInUser.dialogMessage(null));
        assertEquals("N", SecurePrefs.getSecureString("isBioEnabled", context));
    }

    @Test
    public void biometricSwitchWithoutHardwareOnlyInforms() throws Exception {
        ProfileActivity activity = loaded(new Intent(context, ProfileActivity.class));
        activity.save.performClick();
        activity.biometricSwitch.setChecked(true);
        // Without fingerprint hardware the switch only shows a message, and bioInd already reads
        // Y.
        assertEquals("Biometric Feature is not Enabled! ", SignedInUser.dialogMessage(null));
        assertEquals("Y", activity.bioInd);
        // An authentication error from the callback turns the switch off and sets bioInd back to
        // N.
        new ProfileBiometricCallback(activity).onAuthenticationError(13, "Cancel");
        assertFalse(activity.biometricSwitch.isChecked());
        assertEquals("N", activity.bioInd);
    }

    @Test
    public void removeAccountWipesAndOpensSignup() throws Exception {
        ProfileActivity activity = loaded(new Intent(context, ProfileActivity.class));
        activity.removeAccount.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.removeaccountsuccess), SignedInUser.dialogMessage(confirm));
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // Back leaves it up: the account is gone
        // Pressing the success dialog's button completes the removal. The raw nricno is emptied,
        // the profile is unregistered, and signup opens as a new task that clears the old one.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", SecurePrefs.getRawString("nricno", context));
        assertFalse(new ProfileDatabaseHelper(context).loadProfile().isRegister());
        Intent signup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, signup.getFlags());
        // The server's validation for the same IC is expected to carry E010 now.
        assertTrue(SignedInUser.post("signupvalidate", new org.json.JSONObject().put("ic", SignedInUser.IC)).contains("E010"));
    }
}
