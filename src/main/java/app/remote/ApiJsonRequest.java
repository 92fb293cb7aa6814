/*
 * Volley JSON request for ApiRequestTask that builds its headers and form params from the task's
 * state. GET requests send the body's fields as extra headers. POST requests list them as params,
 * but by then doInBackground has already swapped the body for its encrypted requestData wrapper.
 */
package app.remote;

import com.amgeneral.amassurance.R;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import app.util.GeoUtils;
import app.util.SecurePrefs;

import common.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiJsonRequest extends JsonObjectRequest {
    public final ApiRequestTask task;

    public ApiJsonRequest(ApiRequestTask apiRequestTask, int method, String url, JSONObject requestBody, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, successListener, errorListener);
        task = apiRequestTask;
    }

    @Override // JsonObjectRequest
    public Map<String, String> getHeaders() {
        HashMap headers = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("brand", task.context.getResources().getString(R.string.app_brand));
        headers.put("deviceid", GeoUtils.getAndroidId(task.context));
        headers.put("appVersion", "3.5.2");
        // userName carries the stored "nricno" string after AppUtils.encryptNric, read again on
        // every getHeaders call.
        headers.put("userName", AppUtils.encryptNric(SecurePrefs.getSecureString("nricno", task.context), task.context));
        // GET requests carry the body fields as headers
        if (task.isGetRequest && task.requestBody != null) {
            int i = 0;
            try {
                // Each value becomes text through "" + value, so {"page": 2} adds the header page:
                // "2" and a JSON null becomes "null". An empty body makes names() return null, and
                // the caught exception leaves only the fixed headers.
                while (i < task.requestBody.names().length()) {
                    String name = task.requestBody.names().getString(i);
                    headers.put(name, "" + task.requestBody.get(task.requestBody.names().getString(i)));
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("Api request:======= header==" + headers);
        return headers;
    }

    @Override // JsonObjectRequest
    public Map<String, String> getParams() {
        HashMap params = new HashMap();
        if (!task.isGetRequest) {
            int i = 0;
            try {
                // The body here is normally {"requestData": <encrypted text>}, so the map gets
                // that single entry. If an exception stops the loop partway, the entries already
                // added stay.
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
