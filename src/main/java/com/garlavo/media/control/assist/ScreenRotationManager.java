/*
 * Groups sensor-reported device angles into portrait or landscape and tells a subclass when that
 * changes. Readings between the two bands keep the last result. A subclass overrides
 * onScreenRotationChanged, and enable and disable start and stop the sensor listener.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Tells which way up the device is held, from its sensors, so a video can go full screen when
 * the device turns.
 */
public final class ScreenRotationManager {

    private ScreenRotationManager() {
    }

    /**
     * Reports each change between portrait and landscape as Configuration.ORIENTATION_PORTRAIT or
     * ORIENTATION_LANDSCAPE, while enabled.
     */
    public abstract static class ScreenRotationObserver {

        private final OrientationEventListener mListener;
        /**
         * Starts undefined, so the first firm reading after enable is always reported.
         */
        private int mRotation = Configuration.ORIENTATION_UNDEFINED;

        public ScreenRotationObserver(Context context) {
            mListener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int degrees) {
                    if (degrees == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    // Held within 30 degrees of upright or upside down: portrait; of either side: landscape.
                    int fromUpright = Math.min(degrees % 180, 180 - degrees % 180);
                    int rotation = fromUpright <= 30 ? Configuration.ORIENTATION_PORTRAIT
                            : fromUpright >= 60 ? Configuration.ORIENTATION_LANDSCAPE : mRotation;
                    // A reading in the middle band before any firm reading leaves the state
                    // undefined, and nothing is reported.
                    if (rotation != mRotation && rotation != Configuration.ORIENTATION_UNDEFINED) {
                        mRotation = rotation;
                        onScreenRotationChanged(rotation);
                    }
                }
            };
        }

        public void enable() {
            mListener.enable();
        }

        public void disable() {
            mListener.disable();
            // Resetting to undefined means the first firm reading after the next enable is
            // reported even if it matches the one before disable.
            mRotation = Configuration.ORIENTATION_UNDEFINED;
        }

        public abstract void onScreenRotationChanged(int rotation);
    }
}
