/*
 * Three static methods that return at once and change no state, so the order of calls never
 * matters.
 */
package com.quamelor.onetouchUAT;

/**
 * Hook run by the screens' Back handling before they navigate on their own. It keeps no screen
 * stack of its own, so there is nothing to unwind.
 */
public class StackUtils {

    public static void handleBackPress() {
    }

    public static void clear() {
    }

    public static void onBack() {
    }
}
