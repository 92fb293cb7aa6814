/*
 * Implements ResponseCallback for one token refresh. Creating the object sends the request at
 * once, because the constructor starts a TokenRequestTask with this object as its callback.
 * onResult then takes one of two exits: store every field of a JSON reply that holds refresh_token
 * and call retryRequest, or blank the stored refresh_token and call onAuthFailed for every other
 * outcome, including a failed request, a reply without refresh_token and a reply that is not JSON.
 */
package app.remote;

import android.content.Context;

import org.json.JSONObject;

import java.util.Iterator;

import app.util.SecurePrefs;
import common.AppUtils;

/**
 * The app's token refresher. A caller whose request came back unauthorised constructs it with
 * the refresh URL (R.string.oauthexpire + the stored refresh_token). It sends the token request,
 * stores what the reply carries (refresh_token among it) and then lets the caller send its
 * request again, or drops the stored refresh token and tells it the refresh failed.
 */
public class TokenRefresher implements ResponseCallback {
    public final Context context;
    public final ApiResponseListener listener;

    public TokenRefresher(Context context, String url, ApiResponseListener listener) {
        this.context = context;
        this.listener = listener;
        new TokenRequestTask(context, this, null, false, url).execute();
    }

    @Override
    public void onResult(boolean success, String message) {
        // The unauthorised reply left the caller's progress dialog up.
        AppUtils.dismissProgress();
        try {
            if (success) {
                JSONObject reply = new JSONObject(message);
                if (reply.has("refresh_token")) {
                    // Every top-level key is stored under its own name, e.g.
                    // {"access_token":"a","refresh_token":"r"} stores both a and r.
                    Iterator<String> keys = reply.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getString turns a number into its text, so numeric fields are stored as
                        // text as well.
                        SecurePrefs.putSecureString(key, reply.getString(key), context);
                    }
                    listener.retryRequest();
                    // Returning here skips the failure path below.
                    return;
                }
            }
        } catch (Exception e) {
            // A reply that is not JSON lands here and then takes the failure path.
            e.printStackTrace();
        }
        // A refused refresh token is dropped, so the next call asks for a first grant.
        SecurePrefs.putSecureString("refresh_token", "", context);
        listener.onAuthFailed();
    }
}
