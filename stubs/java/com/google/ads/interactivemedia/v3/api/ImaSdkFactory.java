package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IMA SDK (not served), an ad service: there is no ad server here, so every ad
 * request fails, reported to the loader's error listeners as the SDK reports a failed request.
 */
public class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        // Both setters drop their argument, so no player or view is ever kept, unlike the IMA SDK,
        // which plays ads through the player and draws them in the container.
        return new AdDisplayContainer() {
            @Override
            public void setPlayer(VideoAdPlayer player) {
            }

            @Override
            public void setAdContainer(ViewGroup container) {
            }
        };
    }

    public AdsRequest createAdsRequest() {
        return new Request();
    }

    private static class Request implements AdsRequest {
        private String mAdTagUrl;

        @Override
        public void setAdTagUrl(String adTagUrl) {
            mAdTagUrl = adTagUrl;
        }

        /**
         * The container is dropped; the request keeps only its ad tag URL, which requestAds logs.
         */
        @Override
        public void setAdDisplayContainer(AdDisplayContainer container) {
        }
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
        return new AdsLoader() {
            private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

            @Override
            public void requestAds(AdsRequest request) {
                Log.i("IMA", "Ad request for " + ((Request) request).mAdTagUrl + " failed: no ad server here");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdErrorEvent error = new AdErrorEvent() {
                        };
                        for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(mErrorListeners)) {
                            listener.onAdError(error);
                        }
                    }
                });
            }

            @Override
            public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
                mErrorListeners.add(listener);
            }

            @Override
            public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
                mErrorListeners.remove(listener);
            }

            @Override
            public void addAdsLoadedListener(AdsLoadedListener listener) {
                // no ads are ever loaded
            }

            @Override
            public void removeAdsLoadedListener(AdsLoadedListener listener) {
            }
        };
    }
}
