/*
 * A focusable SurfaceView whose measurement can be handed to a VideoView.VideoMeasure, and which,
 * while scrolling support is on and it is attached, asks its parent to recompute its transparent
 * region on every scroll of the view tree. The flags mAttached and mOnScrollChangedListenerAdded
 * keep the scroll listener registered at most once. Attaching registers the listener if scrolling
 * is supported, detaching unregisters it, and setSupportScrolling adds or removes it at once only
 * while attached. When MediaLog logging is on, size changes are logged through one reused buffer.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

final class VideoSurfaceView extends SurfaceView {

    static final String TAG = "VideoSurfaceView";

    /**
     * Created on first use by getStringBuffer and then reused for every log message.
     */
    private StringBuffer mStringBuffer;
    private boolean mSupportScrolling;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow. It decides whether
     * setSupportScrolling registers at once and whether the listener does any work.
     */
    private boolean mAttached;
    /**
     * Prevents the listener from being added twice to, or removed twice from, the
     * ViewTreeObserver.
     */
    private boolean mOnScrollChangedListenerAdded;

    private VideoView.VideoMeasure mVideoMeasure;

    public VideoSurfaceView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSupportScrolling) {
            addOnScrollChangedListener();
        }
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        // Removal runs whatever mSupportScrolling is. The added flag turns it into a no-op when
        // nothing was registered.
        removeOnScrollChangedListener();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        VideoView.VideoMeasure measure = mVideoMeasure;
        // When a measure is set, its result replaces SurfaceView's default measurement. measure()
        // must run before the measured width and height are read.
        if (measure != null) {
            measure.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measure.getMeasuredWidth(), measure.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (MediaLog.isLoggingEnabled()) {
            final StringBuffer sb = getStringBuffer();
            sb.append("Surface view size changed: ");
            sb.append(w);
            sb.append(" * ");
            sb.append(h);
            MediaLog.d(TAG, sb);
        }
    }

    void setSupportScrolling(boolean supportScrolling) {
        // Only an actual change does anything. When the view is not attached, only the flag is
        // stored, and onAttachedToWindow registers the listener later.
        if (mSupportScrolling != supportScrolling) {
            mSupportScrolling = supportScrolling;
            if (mAttached) {
                if (supportScrolling) {
                    addOnScrollChangedListener();
                } else {
                    removeOnScrollChangedListener();
                }
            }
        }
    }

    void setVideoMeasure(VideoView.VideoMeasure measure) {
        mVideoMeasure = measure;
    }

    /**
     * Each call empties the shared buffer, so a buffer returned here holds its content only until
     * the next call.
     */
    private final StringBuffer getStringBuffer() {
        StringBuffer sb = mStringBuffer;
        if (sb == null) {
            sb = new StringBuffer();
            mStringBuffer = sb;
        } else {
            sb.setLength(0);
        }
        return sb;
    }

    private void addOnScrollChangedListener() {
        if (!mOnScrollChangedListenerAdded) {
            mOnScrollChangedListenerAdded = true;
            getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    private void removeOnScrollChangedListener() {
        if (mOnScrollChangedListenerAdded) {
            mOnScrollChangedListenerAdded = false;
            getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    /**
     * Both flags are checked again when the callback fires. Passing this view to
     * requestTransparentRegion lets the parent recompute the region the surface shows through
     * after a scroll.
     */
    private final ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (mAttached && mSupportScrolling) {
                final ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestTransparentRegion(VideoSurfaceView.this);
                }
            }
        }
    };

}
