/*
 * Reports every failed token request the same way: it marks the TokenRequestTask unsuccessful and
 * gives its callback the oops text, without touching any progress indicator.
 */
package app.remote;

import com.amgeneral.amassurance.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TokenErrorListener implements Response.ErrorListener {
    public final TokenRequestTask task;

    public TokenErrorListener(TokenRequestTask tokenRequestTask) {
        task = tokenRequestTask;
    }

    @Override // Response.ErrorListener
    public void onErrorResponse(VolleyError error) {
        try {
            task.succeeded = false;

            // Auth failures are not treated apart from other errors here.
            String message = task.context.getResources().getString(R.string.oops);

            System.out.println("error message:" + message);
            task.callback.onResult(false, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
