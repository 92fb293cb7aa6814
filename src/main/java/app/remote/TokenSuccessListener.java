package app.remote;

import network.DelayedRunnable;

import org.json.JSONObject;

public class TokenSuccessListener implements DelayedRunnable.SuccessListener {
    public final TokenRequestTask task;

    public TokenSuccessListener(TokenRequestTask tokenRequestTask) {
        task = tokenRequestTask;
    }

    @Override // network.DelayedRunnable.SuccessListener
    public void onResponse(Object obj) {
        JSONObject response = (JSONObject) obj;
        try {
            task.succeeded = true;
            task.callback.onResult2(true, response.toString());
            task.result = response.toString();
            System.out.println("Onetouch Api response" + task.result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
