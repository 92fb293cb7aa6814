/*
 * Adds one text field to ListP; compareTo parses it again on every comparison.
 */
package com.quamelor.Data;

/**
 * A place with its distance from the user as "#.##" km text. Sorting orders by that distance as a
 * number, nearest first.
 */
public class ListDistance extends ListP implements Comparable<ListDistance> {
    private String distance;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    @Override
    public int compareTo(ListDistance other) {
        // Numeric, not text, order: "9.5" sorts before "10". A null or unparsable distance throws.
        return Double.compare(Double.parseDouble(distance), Double.parseDouble(other.distance));
    }
}
