/*
 * Checks the URL that ClaimsRegisterActivity loads into its WebView. In register mode it is
 * url_claims_register followed by encrypted, tilde-separated claim details; in status mode it is
 * url_claims_status alone. Each test first stores the key material and a profile, so the encrypted
 * part can be decrypted with AppUtils.decrypt and its fields compared.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.quamelor.Data.ProfileData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.ProfileDatabaseHelper;
import app.util.SecurePrefs;
import common.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ClaimsRegisterActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void keysAndProfile() {
        // loadKeys runs after the three values are stored, because it reads them.
        SecurePrefs.putString("aessalt", "salt-of-the-test", context);
        SecurePrefs.putString("aesivspec", "0123456789abcdef", context);
        SecurePrefs.putString("aespassword", "test-key", context);
        SecurePrefs.loadKeys(context);
        // The saved profile supplies the name and phone fields of the encrypted details.
        ProfileData profile = new ProfileData();
        profile.setProfileName("Ali");
        profile.setProfilePhone("0123456789");
        new ProfileDatabaseHelper(context).saveProfile(profile);
    }

    private String loadedUrl(Intent intent) {
        ClaimsRegisterActivity activity = Robolectric.buildActivity(ClaimsRegisterActivity.class, intent).setup().get();
        // Returns the last URL the WebView was asked to load during setup.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void registerLinkCarriesEncryptedClaimDetails() {
        Intent intent = new Intent(context, ClaimsRegisterActivity.class).putExtra("claimdetails", "[{\"vehicle\":\"WXY1234\",\"sosApplicable\":\"Y\"}]");
        String url = loadedUrl(intent);
        String prefix = context.getString(com.amgeneral.amassurance.R.string.url_claims_register);
        assertTrue(url.startsWith(prefix));
        // Cutting off the prefix leaves only the encrypted payload.
        String plain = AppUtils.decrypt(url.substring(prefix.length()));
        // The payload starts with a fixed tag, then the vehicle, the profile name and phone, then
        // NA and A; the rest varies, so only the start is compared, and the decrypted text is
        // shown on failure.
        assertTrue(plain, plain.startsWith("onetouch~WXY1234~Ali~0123456789~NA~A~"));
    }

    @Test
    public void statusModeAndSeveralVehicles() {
        Intent status = new Intent(context, ClaimsRegisterActivity.class).putExtra("claimdetails", "[]").putExtra("claimstatus", true);
        // With claimstatus true, the status link is loaded with nothing appended.
        assertEquals(context.getString(com.amgeneral.amassurance.R.string.url_claims_status), loadedUrl(status));
        Intent two = new Intent(context, ClaimsRegisterActivity.class).putExtra("claimdetails", "[{\"vehicle\":\"A1\"},{\"vehicle\":\"B2\"}]");
        String prefix = context.getString(com.amgeneral.amassurance.R.string.url_claims_register);
        // With two vehicles no single vehicle is chosen, so NA stands in the vehicle field.
        assertTrue(AppUtils.decrypt(loadedUrl(two).substring(prefix.length())).startsWith("onetouch~NA~"));
    }
}
