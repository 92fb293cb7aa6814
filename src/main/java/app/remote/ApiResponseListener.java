/*
 * TokenRefresher.onResult calls retryRequest after storing a refreshed token, otherwise
 * onAuthFailed.
 */
package app.remote;

/**
 * What a caller does after a token refresh (app.remote.TokenRefresher) that its 401 started:
 * send the same request again, or tell the user the session could not be renewed.
 */
public interface ApiResponseListener {

    void retryRequest();

    void onAuthFailed();
}
