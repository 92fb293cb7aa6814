/*
 * Stand-in for Google Play Integrity's IntegrityManagerFactory (com.google.android.play:integrity),
 * which is not on Maven Central and works only through the Google Play Store app. This host has
 * no Google Play, so the manager it hands out fails every token request.
 */
package com.google.android.play.core.integrity;

import android.content.Context;

public class IntegrityManagerFactory {

    public static IntegrityManager create(Context context) {
        return new IntegrityManager(context.getApplicationContext());
    }
}
