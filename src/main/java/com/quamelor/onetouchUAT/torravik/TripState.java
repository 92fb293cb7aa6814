package com.quamelor.onetouchUAT.torravik;

/**
 * Mutable trip progress, reached through DriveConfig.currentTrip. totalDistance is in metres.
 */
public class TripState {
    public double totalDistance = 0;
    public boolean firstFix;
    public boolean tracking = false;
    public Listener listener;

    public interface Listener {

    }
}
