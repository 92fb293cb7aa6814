// Stand-in for Google Maps SDK's com.google.android.gms.maps.model.Marker: the options it was
// added with, and its tag.
package com.google.android.gms.maps.model;

public final class Marker {
    public final MarkerOptions options;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
