// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ads;
// an error with a message.
package com.google.android.gms.ads;

/**
 * Holds a message only; the SDK's AdError also carries a code and a domain.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
