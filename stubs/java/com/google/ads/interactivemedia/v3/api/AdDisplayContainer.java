package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** Stand-in for the IMA SDK (not served), an ad service: it loads no ads. */
public interface AdDisplayContainer {
    void setPlayer(VideoAdPlayer player);

    void setAdContainer(ViewGroup container);
}
