/*
 * A two-way contract between a player and an ad source. The player calls the on-methods as the
 * media moves along, uses the resume and pause controls, and reads the count, index, durations and
 * position; the ad source reports back through the registered Callback.
 */
package com.garlavo.media.control;

/**
 * Ads played around a media request: the player tells it when the media opens, is prepared and is
 * released, and it tells the player when an ad is prepared, starts and stops.
 */
public interface MediaAdvertisement {

    void registerCallback(Callback callback);

    /**
     * Takes no argument, so it drops whatever callback is registered.
     */
    void unregisterCallback();

    /** The request may be null. */
    void onMediaOpen(MediaRequest request);

    void onMediaPrepared(MediaRequest request, long duration);

    void onMediaRelease();

    void resumeAdvertisement();

    void pauseAdvertisement();

    int getCount();

    int getCurrentIndex();

    /**
     * AdvertisementController subtracts the position from this and treats the result as
     * milliseconds; indices run from 0 to getCount() - 1.
     */
    long getDuration(int index);

    long getCurrentPosition();

    interface Callback {
        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);
    }
}
