package com.quamelor.onetouchUAT;

/**
 * Called by screens just before they navigate on Back themselves; each caller then starts its
 * next screen and finishes, so nothing is left for these calls to do.
 */
public class StackUtils {

    public static void handleBackPress() {
    }

    public static void clear() {
    }

    public static void onBack() {
    }
}
