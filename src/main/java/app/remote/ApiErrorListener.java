/*
 * Reports a failed Volley request of an ApiRequestTask: it marks the task unsuccessful and passes
 * a message from the app's resources to the task's callback.
 */
package app.remote;

import com.amgeneral.amassurance.R;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import common.AppUtils;

public class ApiErrorListener implements Response.ErrorListener {
    public final ApiRequestTask task;

    public ApiErrorListener(ApiRequestTask apiRequestTask) {
        task = apiRequestTask;
    }

    @Override // Response.ErrorListener
    public void onErrorResponse(VolleyError error) {
        try {
            String message;
            task.succeeded = false;
            // An AuthFailureError maps to the authresponsecode text and leaves the progress
            // indicator up; every other error maps to the oops text and dismisses it.
            if (error instanceof AuthFailureError) {
                message = task.context.getResources().getString(R.string.authresponsecode);
            } else {
                message = task.context.getResources().getString(R.string.oops);
                AppUtils.dismissProgress();
            }
            System.out.println("error message:" + message);
            task.callback.onResult(false, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
