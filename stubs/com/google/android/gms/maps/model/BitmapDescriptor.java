// Stand-in for Google Maps SDK's com.google.android.gms.maps.model.BitmapDescriptor: remembers the
// default marker hue or the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;
    public final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
