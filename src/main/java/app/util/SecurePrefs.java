/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, with plain and protected string
 * reads and writes plus int helpers. The nricno entry is written through AppUtils.encryptNric and
 * read back here with AES/CBC, using a PBKDF2 key built from the stored salt, password and IV
 * entries. Other entries go through AppUtils.encrypt and decrypt, unless loadKeys returns false or
 * the key is one of the listed flag keys. Every write uses commit, so it is finished before the
 * method returns.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import common.AppUtils;

public class SecurePrefs{

    public static final String PREFS_NAME = "KEY";

    /**
     * Copies the salt, IV and password entries into DriveConfig on every call. The result decides
     * whether getSecureString and putSecureString pass values through AppUtils.
     */
    public static boolean loadKeys(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SecurePrefs.PREFS_NAME, Context.MODE_PRIVATE);
        // The branch taken depends only on the isNewVal entry. Both branches copy the same three
        // entries, so only the return value differs.
        if(sp.getString("isNewVal","")=="") {
            DriveConfig.aesSalt = getRawString("aessalt",ctx);
            DriveConfig.aesIvSpec = getRawString("aesivspec",ctx);
            DriveConfig.aesPassword = getRawString("aespassword",ctx);
            return false;
        }
        else {
            DriveConfig.aesSalt = getRawString("aessalt",ctx);
            DriveConfig.aesIvSpec = getRawString("aesivspec",ctx);
            DriveConfig.aesPassword = getRawString("aespassword",ctx);
            return true;
        }

    }

    /**
     * Removes every entry in the file, including the salt, IV and password entries that nricno
     * decryption needs.
     */
    public static void clearPrefs(Context ctx) {
        SharedPreferences.Editor editor=  ctx.getSharedPreferences(SecurePrefs.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }






    public static String getRawString(String key, Context context) {
        SharedPreferences pref=context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as an empty string.
        return pref.getString(key, "");
    }

    public static Integer getIntPref(String key, Context context) {
        SharedPreferences pref=context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return pref.getInt(key, 0);
    }

    /**
     * nricno is decrypted here directly. Every other key first calls loadKeys, which also reloads
     * DriveConfig. The value is returned as stored when loadKeys returns false or the key is a
     * listed flag. Otherwise a non-blank value goes through AppUtils.decrypt, and a blank one
     * gives an empty string.
     */
    public static String getSecureString(String key, Context context) {

        String storedValue = "";
        SharedPreferences pref=context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        storedValue = pref.getString(key, "");
        if(key.equalsIgnoreCase("nricno")){
            String keyStr = "";

            if (storedValue != null && storedValue.trim().length() > 0) {
                storedValue = pref.getString(key, "");
                try {
                    // AES/CBC needs a 16-byte IV, so the aesivspec entry must encode to exactly 16
                    // bytes; otherwise init throws and null is returned.
                    IvParameterSpec iv = new IvParameterSpec(getRawString("aesivspec",context).toString().getBytes());
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // The key comes from PBKDF2 with HMAC-SHA1, 10 iterations and 256-bit output,
                    // using the stored password and salt. Whatever wrote the value must have used
                    // the same parameters and stored Base64 of the ciphertext.
                    KeySpec spec = new PBEKeySpec(getRawString("aespassword",context).toCharArray(), getRawString("aessalt",context).toString().getBytes(), 10, 256);
                    SecretKey tmp = factory.generateSecret(spec);
                    SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                    cipher.init(Cipher.DECRYPT_MODE, secret, iv);
                    byte[] decryptedPlainText = cipher.doFinal(Base64.decode(storedValue, Base64.NO_WRAP));
                    keyStr = new String(decryptedPlainText);
                } catch (Exception e) {
                    // Any failure, such as bad Base64, a wrong key or bad padding, yields null
                    // rather than an empty string. Callers can therefore see three outcomes for
                    // nricno: text, empty or null.
                    keyStr=null;
                    System.out.println("Error while decrypting: " + e.toString());
                }
                return  keyStr;
            }
            return  "";
        }else if (!loadKeys(context) || (key=="isTermsConditionsReadedII" || key=="isFirstTimeLaunchII" || key=="isRegisterUser" || key=="isNewVal" || key=="isNewVal" || key=="isNewVal")) {
            return  pref.getString(key, "");
        }
        if (storedValue != null && storedValue.trim().length() > 0) {
            storedValue = pref.getString(key, "");
            storedValue = AppUtils.decrypt(storedValue);
        } else {
            storedValue = "";
        }
        return  storedValue;
    }

    public static void putInt(String key,Integer value, Context context) {
        SharedPreferences prefs=  context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Mirrors getSecureString. nricno goes through AppUtils.encryptNric. Flag keys, and any key
     * while loadKeys returns false, are written as given. Other non-blank values go through
     * AppUtils.encrypt. A null or blank value in the encrypting branches is stored as an empty
     * string.
     */
    public static void putSecureString(String key,String value, Context context) {
        if(key.equalsIgnoreCase("nricno")){
            if (value != null && value.trim().length() > 0) {
                value = AppUtils.encryptNric(value,context);
            } else {
                value = "";
            }
        }else  if (!loadKeys(context) || (key=="isTermsConditionsReadedII" || key=="isFirstTimeLaunchII" || key=="isRegisterUser" || key=="isNewVal")) {
            // stored unencrypted
        }else  if (value != null && value.trim().length() > 0) {
            value = AppUtils.encrypt(value);
        } else {
            value = "";
        }

        SharedPreferences prefs=  context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static void putString(String key,String value, Context context) {
        SharedPreferences prefs=  context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


}
