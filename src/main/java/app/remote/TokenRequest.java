/*
 * Volley JSON request for TokenRequestTask that authenticates with HTTP Basic credentials built
 * from two stored strings and also sends brand and device-id headers.
 */
package app.remote;

import android.util.Base64;

import com.amgeneral.amassurance.R;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import app.util.GeoUtils;
import app.util.SecurePrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenRequest extends JsonObjectRequest {
    public final TokenRequestTask task;

    public TokenRequest(TokenRequestTask tokenRequestTask, int method, String url, JSONObject requestBody, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, successListener, errorListener);
        task = tokenRequestTask;
    }

    @Override // JsonObjectRequest
    public Map<String, String> getHeaders() {
        String clientString = SecurePrefs.getRawString("clientstring", task.context);
        String secretString = SecurePrefs.getRawString("secretstr", task.context);
        // Joins the stored "clientstring" and "secretstr" values as client:secret and
        // Base64-encodes them. NO_WRAP keeps the result on one line so it is a single header
        // value; getBytes() uses the platform default charset.
        String credentials = Base64.encodeToString((clientString + ":" + secretString).getBytes(), Base64.NO_WRAP);
        HashMap headers = new HashMap();
        headers.put("Authorization", "Basic " + credentials);
        headers.put("brand", task.context.getResources().getString(R.string.app_brand));
        headers.put("deviceid", GeoUtils.getAndroidId(task.context));
        return headers;
    }

    @Override // JsonObjectRequest
    public Map<String, String> getParams() {
        HashMap params = new HashMap();
        if (task.isGetRequest) {
            int i = 0;
            try {
                // Only GET requests copy body fields into params. The task's constructor sets its
                // body to null, so the first names() call throws, the exception is caught and the
                // map comes back empty.
                while (i < task.requestBody.names().length()) {
                    String name = task.requestBody.names().getString(i);
                    params.put(name, "" + task.requestBody.get(task.requestBody.names().getString(i)));
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }
}
