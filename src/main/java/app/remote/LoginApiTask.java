/*
 * Runs the request in the background step: offline it returns a connectivity message, otherwise it
 * wraps a POST body, builds an ApiJsonRequest wired to LoginSuccessListener and
 * LoginErrorListener, and queues it on App's request queue.
 */
package app.remote;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.quamelor.onetouchUAT.App;

import org.json.JSONObject;

import app.util.GeoUtils;
import common.AppUtils;

/**
 * ApiRequestTask's twin for the profile and policy screens: the same request, headers and
 * progress dialog, with the outcome reported through LoginSuccessListener and LoginErrorListener.
 */
public class LoginApiTask extends ApiRequestTask {

    public LoginApiTask(Context context, ResponseCallback responseCallback, JSONObject requestBody, boolean isGetRequest, String url) {
        super(context, responseCallback, requestBody, isGetRequest, url);
    }

    @Override
    public String doInBackground(String... params) {
        try {
            // Offline, the message is returned at once and no request is queued, so neither
            // listener runs.
            if (!GeoUtils.isNetworkAvailable(this.context)) {
                this.result = "Check your Internet Connection";
                return this.result;
            }
            // POST bodies are sent encrypted under a single "requestData" field
            if (!this.isGetRequest && this.requestBody != null) {
                JSONObject wrapper = new JSONObject();
                wrapper.put("requestData", AppUtils.encrypt(this.requestBody.toString()));
                // requestBody now holds the wrapper, e.g. {"requestData": <encrypt output>}.
                this.requestBody = wrapper;
            }
            this.method = this.isGetRequest ? Request.Method.GET : Request.Method.POST;
            this.request = new ApiJsonRequest(this, this.method, this.url, this.requestBody, new LoginSuccessListener(this), new LoginErrorListener(this));
            // Volley will not serve this request from its response cache.
            this.request.setShouldCache(false);
            // Volley's policy: 30000 ms first timeout, one retry, and a backoff multiplier of 1.0
            // that doubles the timeout to 60000 ms for the retry.
            this.request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            // The queue runs the request asynchronously, so the result returned below is the
            // field's current value; the server reply reaches the listeners later.
            App.getInstance().addToRequestQueue(this.request);
        } catch (Exception e) {
            // JSON or queue errors are only printed, and the method still returns result.
            e.printStackTrace();
        }
        return this.result;
    }
}
