/*
 * Stores one String, exposed through getVehregno and setVehregno, null until set.
 */
package com.quamelor.Data;

public class NameDriverData {

    private String vehicle;

    public String getVehregno() {
        return vehicle;
    }

    public void setVehregno(String vehicle) {
        this.vehicle = vehicle;
    }

}
