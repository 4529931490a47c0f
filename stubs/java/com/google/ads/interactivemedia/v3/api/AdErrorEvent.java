package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK (not served), an ad service: it loads no ads. */
public interface AdErrorEvent {
    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
