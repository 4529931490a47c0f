package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK (not served), an ad service: it loads no ads. */
public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void removeAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void destroy();
}
