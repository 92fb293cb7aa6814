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
        SharedPreferences sp = ctx.getSharedPreferences(SecurePrefs.PREFS_NAME,0);
        if(sp.getString("isNewVal","")=="") {
            DriveConfig.startTime = getRawString("aessalt",ctx);
            DriveConfig.endTime = getRawString("aesivspec",ctx);
            DriveConfig.currentSpeedText = getRawString("aespassword",ctx);
            return false;
        }
        else {
            DriveConfig.startTime = getRawString("aessalt",ctx);
            DriveConfig.endTime = getRawString("aesivspec",ctx);
            DriveConfig.currentSpeedText = getRawString("aespassword",ctx);
            return true;
        }

    }

    public static void clearPrefs(Context ctx) {
        SharedPreferences.Editor sP=  ctx.getSharedPreferences(SecurePrefs.PREFS_NAME,0).edit();
        sP.clear();
        sP.commit();
    }






    public static String getRawString(String key, Context context) {
        // Every accessor here uses the same "KEY" preferences file.
        SharedPreferences pref=context.getSharedPreferences(PREFS_NAME, 0); // 0 - for private mode
        return pref.getString(key, "");
    }

    public static Integer getIntPref(String key, Context context) {
        SharedPreferences pref=context.getSharedPreferences(PREFS_NAME, 0); // 0 - for private mode
        return pref.getInt(key, 0);
    }

    public static String getSecureString(String key, Context context) {

        String _encryptedValue = "";
        SharedPreferences pref=context.getSharedPreferences(PREFS_NAME, 0); // 0 - for private mode
        _encryptedValue = pref.getString(key, "");
        if(key.equalsIgnoreCase("nricno")){
            String keyStr = "";

            // A stored value that is empty or blank returns "" without any decryption.
            if (_encryptedValue != null && _encryptedValue.trim().length() > 0) {
                _encryptedValue = pref.getString(key, "");
                try {
                    // The IV bytes are the raw stored "aesivspec" string. The key is
                    // PBKDF2-HMAC-SHA1 over "aespassword" and "aessalt", with 10 iterations and
                    // 256 bits.
                    IvParameterSpec iv = new IvParameterSpec(getRawString("aesivspec",context).toString().getBytes());
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    KeySpec spec = new PBEKeySpec(getRawString("aespassword",context).toCharArray(), getRawString("aessalt",context).toString().getBytes(), 10, 256);
                    SecretKey tmp = factory.generateSecret(spec);
                    SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                    cipher.init(Cipher.DECRYPT_MODE, secret, iv);
                    byte[] decryptedPlainText = cipher.doFinal(Base64.decode(_encryptedValue, Base64.NO_WRAP));
                    keyStr = new String(decryptedPlainText);
                } catch (Exception e) {
                    // A decryption failure returns null rather than "", so callers must handle
                    // both.
                    keyStr=null;
                    System.out.println("Error while decrypting: " + e.toString());
                }
                return  keyStr;
            }
            return  "";
        }else if (!loadKeys(context) || (key=="isTermsConditionsReadedII" || key=="isFirstTimeLaunchII" || key=="isRegisterUser" || key=="isNewVal" || key=="isNewVal" || key=="isNewVal")) {
            return  pref.getString(key, "");
        }
        if (_encryptedValue != null && _encryptedValue.trim().length() > 0) {
            _encryptedValue = pref.getString(key, "");
            _encryptedValue = AppUtils.decrypt(_encryptedValue);
        } else {
            _encryptedValue = "";
        }
        return  _encryptedValue;
    }

    public static void putInt(String key,Integer value, Context context) {
        SharedPreferences sP=  context.getSharedPreferences(PREFS_NAME,0);
        SharedPreferences.Editor edituserInput = sP.edit();
        edituserInput.putInt(key, value);
        edituserInput.commit();
    }

    public static void putSecureString(String key,String value, Context context) {
        if(key.equalsIgnoreCase("nricno")){
            // A null or blank NRIC is stored as "", not encrypted.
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

        SharedPreferences sP=  context.getSharedPreferences(PREFS_NAME,0);
        SharedPreferences.Editor edituserInput = sP.edit();
        edituserInput.putString(key, value);
        edituserInput.commit();
    }
    /**
     * Writes the value as given, with no encryption for any key.
     */
    public static void putString(String key,String value, Context context) {
        SharedPreferences sP=  context.getSharedPreferences(PREFS_NAME,0);
        SharedPreferences.Editor edituserInput = sP.edit();
        edituserInput.putString(key, value);
        edituserInput.commit();
    }


}
