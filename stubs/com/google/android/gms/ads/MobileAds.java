// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ads;
// keeps the request configuration.
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration configuration;

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }
}
