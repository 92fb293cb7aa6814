/*
 * Symmetric encryption plus one shared progress dialog. encrypt and decrypt rebuild the cipher on
 * every call from DriveConfig's static key material, so that material must be loaded first, as
 * encryptNric does through SecurePrefs.loadKeys. Both turn any failure into a printed message and
 * a null result. showProgress and dismissProgress share one static dialog, so at most one is
 * tracked at a time.
 */
package common;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.DriveConfig;
import app.util.SecurePrefs;

/**
 * The app's request cipher and its progress dialog. The cipher is the one SecurePrefs uses for
 * nricno: AES/CBC/PKCS5Padding, key PBKDF2WithHmacSHA1 over the basic-data key and salt, IV from the
 * basic-data spec, Base64 NO_WRAP. The key material is the one SecurePrefs.loadKeys puts into
 * DriveConfig (aesSalt, aesIvSpec, aesPassword).
 */
public class AppUtils {
    /**
     * The only dialog this class tracks; null when none is tracked.
     */
    private static ProgressDialog progressDialog;

    public static String encrypt(String value) {
        try {
            // The text is encrypted as UTF-8 bytes and the output is Base64 without line breaks,
            // so it fits in one line of text.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            System.out.println("Error while encrypting: " + e);
            return null;
        }
    }

    public static String decrypt(String value) {
        try {
            // The exact inverse of encrypt. Input that isn't valid Base64, or that was made with
            // other key material, gives null.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("Error while decrypting: " + e);
            return null;
        }
    }

    /** The stored and sent form of an NRIC: encrypted with the key material kept in the preferences. */
    public static String encryptNric(String nric, Context context) {
        // Null, empty or blank input gives "" without loading keys. For example, "  " gives "".
        if (nric == null || nric.trim().length() == 0) {
            return "";
        }
        // Loads the key material first, because cipher reads DriveConfig when it runs.
        SecurePrefs.loadKeys(context);
        return encrypt(nric);
    }

    private static Cipher cipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // A new key is derived on every call, with 10 PBKDF2 rounds and 256-bit output. If
        // aesPassword is null this throws, and encrypt or decrypt returns null.
        KeySpec spec = new PBEKeySpec(DriveConfig.aesPassword.toCharArray(), DriveConfig.aesSalt.getBytes(), 10, 256);
        SecretKeySpec secret = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(mode, secret, new IvParameterSpec(DriveConfig.aesIvSpec.getBytes()));
        return cipher;
    }

    public static void showProgress(Context context) {
        // Any earlier dialog is closed first, so it never stays on screen untracked.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Reset even when the dialog was not showing, so a later dismiss does nothing.
        progressDialog = null;
    }
}
