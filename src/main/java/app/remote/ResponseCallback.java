/*
 * Receives a request's outcome: a success flag plus the response JSON or an error text.
 */
package app.remote;

public interface ResponseCallback {

    void onResult(boolean success, String message);
}
