// Stand-in for Google Maps SDK's com.google.android.gms.maps.CameraUpdate: the position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    /**
     * A public field in this stub; the real CameraUpdate exposes no position.
     */
    public final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
