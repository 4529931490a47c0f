/*
 * Adapts the IMA ad view to the media framework's MediaAdvertisement interface. Media open and
 * prepared notifications request an ad, media release tears it down, and base lifecycle events
 * become callbacks. An ad is requested only when enabled was asked for and the tag is not blank;
 * this flag is recomputed whenever either value is set. PREPARED and STARTS map to prepared and
 * start callbacks, while COMPLETED and FAILS both map to stop. The pause and resume methods do
 * nothing, and the count and position methods all return 0.
 */
package com.garlavo.collegesports.doubleclick;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.media.control.MediaAdvertisement;
import com.garlavo.media.control.MediaRequest;

public class NLDoubleClickVideoView extends DoubleClickVideoView implements MediaAdvertisement {

    private boolean mRequestedAdvertisementEnabled;
    private String mAdvertisementTag;
    private String mAdvertisementPPID;
    /**
     * Derived flag; for example, enabled true with tag "  " trims to length 0 and yields false.
     */
    private boolean mComputedAdvertisementEnabled;
    private MediaAdvertisement.Callback mCallback;


    public NLDoubleClickVideoView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

    }

    public NLDoubleClickVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NLDoubleClickVideoView(Context context) {
        super(context);

    }

    public void setAdvertisementEnabled(boolean advertisementEnabled) {
        this.mRequestedAdvertisementEnabled = advertisementEnabled;
        updateStates();
    }

    public void setAdvertisementTag(String advertisementTag) {
        this.mAdvertisementTag = advertisementTag;
        updateStates();
    }

    public void setAdvertisementPPID(String advertisementPPID) {
        // The PPID is not part of the enabled rule, so nothing is recomputed here.
        this.mAdvertisementPPID = advertisementPPID;
    }

    private void updateStates() {
        String advertisementTag = this.mAdvertisementTag;
        mComputedAdvertisementEnabled = mRequestedAdvertisementEnabled && advertisementTag != null && advertisementTag.trim().length() != 0;
    }

    @Override
    public void registerCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void unregisterCallback() {
        // Releases first, so the stop callback raised by the release still reaches the registered
        // callback.
        onMediaRelease();
        this.mCallback = null;
    }

    @Override
    public void onMediaOpen(MediaRequest request) {
        requestVideoAd();
    }

    @Override
    public void onMediaPrepared(MediaRequest request, long duration) {
        // Issues the same request as onMediaOpen.
        requestVideoAd();
    }

    @Override
    public void onMediaRelease() {
        onRelease();
    }

    @Override
    protected void onDCEvent(AdEvents adEvent) {
        // Calls mCallback without a check, so a callback must be registered before ads run.
        if(adEvent == AdEvents.PREPARED) {
            mCallback.onAdvertisementPrepared(this);
        } else if(adEvent == AdEvents.STARTS) {
            mCallback.onAdvertisementStart(this);
        } else if(adEvent == AdEvents.COMPLETED) {
            mCallback.onAdvertisementStop(this);
        }else if(adEvent == AdEvents.FAILS) {
            // A failure is reported as stop; the release that follows reports stop a second time.
            mCallback.onAdvertisementStop(this);
        }

    }

    @Override
    public void resumeAdvertisement() {
    }

    @Override
    public void pauseAdvertisement() {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public long getDuration(int index) {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    private void requestVideoAd() {
        // Uses the current tag, PPID and computed flag.
        this.requestVideoAd(mAdvertisementTag, mAdvertisementPPID, mComputedAdvertisementEnabled);
    }

}
