/*
 * Runs the signup, login, biometric, forgot-password and token-refresh screens against the
 * in-process server. Each test starts the server on the default port, sets the device id to
 * device-a, and stops the server afterwards. The helpers read the latest alert, press its buttons
 * after idling the main looper, fill the signup form and drive a whole registration, so many tests
 * begin with register(). Replies arrive asynchronously, so tests wait with waitFor for an alert or
 * a started activity instead of asserting right after a click. appOutput collects what the app
 * printed or logged so tests can check that personal details stay out of the output.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amgeneral.amassurance.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.DeviceIntegrity;
import app.util.GeoUtils;
import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import server.Server;
import static com.quamelor.onetouchUAT.HomeTestSupport.waitFor;
import server.TripsFixture;

/** Signup, login, biometric login, forgot password and token refresh against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignupLoginTest {
    /**
     * The same IC and password as SignedInUser's, so both helpers register the same user.
     */
    static final String IC = "900115101234";
    static final String PASSWORD = "Abcdef1!";

    Server server;
    Context context;

    @Before
    public void startServer() throws Exception {
        server = Server.start(Server.DEFAULT_PORT);
        context = RuntimeEnvironment.getApplication();
        device("device-a");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Changing ANDROID_ID is how a test moves the same user to another device.
     */
    void device(String id) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** The message of the alert on screen, or null. */
    static String message() {
        // Anything but a showing AlertDialog counts as no message, so progress dialogs and
        // dismissed alerts both read as null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String awaitMessage() throws InterruptedException {
        // Polls until an alert shows, then reads it once more for the caller.
        waitFor(() -> message() != null);
        return message();
    }

    static void press(int button) {
        shadowOf(Looper.getMainLooper()).idle(); // the buttons are wired when the dialog has shown
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // A second idle runs whatever the button's listener posted, such as starting the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** What the app printed or logged while the step ran; the in-process server's own lines left out. */
    static String appOutput(Callable<?> step) throws Exception {
        // The log is cleared first so only this step's entries are collected; lines beginning
        // "server: " are dropped because the server prints to the same stream.
        ShadowLog.clear();
        StringBuilder output = new StringBuilder(HomeTestSupport.printed(step).replaceAll("(?m)^server: .*$", ""));
        ShadowLog.getLogs().forEach(item -> output.append(item.msg).append('\n'));
        return output.toString();
    }

    SignupActivity openSignup() throws InterruptedException {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // isNewVal becomes "true" only once basicdata has been fetched and stored, so forms aren't
        // sent before the key material exists.
        waitFor(() -> "true".equals(SecurePrefs.getRawString("isNewVal", context)));
        return activity;
    }

    /**
     * Selects the new-IC option and fills every field with valid values; the name is a parameter
     * so a test can leave it empty.
     */
    void fillForm(SignupActivity activity, String name) {
        ((RadioButton) activity.findViewById(R.id.radionewic)).setChecked(true);
        type(activity, R.id.edticno, IC);
        type(activity, R.id.edtname, name);
        type(activity, R.id.edtphone, "0123456789");
        type(activity, R.id.edtemail, "ann@example.com");
        type(activity, R.id.edtpassword, PASSWORD);
        type(activity, R.id.edtconpassword, PASSWORD);
    }

    /** Registers IC on this device through the signup screen; returns the screen the OK opened. */
    Intent register() throws InterruptedException {
        SignupActivity activity = openSignup();
        fillForm(activity, "Ann Tan");
        activity.findViewById(R.id.butregister).performClick();
        awaitMessage(); // signupvalidate: not registered yet, the full form is needed
        // The first click only checks the IC; for an IC the server doesn't know yet icVerified
        // stays false, and the second click sends the full signup.
        assertFalse(activity.icVerified);
        press(AlertDialog.BUTTON_POSITIVE);
        activity.findViewById(R.id.butregister).performClick();
        awaitMessage(); // signup: registered
        press(AlertDialog.BUTTON_POSITIVE);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void basicDataStoresKeyMaterialAndPasswordRules() throws Exception {
        openSignup();
        assertFalse(SecurePrefs.getRawString("aessalt", context).isEmpty());
        // The stored IV spec is expected to be exactly 16 characters long.
        assertEquals(16, SecurePrefs.getRawString("aesivspec", context).length());
        assertFalse(SecurePrefs.getRawString("aespassword", context).isEmpty());
        assertFalse(SecurePrefs.getRawString("clientstring", context).isEmpty());
        assertFalse(SecurePrefs.getRawString("secretstr", context).isEmpty());
        // The minimum password length comes from basicdata and is expected to be 8.
        assertEquals(8, (int) SecurePrefs.getIntPref("minpwdlength", context));
        assertFalse(SecurePrefs.getRawString("regpwdstr", context).isEmpty());
    }

    @Test
    public void registrationValidatesThenSavesProfileAndOpensHome() throws Exception {
        SignupActivity activity = openSignup();
        // An empty name gets past the IC check, but the second click stops locally with err_name.
        fillForm(activity, "");
        activity.findViewById(R.id.butregister).performClick();
        awaitMessage(); // signupvalidate: not registered yet, the full form is needed
        press(AlertDialog.BUTTON_POSITIVE);
        activity.findViewById(R.id.butregister).performClick();
        assertEquals(context.getString(R.string.err_name), message());
        press(AlertDialog.BUTTON_POSITIVE);
        type(activity, R.id.edtname, "Ann Tan");
        // A lower-case-only password of minimum length is rejected locally: a popup shows the
        // regpwdstr rule text instead of an alert.
        type(activity, R.id.edtpassword, "abcdefgh");
        activity.findViewById(R.id.butregister).performClick();
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals(SecurePrefs.getRawString("regpwdstr", context), ((TextView) tooltip.getContentView()).getText().toString());
        tooltip.dismiss();
        type(activity, R.id.edtpassword, PASSWORD);
        // Output is captured around the real signup so the next line can check that the email
        // address never shows in it.
        String output = appOutput(() -> {
            activity.findViewById(R.id.butregister).performClick();
            return awaitMessage(); // signup: registered
        });
        assertFalse(output, output.contains("ann@example.com")); // the request's body stays out of the log
        press(AlertDialog.BUTTON_POSITIVE);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", SecurePrefs.getSecureString("isRegisterUser", context));
        assertEquals(IC, new ProfileDatabaseHelper(context).loadProfile().getProfileIcno());
        assertEquals(IC, SecurePrefs.getSecureString("nricno", context));
    }

    @Test
    public void icCheckForceRegistersAnIcOfAnotherDeviceThenConfirmsIt() throws Exception {
        register();
        // the same IC on a new device
        SecurePrefs.clearPrefs(context);
        new ProfileDatabaseHelper(context).clearProfiles();
        device("device-b");
        SignupActivity activity = openSignup();
        fillForm(activity, "Ann Tan");
        activity.findViewById(R.id.butregister).performClick();
        awaitMessage(); // E011: registered elsewhere, confirm to register here
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the E011 alert sets forceRegister, so the next click sends the signup with
        // force.
        assertTrue(activity.forceRegister);
        activity.findViewById(R.id.butregister).performClick(); // signup with isForceRegister "Y"
        awaitMessage();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // R000: the IC is now this device's; the check fills the user's details
        activity = openSignup();
        ((RadioButton) activity.findViewById(R.id.radionewic)).setChecked(true);
        type(activity, R.id.edticno, IC);
        SignupActivity checked = activity;
        String output = appOutput(() -> {
            checked.findViewById(R.id.butregister).performClick();
            return awaitMessage();
        });
        assertFalse(output, output.contains("ann@example.com")); // the decrypted details stay out of the log
        assertEquals("Ann Tan", activity.name);
        assertEquals("0123456789", activity.mobileNo);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outdatedAppIsSentToTheStoreListing() throws Exception {
        SignupActivity activity = openSignup();
        // The server now demands a newer app version, so the next request is answered with the
        // update notice.
        TripsFixture.requireAppVersion(server, "9.0.0");
        fillForm(activity, "Ann Tan");
        activity.findViewById(R.id.butregister).performClick();
        assertTrue(awaitMessage().startsWith("A new version")); // R013 notice
        press(AlertDialog.BUTTON_POSITIVE);
        // OK finishes the screen, clears isNewVal and opens the store listing.
        assertTrue(activity.isFinishing());
        assertEquals("", SecurePrefs.getRawString("isNewVal", context));
        assertEquals("market://details?id=com.amgeneral.amassurance", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anotherIcThanTheLocalProfileOffersToClearOrStartOver() throws Exception {
        ShadowBuild.setRadioVersion("M8996-1.0"); // a phone's baseband: the IC check runs only off emulators
        DeviceIntegrity.emulatorScore = -1;
        register();
        SignupActivity activity = openSignup();
        ((RadioButton) activity.findViewById(R.id.radionewic)).setChecked(true);
        // The IC field needs focus so that moving focus away below runs the local comparison with
        // the stored profile's IC.
        activity.icEditText.requestFocus();
        type(activity, R.id.edticno, "880101101234");
        activity.nameEditText.requestFocus(); // the IC field loses focus: local check
        assertTrue(message().startsWith("IC number mismatch"));
        // The negative button clears the IC field; the positive button on the second try leaves
        // the local profile unregistered and icVerified false.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", activity.icEditText.getText().toString());

        activity.icEditText.requestFocus();
        type(activity, R.id.edticno, "880101101234");
        activity.nameEditText.requestFocus();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new ProfileDatabaseHelper(context).loadProfile().isRegister());
        assertFalse(activity.icVerified);
    }

    @Test
    public void icNumberDateRules() {
        assertTrue(GeoUtils.isValidIdNumber("900430101234"));
        assertFalse(GeoUtils.isValidIdNumber("900431101234")); // April has 30 days
        assertFalse(GeoUtils.isValidIdNumber("900015101234")); // month 00
        assertTrue(GeoUtils.isValidIdNumber("000229101234")); // 2000 is a leap year
        assertFalse(GeoUtils.isValidIdNumber("010229101234"));
    }

    /**
     * Starts login and fills in IC and password without clicking anything.
     */
    LoginActivity openLogin(String ic, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edticno, ic);
        type(activity, R.id.edtpassword, password);
        return activity;
    }

    @Test
    public void loginNeedsTheStoredIcAndTheEchoedIdentity() throws Exception {
        register();
        // An IC other than the stored nricno is refused locally with err_loginic_missmatch before
        // any request.
        LoginActivity activity = openLogin("880101101234", PASSWORD);
        activity.findViewById(R.id.butlogin).performClick();
        assertEquals(context.getString(R.string.err_loginic_missmatch), message());
        press(AlertDialog.BUTTON_POSITIVE);

        // started without navigateTo (the dashboard's Me card): still leaves the login screen
        activity = openLogin(IC, PASSWORD);
        activity.findViewById(R.id.butlogin).performClick();
        LoginActivity login = activity;
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Without a navigateTo extra, a successful login opens ClaimsMenuActivity.
        assertEquals(ClaimsMenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginAfterARefusedTokenRefreshWorks() throws Exception {
        register();
        // The server forgets every token it issued, so the stored refresh token is refused on the
        // next 401.
        TripsFixture.forgetTokens(server);
        LoginActivity activity = openLogin(IC, PASSWORD);
        activity.findViewById(R.id.butlogin).performClick(); // 401, and the refresh is refused
        assertEquals(context.getString(R.string.authresponsemesg), awaitMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        activity.findViewById(R.id.butlogin).performClick(); // 401, a first grant, the login again
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ClaimsMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineCallReportsNoConnection() throws Exception {
        register();
        // With no active network the app reports the connection message itself.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openLogin(IC, PASSWORD).findViewById(R.id.butlogin).performClick();
        assertEquals("Check your Internet Connection", awaitMessage());
    }

    @Test
    public void loginOfAnIcNotRegisteredHereWipesAndReturnsToSignup() throws Exception {
        SignupActivity signup = openSignup();
        fillForm(signup, "Ann Tan");
        // The validate-only click stores nricno without registering the IC, so the login below
        // gets E034, which wipes nricno and sends the user to signup.
        signup.findViewById(R.id.butregister).performClick(); // stores nricno, IC not registered
        awaitMessage();
        press(AlertDialog.BUTTON_POSITIVE);

        LoginActivity activity = openLogin(IC, PASSWORD);
        activity.findViewById(R.id.butlogin).performClick();
        awaitMessage(); // E034
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", SecurePrefs.getRawString("nricno", context));
        assertEquals(SignupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void biometricSuccessStoresThePasswordFromUserInfo() throws Exception {
        register();
        // A stale password is stored first so the assertion shows it was replaced by the one from
        // the user info.
        SecurePrefs.putSecureString("password", "stale", context);
        Intent intent = new Intent(context, LoginActivity.class).putExtra("navigateTo", "navigateProfile");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The biometric callback is driven directly with a null result; the navigateProfile extra
        // leads to MeActivity.
        new LoginBiometricCallback(activity).onAuthenticationSucceeded(null);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PASSWORD, SecurePrefs.getSecureString("password", context));
    }

    @Test
    public void forgotPasswordSendsOtpResendsAfterTheTimerThenChangesPassword() throws Exception {
        register();
        LoginActivity login = openLogin(IC, "");
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is redirected because the server prints the OTP there; it is restored in
        // finally even if an assertion fails.
        System.setOut(new PrintStream(printed, true));
        ForgotpwdActivity activity;
        try {
            login.findViewById(R.id.txtreset).performClick();
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(ForgotpwdActivity.class.getName(), intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(ForgotpwdActivity.class, intent).setup().get();
            press(AlertDialog.BUTTON_POSITIVE); // the OTP-sent message
            assertFalse(activity.resendText.isEnabled());
            // Idles the main looper past the resend timer, which is what re-enables the resend
            // link.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
            assertTrue(activity.resendText.isEnabled());
            activity.resendText.performClick(); // a new OTP, and the timer again
            awaitMessage();
            press(AlertDialog.BUTTON_POSITIVE);
            assertFalse(activity.resendText.isEnabled());
        } finally {
            System.setOut(console);
        }
        // Takes the last six-digit number printed after "OTP"; the last match is the resent code,
        // so that is the one typed in.
        Matcher otp = Pattern.compile("OTP.* (\\d{6})\\b").matcher(printed.toString());
        String lastOtp = null;
        while (otp.find()) {
            lastOtp = otp.group(1);
        }
        // Submit stays disabled until the OTP and password fields are filled.
        assertFalse(activity.findViewById(R.id.butsubmit).isEnabled());
        type(activity, R.id.edtotp, lastOtp);
        type(activity, R.id.edtpassword, "Newpass1!");
        type(activity, R.id.edtconpassword, "Newpass1!");
        activity.findViewById(R.id.butsubmit).performClick();
        awaitMessage(); // R000
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void integrityVerdictRefusalShowsTheWarning() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        ((App) context).new PlayIntegrityTask("token").execute();
        assertEquals(context.getString(R.string.jailbrokenmsg), awaitMessage());
    }

    @Test
    public void unauthorisedCallRefreshesTheTokenAndRetriesOrReportsTheFailure() throws Exception {
        SignupActivity activity = openSignup();
        fillForm(activity, "Ann Tan");
        String client = SecurePrefs.getRawString("clientstring", context);
        // An unknown client string makes the token refresh fail: the call reports authresponsemesg
        // and refresh_token is cleared.
        SecurePrefs.putString("clientstring", "unknown", context);
        activity.findViewById(R.id.butregister).performClick(); // 401, and the refresh is refused
        assertEquals(context.getString(R.string.authresponsemesg), awaitMessage());
        assertEquals("", SecurePrefs.getRawString("refresh_token", context));
        press(AlertDialog.BUTTON_POSITIVE);

        // With the real client restored, the next 401 refreshes the token and repeats the same
        // signupvalidate call.
        SecurePrefs.putString("clientstring", client, context);
        activity.findViewById(R.id.butregister).performClick(); // 401, refresh, the same call again
        assertNotNull(awaitMessage());
        assertFalse(activity.icVerified); // the retried signupvalidate's answer arrived
        assertFalse(SecurePrefs.getSecureString("refresh_token", context).isEmpty());
    }
}
