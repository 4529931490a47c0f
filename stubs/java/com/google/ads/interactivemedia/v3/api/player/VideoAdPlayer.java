package com.google.ads.interactivemedia.v3.api.player;

/** Stand-in for the IMA SDK (not served), an ad service: it loads no ads. */
public interface VideoAdPlayer {
    void playAd();

    void stopAd();

    void loadAd(String url);

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getProgress();

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
