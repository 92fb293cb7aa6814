/*
 * Success callback of a Play Integrity token request. It starts App's inner PlayIntegrityTask with
 * the received token.
 */
package listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.quamelor.onetouchUAT.App;

/**
 * Play Integrity token received: sends it to the verdict server through App.PlayIntegrityTask.
 */
public class TaskSuccessListener implements OnSuccessListener<IntegrityTokenResponse> {

    public final App app;
    public final int requestType;

    public TaskSuccessListener(App app, int requestType) {
        this.app = app;
        this.requestType = requestType;
    }

    @Override
    public void onSuccess(IntegrityTokenResponse response) {
        // app.new binds the inner task to this App instance, and the task runs asynchronously
        // through execute().
        app.new PlayIntegrityTask(response.token()).execute();
    }
}
