// Stand-in for Google Maps SDK's com.google.android.gms.maps.MapsInitializer (needs Google Play
// services, absent on this host): reports success and the LATEST renderer at once.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public enum Renderer { LEGACY, LATEST }

    public static int initialize(Context context) {
        return 0;
    }

    public static int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        if (callback != null) {
            // preferredRenderer is ignored and LATEST is always reported at once, unlike the real
            // SDK, which calls back later.
            callback.onMapsSdkInitialized(Renderer.LATEST);
        }
        return 0;
    }
}
