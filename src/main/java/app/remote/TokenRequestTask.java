/*
 * Runs one token request. It checks connectivity on the worker thread, builds a TokenRequest and
 * queues it on the app's Volley queue without waiting for the reply. TokenSuccessListener and
 * TokenErrorListener later set succeeded and result on this task and call the ResponseCallback.
 * onPostExecute reports only the offline case, and this task shows no progress indicator.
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

public class TokenRequestTask extends AsyncTask<String, String, String> {
    public Context context;
    public ResponseCallback callback;
    public String url;
    public JsonObjectRequest request;
    public JSONObject requestBody;
    public boolean succeeded = false;
    public boolean isGetRequest = true;
    public int method = Request.Method.GET;
    public String result = "";

    public TokenRequestTask(Context context, ResponseCallback responseCallback, JSONObject requestBody, boolean isGetRequest, String url) {
        this.context = context;
        this.callback = responseCallback;
        // the passed body is not used for token requests
        this.requestBody = null;
        this.isGetRequest = isGetRequest;
        // Only spaces are encoded, so "a b" becomes "a%20b".
        this.url = url.replace(" ", "%20");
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
            // Because the constructor nulls the body, this first branch is taken and the request
            // goes out without a body, whichever method isGetRequest picks below.
            if (this.isGetRequest || this.requestBody == null) {
                System.out.println("Api request:======= Get==" + this.url + "\n data:" + this.requestBody);
            } else {
                System.out.println("Api request:======= Post==" + this.url);
                JSONObject wrapper = new JSONObject();
                wrapper.put("requestData", AppUtils.encrypt(this.requestBody.toString()));
                this.requestBody = wrapper;
            }
            if (this.isGetRequest) {
                this.method = Request.Method.GET;
            } else {
                this.method = Request.Method.POST;
            }
            System.out.println();
            TokenRequest tokenRequest = new TokenRequest(this, this.method, this.url, this.requestBody, new TokenSuccessListener(this), new TokenErrorListener(this));
            this.request = tokenRequest;
            tokenRequest.setShouldCache(false);
            // The first attempt gets a 30 s timeout and there is one retry; with multiplier 1.0,
            // Volley grows the retry's timeout to 60 s.
            tokenRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            App.getInstance().addToRequestQueue(this.request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is usually still the empty string, because the response arrives after this method
        // returns, so onPostExecute stays silent.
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
    }
}
