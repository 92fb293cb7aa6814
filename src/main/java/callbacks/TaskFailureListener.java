/*
 * A Google Play services OnFailureListener: whatever the exception, it prints the message with a
 * fixed suffix to standard output, then has App show its error dialog with the jailbrokenmsg text
 * on App.currentActivity.
 */
package callbacks;

import androidx.annotation.NonNull;

import com.amgeneral.amassurance.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.quamelor.onetouchUAT.App;

/**
 * Play Integrity token request failed: the device can't be trusted, so the error dialog shows.
 */
public class TaskFailureListener implements OnFailureListener {

    public final App app;
    public final int requestType;

    public TaskFailureListener(App app, int requestType) {
        this.app = app;
        this.requestType = requestType;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        System.out.println(e.getMessage() + "play integrity token exception");
        app.showErrorDialog(App.currentActivity, app.getResources().getString(R.string.jailbrokenmsg));
    }
}
