package app.remote;

import com.amgeneral.amassurance.R;

import network.DelayedRunnable;
import network.RequestError;

public class TokenErrorListener implements DelayedRunnable.ErrorListener {
    public final TokenRequestTask task;

    public TokenErrorListener(TokenRequestTask tokenRequestTask) {
        task = tokenRequestTask;
    }

    @Override // network.DelayedRunnable.ErrorListener
    public void onErrorResponse(RequestError error) {
        try {
            task.succeeded = false;

            String message = task.context.getResources().getString(R.string.oops);

            System.out.println("error message:" + message);
            task.callback.onResult2(false, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
