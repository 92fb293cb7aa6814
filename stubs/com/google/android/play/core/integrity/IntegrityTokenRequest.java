/*
 * Stand-in for Google Play Integrity's IntegrityTokenRequest and its builder: holds the nonce and
 * the cloud project number of a token request.
 */
package com.google.android.play.core.integrity;

public class IntegrityTokenRequest {

    private final String nonce;
    private final Long cloudProjectNumber;

    private IntegrityTokenRequest(String nonce, Long cloudProjectNumber) {
        this.nonce = nonce;
        this.cloudProjectNumber = cloudProjectNumber;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String nonce;
        private Long cloudProjectNumber;

        public Builder setNonce(String nonce) {
            if (nonce == null) {
                throw new NullPointerException("Null nonce");
            }
            this.nonce = nonce;
            return this;
        }

        public Builder setCloudProjectNumber(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
            return this;
        }

        public IntegrityTokenRequest build() {
            // Builds even if setNonce was never called, while the real builder throws
            // IllegalStateException for the missing nonce.
            return new IntegrityTokenRequest(nonce, cloudProjectNumber);
        }
    }
}
