/*
 * Handles a successful token response: it marks the TokenRequestTask succeeded and gives its
 * callback the response JSON text, without dismissing any progress indicator.
 */
package app.remote;

import com.android.volley.Response;

import org.json.JSONObject;

public class TokenSuccessListener implements Response.Listener<JSONObject> {
    public final TokenRequestTask task;

    public TokenSuccessListener(TokenRequestTask tokenRequestTask) {
        task = tokenRequestTask;
    }

    @Override // Response.Listener
    public void onResponse(JSONObject response) {
        try {
            task.succeeded = true;
            task.callback.onResult(true, response.toString());
            // This is saved only after the callback has already run.
            task.result = response.toString();
            System.out.println("Onetouch Api response" + task.result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
