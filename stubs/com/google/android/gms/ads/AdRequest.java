// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ads;
// a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
