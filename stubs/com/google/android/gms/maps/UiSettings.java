// Stand-in for Google Maps SDK's com.google.android.gms.maps.UiSettings: keeps the two switches.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Public fields here; the real class offers isMapToolbarEnabled and isZoomControlsEnabled
     * getters instead.
     */
    public boolean mapToolbarEnabled = true;
    public boolean zoomControlsEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
