/*
 * A write-only holder: the three boxed fields start null and have setters but no getters;
 * EvChargingMapFragment fills one per marker.
 */
package com.quamelor.Data;

/**
 * Position and phone of a map marker's place.
 */
public class InfoWindowData {
    private Double lat;
    private Double lon;
    private String phone;

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
