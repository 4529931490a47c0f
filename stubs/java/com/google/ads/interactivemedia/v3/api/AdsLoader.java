package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK (not served), an ad service: it loads no ads. */
public interface AdsLoader {
    void requestAds(AdsRequest request);

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdsLoadedListener(AdsLoadedListener listener);

    void removeAdsLoadedListener(AdsLoadedListener listener);

    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
