/*
 * One callback carrying a place's coordinates, name, address and phone text.
 */
package app.util;

/**
 * Receives the place a list row asks to show on the map.
 */
public interface LocationCallback {
    void onLocation(double lat, double lon, String name, String address, String phone);
}
