/*
 * Runs one API call. On the worker thread it checks connectivity, wraps a POST body in encrypted
 * form, builds an ApiJsonRequest, queues it on the app's Volley queue and returns at once. The
 * outcome reaches the ResponseCallback later through ApiSuccessListener or ApiErrorListener, which
 * write succeeded and result back onto this task. Only the offline case is reported from
 * onPostExecute.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.quamelor.onetouchUAT.App;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import app.util.GeoUtils;

import common.AppUtils;

public class ApiRequestTask extends AsyncTask<String, String, String> {
    public Context context;
    public ResponseCallback callback;
    public String url;
    public JsonObjectRequest request;
    public JSONObject requestBody;
    public boolean succeeded = false;
    public boolean isGetRequest = true;
    public int method = Request.Method.GET;
    public String result = "";

    public ApiRequestTask(Context context, ResponseCallback responseCallback, JSONObject requestBody, boolean isGetRequest, String url) {
        this.context = context;
        this.callback = responseCallback;
        this.requestBody = requestBody;
        this.isGetRequest = isGetRequest;

        if (url.contains("aes")) {
            // Only spaces are encoded, so "list?name=a b" becomes "list?name=a%20b"; no other
            // character is escaped.
            this.url = url.replace(" ", "%20");
        } else {
            this.url = url.replace(" ", "%20");
        }
    }

    @Override
    public String doInBackground(String... params) {
        try {
            if (!GeoUtils.isNetworkAvailable(this.context)) {
                this.succeeded = false;
                this.result = "Check your Internet Connection";
                // the caller hears it on the main thread (onPostExecute), and nothing is sent
                return this.result;
            }
            // A GET body stays plain because ApiJsonRequest copies its fields into headers.
            if (this.isGetRequest || this.requestBody == null) {
                System.out.println("Api request:======= Get==" + this.url + "\n data:" + this.requestBody);
            } else {
                System.out.println("Api request:======= Post==" + this.url);
                // POST bodies are sent encrypted under a single "requestData" field
                JSONObject wrapper = new JSONObject();
                wrapper.put("requestData", AppUtils.encrypt(this.requestBody.toString()));
                this.requestBody = wrapper;
            }
            // isGetRequest alone decides the method, so a POST with a null body is still sent as
            // POST, with no body.
            if (this.isGetRequest) {
                this.method = Request.Method.GET;
            } else {
                this.method = Request.Method.POST;
            }
            System.out.println();
            System.out.println("data" + this.requestBody);
            ApiJsonRequest jsonRequest = new ApiJsonRequest(this, this.method, this.url, this.requestBody, new ApiSuccessListener(this), new ApiErrorListener(this));
            this.request = jsonRequest;
            jsonRequest.setShouldCache(false);
            // The first attempt gets a 30 s timeout and there is one retry; with multiplier 1.0,
            // Volley raises the retry's timeout to 60 s.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            App.getInstance().addToRequestQueue(this.request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is normally still the initial empty string, because the response arrives after
        // queuing, so onPostExecute does nothing.
        return this.result;
    }

    @Override
    public void onPostExecute(String result) {
        if (!this.succeeded && "Check your Internet Connection".equals(result)) {
            this.callback.onResult(false, result);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        try {
            // Progress is shown only when online, which matches the offline path that never
            // reaches a listener to dismiss it.
            if (GeoUtils.isNetworkAvailable(this.context)) {
                AppUtils.showProgress(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
