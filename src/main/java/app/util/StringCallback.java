/*
 * A single callback taking the selected filter as one string.
 */
package app.util;

/**
 * Receives the filter a finder screen has just selected.
 */
public interface StringCallback {
    void onResult(String result);
}
