/*
 * On a successful LoginApiTask response, hides the progress indicator, flags the task succeeded
 * and passes the response JSON text to its callback.
 */
package app.remote;

import com.android.volley.Response;

import org.json.JSONObject;

import common.AppUtils;

public class LoginSuccessListener implements Response.Listener<JSONObject> {
    public final LoginApiTask task;

    public LoginSuccessListener(LoginApiTask loginApiTask) {
        task = loginApiTask;
    }

    @Override // Response.Listener
    public void onResponse(JSONObject response) {
        try {
            AppUtils.dismissProgress();
            task.succeeded = true;
            task.callback.onResult(true, response.toString());
            // This is stored only after the callback returns, so the callback still sees the
            // task's earlier result.
            task.result = response.toString();
            System.out.println("Onetouch Api response" + task.result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
