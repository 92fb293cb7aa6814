/*
 * Looks up the string through the activity and shows it with GeoUtils.showMessage, using the given
 * context, which may be a different one.
 */
package helpers;

import android.app.Activity;
import android.content.Context;

import app.util.GeoUtils;

/**
 * Shows a form's validation error (a string resource) in the app's message dialog.
 */
public class FormErrors {

    public static void showError(Activity activity, int messageId, Context context) {
        GeoUtils.showMessage(context, activity.getString(messageId));
    }
}
