/*
 * Stand-in for Google Play Integrity's IntegrityTokenResponse: the token handed to the verdict
 * server. The stand-in manager never produces one (see IntegrityManager).
 */
package com.google.android.play.core.integrity;

public abstract class IntegrityTokenResponse {

    public abstract String token();
}
