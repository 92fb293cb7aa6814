// Stand-in for Google Maps SDK's com.google.android.gms.maps.CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        // Works before any SDK initialisation, unlike the real factory, which fails until the Maps
        // SDK is initialised.
        return new CameraUpdate(cameraPosition);
    }
}
