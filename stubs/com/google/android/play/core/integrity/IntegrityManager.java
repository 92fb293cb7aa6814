/*
 * Stand-in for Google Play Integrity's IntegrityManager. A token comes only from the Google Play
 * Store app, which this host lacks, so every request returns a failed Task, as on such a device.
 */
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class IntegrityManager {

    private final Context context;

    IntegrityManager(Context context) {
        this.context = context;
    }

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        // Fails with IllegalStateException, where the real manager reports failures as
        // IntegrityServiceException carrying an error code.
        return Tasks.forException(new IllegalStateException(
                "Integrity token unavailable: Google Play is not installed for " + context.getPackageName()));
    }
}
