/*
 * A mutable bean for one place plus a static lookup. The coordinates are boxed Doubles that start
 * null. indexOf is how EvChargingMapFragment turns an untagged marker's position back into a list
 * index.
 */
package com.quamelor.Data;

import java.util.List;

/**
 * One place (workshop, branch or charging station) as the finder lists and maps show it.
 */
public class ListP {
    private String name;
    private String address;
    private String phone;
    private Double lat;
    private Double lon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    /**
     * Index of the place at exactly lat/lon, or -1.
     */
    public static int indexOf(List<? extends ListP> places, double lat, double lon) {
        for (int i = 0; i < places.size(); i++) {
            // Exact equality after unboxing: 3.1 does not match 3.1000001, the first of duplicate
            // positions wins, and a null lat or lon throws NullPointerException.
            if (places.get(i).getLat() == lat && places.get(i).getLon() == lon) {
                return i;
            }
        }
        return -1;
    }
}
