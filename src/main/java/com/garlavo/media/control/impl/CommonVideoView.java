/*
 * Adds layout attributes to the video view for its full-screen behaviour and for entering full
 * screen when first attached. The start-in-full-screen request is stored as a flag during
 * construction and acted on in onAttachedToWindow. Any explicit setFullScreen or full-screen
 * change clears the flag first, so a pending request cannot override a later state.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoView;

public class CommonVideoView extends VideoView {

    private boolean mInitializeFullScreen;

    public CommonVideoView(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mInitializeFullScreen = false;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.M_CommonVideoView, 0, 0);
            // Index 0 requests starting in full screen, index 1 full screen on landscape, index 2
            // system UI support, and index 3 selects the orientation.
            mInitializeFullScreen = typedArray.getBoolean(0, mInitializeFullScreen);

            setFullScreenOnLandscape(typedArray.getBoolean(1, false));
            setFullScreenSystemUiSupported(typedArray.getBoolean(2, false));

            // Values 0 to 4 map to unspecified, sensor, sensor landscape, landscape and reverse
            // landscape. Any other value leaves the orientation unchanged.
            switch (typedArray.getInt(3, 0)) {
                case 0:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case 1:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case 2:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case 3:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 4:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }

            typedArray.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mInitializeFullScreen) {
            // Cleared before the call so the request runs only once, even if the view is later
            // attached again.
            mInitializeFullScreen = false;
            setFullScreen(true);
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // An explicit choice cancels any pending start-up request.
        mInitializeFullScreen = false;
        super.setFullScreen(fullScreen);
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        mInitializeFullScreen = false;
        super.onFullScreenChanged(fullScreen);
    }

    /**
     * Takes effect only if set before the view is next attached, and only until something else
     * changes full screen.
     */
    public void setInitializeFullScreen(boolean fullScreen) {
        mInitializeFullScreen = fullScreen;
    }
}
