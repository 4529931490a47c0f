package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK (not served), an ad service: it loads no ads. */
public interface AdEvent {
    AdEventType getType();

    enum AdEventType {
        LOADED, STARTED, COMPLETED, ALL_ADS_COMPLETED, PAUSED, RESUMED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
