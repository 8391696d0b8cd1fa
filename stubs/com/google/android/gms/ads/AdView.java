// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ads;
// an empty banner view of its size, whose load answers at once as loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

/**
 * loadAd doesn't check that the size and unit id were set, and setAdSize may be called again; the
 * SDK's AdView throws in both cases.
 */
public class AdView extends ViewGroup {
    private AdSize adSize;
    private AdListener adListener;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) adListener.onAdLoaded();
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        adListener = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {}
}
