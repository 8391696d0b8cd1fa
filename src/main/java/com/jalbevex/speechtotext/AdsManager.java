/*
 * Wraps the Mobile Ads SDK for the speech activity: one banner AdView placed in a host
 * RelativeLayout, and one cached interstitial. The constructor chooses between ad unit ids from
 * resources and fixed ids, and in test mode it registers a test device list with MobileAds before
 * this class makes any request. The host drives the banner through showBanner and then pause,
 * resume and destroy, while hideBanner and restoreBanner move the same view out of and back into
 * the container. Interstitials are loaded ahead of time: showInterstitial either shows the cached
 * ad or sets showWhenLoaded so the load callback shows it, and each shown ad starts loading the
 * next one.
 */
package com.jalbevex.speechtotext;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;

public class AdsManager {

    public boolean adsPaused;
    public boolean bannerEnabled;
    public boolean interstitialEnabled;

    private SpeechActivity activity;
    /**
     * The loaded interstitial waiting to be shown; null means none is ready. It is cleared as soon
     * as an ad is shown, so the same ad is never shown twice.
     */
    private InterstitialAd interstitialAd;

    private RelativeLayout container;

    private AdView bannerView;
    private Context context;
    /**
     * The inverse of test mode. When true, ad unit ids come from string resources; when false, the
     * fixed ids in showBanner and loadInterstitial are used.
     */
    private boolean useRealAds;
    /**
     * Set by showInterstitial when no ad is cached. The next successful load consumes it and shows
     * the ad at once. A failed load leaves it set, so a later successful load still shows an ad.
     */
    private boolean showWhenLoaded;
    /**
     * Changed only by hideBanner and restoreBanner; showBanner and removeBanner leave it
     * untouched.
     */
    private boolean bannerHidden;
    private final String testDeviceId = "TEST_DEVICE_ID_PLACEHOLDER";

    public AdsManager(SpeechActivity host, RelativeLayout container, boolean useTestMode) {
        try {
            this.activity = host;
            this.context = host;
            this.container = container;
            this.useRealAds = !useTestMode;
            // The test device ids go to MobileAds globally, so they apply to every later ad
            // request in the process, not only to requests from this instance.
            if (useTestMode) {
                List<String> deviceList = Arrays.asList(testDeviceId);
                RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                        .setTestDeviceIds(deviceList)
                        .build();
                MobileAds.setRequestConfiguration(requestConfiguration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseBanner() {
        try {
            if (null != bannerView) bannerView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeBanner() {
        try {
            if (null != bannerView) bannerView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyBanner() {
        try {
            if (null != bannerView) bannerView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a fresh standard-size AdView and starts its load. The view is added to the
     * container right away, so it holds its place while the ad is still arriving.
     */
    public void showBanner(float offsetTop) {
        try {
            bannerView = new AdView(this.context);
            bannerView.setAdSize(AdSize.BANNER);

            if (useRealAds) {
                bannerView.setAdUnitId(this.context.getResources().getString(R.string.admbi));
            } else {
                bannerView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            }

            // offsetTop is a y position in pixels within the container; for example, 120f puts the
            // banner's top edge 120 px below the container's top.
            bannerView.setY(offsetTop);

            // Every override only delegates to super, so no banner event changes any state here.
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);
            container.addView(bannerView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBannerHidden() {
        return bannerHidden;
    }

    /**
     * Only detaches the view. The AdView and its loaded ad are kept, so restoreBanner can show it
     * again without a new request.
     */
    public void hideBanner() {
        try {
            if (null != container && null != bannerView) {
                container.removeView(bannerView);
                bannerHidden = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the banner is still attached, addView throws IllegalStateException. The catch prints it
     * and bannerHidden stays unchanged.
     */
    public void restoreBanner() {
        try {
            if (null != container && null != bannerView) {
                container.addView(bannerView);
                bannerHidden = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the banner and clears its children but keeps the bannerView reference, so
     * pauseBanner, resumeBanner and destroyBanner still reach it.
     */
    public void removeBanner() {
        try {
            if (null != bannerView && null != container) {
                container.removeView(bannerView);
                bannerView.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadInterstitial() {
        try {
            // Starts with the fixed id and switches to the resource id only when real ads are
            // enabled.
            String adUnitId = "ca-app-pub-3940256099942544/1033173712";
            if (useRealAds)  adUnitId = this.context.getResources().getString(R.string.admfi);

            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this.context, adUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd intAd) {
                            try {
                                interstitialAd = intAd;

                                if (null != interstitialAd) {
                                    // The callback is attached before any show call, so show,
                                    // failure and impression events for this ad are caught.
                                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // After a failed show, interstitialAd keeps its value,
                                            // so the next showInterstitial call tries the same ad
                                            // again.
                                            AppUtil.getInstance().showMessage("The ad failed to show");
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Clears the cache and the pending flag, then starts
                                            // loading the next ad so one is ready for the next
                                            // request.
                                            interstitialAd = null;
                                            showWhenLoaded = false;
                                            loadInterstitial();
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            super.onAdImpression();
                                        }
                                    });

                                    // Consumes a pending request from showInterstitial. The flag
                                    // is cleared before show so a reload cannot show twice.
                                    if (showWhenLoaded) {
                                        showWhenLoaded = false;
                                        interstitialAd.show(activity);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            AppUtil.getInstance().showMessage(loadAdError.getMessage());
                            interstitialAd = null;
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All the work is posted to the UI thread, so both the show call and a fallback load start
     * from there.
     */
    public void showInterstitial() {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (null != interstitialAd) {
                            interstitialAd.show(activity);
                        } else {
                            showWhenLoaded = true;
                            loadInterstitial();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
