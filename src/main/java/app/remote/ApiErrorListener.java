package app.remote;

import com.amgeneral.amassurance.R;

import network.AuthError;
import network.DelayedRunnable;
import network.RequestError;

import common.AppUtils;

public class ApiErrorListener implements DelayedRunnable.ErrorListener {
    public final ApiRequestTask task;

    public ApiErrorListener(ApiRequestTask apiRequestTask) {
        task = apiRequestTask;
    }

    @Override // network.DelayedRunnable.ErrorListener
    public void onErrorResponse(RequestError error) {
        try {
            String message;
            task.succeeded = false;
            if (error instanceof AuthError) {
                message = task.context.getResources().getString(R.string.authresponsecode);
            } else {
                message = task.context.getResources().getString(R.string.oops);
                AppUtils.dismissProgress();
            }
            System.out.println("error message:" + message);
            task.callback.onResult2(false, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
