/*
 * Handles a successful ApiRequestTask response: it hides the progress indicator, marks the task
 * succeeded and hands the response JSON text to the callback.
 */
package app.remote;

import com.android.volley.Response;

import org.json.JSONObject;

import common.AppUtils;

public class ApiSuccessListener implements Response.Listener<JSONObject> {
    public final ApiRequestTask task;

    public ApiSuccessListener(ApiRequestTask apiRequestTask) {
        task = apiRequestTask;
    }

    @Override // Response.Listener
    public void onResponse(JSONObject response) {
        try {
            AppUtils.dismissProgress();
            task.succeeded = true;
            task.callback.onResult(true, response.toString());
            // result is set only after the callback returns, so the callback cannot read the new
            // value from the task.
            task.result = response.toString();
            System.out.println("Onetouch Api response" + task.result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
