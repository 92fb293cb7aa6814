package app.remote;

import network.DelayedRunnable;

import org.json.JSONObject;

import common.AppUtils;

public class ApiSuccessListener implements DelayedRunnable.SuccessListener {
    public final ApiRequestTask task;

    public ApiSuccessListener(ApiRequestTask apiRequestTask) {
        task = apiRequestTask;
    }

    @Override // network.DelayedRunnable.SuccessListener
    public void onResponse(Object obj) {
        JSONObject response = (JSONObject) obj;
        try {
            AppUtils.dismissProgress();
            task.succeeded = true;
            task.callback.onResult2(true, response.toString());
            task.result = response.toString();
            System.out.println("Onetouch Api response" + task.result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
