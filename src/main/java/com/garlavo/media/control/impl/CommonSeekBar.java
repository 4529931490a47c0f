/*
 * Shows a popup view that follows the thumb while the user drags, and feeds drag stages to a
 * seek-state listener. Every progress change, layout change, configuration change, visibility
 * change, offset change and incoming seek state calls updatePopupState. That method shows or moves
 * the popup only when dragging is true, popup content exists and the bar is on screen, and
 * dismisses it otherwise. The dragging flag comes only from onStateChanged, not from touch events.
 * Touch events are reported only as stages to the listener set with setOnSeekStateChangeListener
 * and to any caller listener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonSeekBar extends SeekBar implements VideoController.SeekStateObserver, VideoController.SeekStateProvider {

    /**
     * Scratch buffers shared by every instance; their contents are valid only within a single
     * updatePopup call.
     */
    private static final int[] TEMP_LOCATION = new int[2];
    private static final Rect TEMP_RECT = new Rect();
    /**
     * Measures popup content at its natural size, with no width or height limit.
     */
    private static final int MEASURE_SPEC = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    /**
     * Registered with the superclass as the only real listener, so popup updates and stage reports
     * always run before the caller's listener is called.
     */
    private final OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updatePopupState();

            if (fromUser) {
                // Stage 2 is sent only for user moves, not for progress set in code.
                notifyDraggingStateChanged(2);
            }

            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(1);

            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(0);

            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onStopTrackingTouch(seekBar);
            }
        }
    };

    /**
     * Caller listener stored by the overridden setOnSeekBarChangeListener; may be null.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener_Stub;

    private OnSeekStateChangeListener mOnSeekStateChangeListener;

    private boolean mDragging;

    private int mPopupContentResource;
    private View mPopupContent;

    private int mOffsetX;
    private int mOffsetY;

    private PopupWindow mPopup;

    private Drawable mThumb;

    public CommonSeekBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mPopup = createPopup(context);

        mOffsetX = 0;
        mOffsetY = 0;

        initStyleable(context, attrs);

        // Must go through super, because this class's own setter only stores the caller listener
        // and would never register the internal one.
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.M_CommonSeekBar, 0, 0);
            // Attribute index 1 is the horizontal popup offset and index 2 the vertical one, both
            // in pixels; each defaults to 0.
            mOffsetX = typedArray.getDimensionPixelSize(1, mOffsetX);
            mOffsetY = typedArray.getDimensionPixelSize(2, mOffsetY);

            int popupContentId = typedArray.getResourceId(0, -1);
            if (popupContentId != -1) {
                // Resource IDs pass through setPopupContent, which inflates the layout.
                setPopupContent(popupContentId);
            }

            typedArray.recycle();
        }
    }

    @Override
    public void setThumb(Drawable drawable) {
        // Kept so getAvailableWidth can subtract the thumb's intrinsic width.
        mThumb = drawable;
        super.setThumb(drawable);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener_Stub = l;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updatePopupState();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePopupState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updatePopupState();
    }

    @Override
    public float getPercent() {
        // Progress as a fraction of max, for example 250 of 1000 gives 0.25.
        return ((float) getProgress()) / getMax();
    }

    @Override
    public void setOnSeekStateChangeListener(OnSeekStateChangeListener l) {
        mOnSeekStateChangeListener = l;
    }

    @Override
    public void onStateChanged(VideoController.SeekState seekState) {
        final boolean available = seekState.available;

        // Dragging state comes from the controller, so the popup follows the controller's view of
        // the drag.
        mDragging = seekState.dragging;

        setEnabled(available);
        if (available) {
            // Maps the fraction onto this bar's range, for example 0.25 with max 1000 gives
            // progress 250.
            setProgress((int) (getMax() * seekState.percent));
        } else {
            // When seeking is unavailable, a live stream pins the bar to the end and anything else
            // to the start.
            setProgress(seekState.live ? getMax() : 0);
        }

        updatePopupState();
    }

    public boolean isPopupShowable() {
        // Also guarantees updatePopup always has non-null content to measure.
        return mDragging && (mPopupContent != null) && isShown();
    }

    public void setPopupOffset(int offsetX, int offsetY) {
        if ((mOffsetX != offsetX) || (mOffsetY != offsetY)) {
            mOffsetX = offsetX;
            mOffsetY = offsetY;
            updatePopupState();
        }
    }

    public void setPopupContent(int resource) {
        // The stored resource starts at 0, so passing 0 before any content is set does nothing. A
        // non-zero ID is inflated without a parent view.
        if (mPopupContentResource != resource) {
            mPopupContentResource = resource;
            if (resource != 0) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                onPopupContentChanged(inflater.inflate(resource, null));
            } else {
                onPopupContentChanged(null);
            }
        }
    }

    public void setPopupContent(View view) {
        if (mPopupContent != view) {
            // Resetting the resource ID means a later call with any non-zero ID inflates again
            // instead of being skipped as unchanged.
            mPopupContentResource = 0;
            onPopupContentChanged(view);
        }
    }

    public View getPopupContent() {
        return mPopupContent;
    }

    protected void onPopupContentChanged(View newContent) {
        mPopupContent = newContent;
        mPopup.setContentView(mPopupContent);
    }

    protected PopupWindow createPopup(Context context) {
        PopupWindow popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Colour 0 gives a fully transparent background. The popup is not focusable, so it does
        // not take focus from the window.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setFocusable(false);
        return popup;
    }

    protected void updatePopup() {
        getLocationOnScreen(TEMP_LOCATION);
        final Rect display = TEMP_RECT;
        getWindowVisibleDisplayFrame(display);
        int x, y;

        // The popup is placed with bottom gravity, so y is measured up from the bottom of the root
        // view. With root height 1920 and the bar's top at 1700, y is 220 plus the vertical
        // offset, which puts the popup's bottom at the bar's top.
        y = (getRootView().getHeight() - TEMP_LOCATION[1]) + mOffsetY;
        x = TEMP_LOCATION[0] + getProgressX();

        // Past the middle of the display the popup is placed to the left of the thumb.
        View content = mPopupContent;
        // For example, with a frame from 0 to 1080 the middle is 540. If x is 600, the content is
        // measured and its width plus the offset is subtracted, so the popup's right edge sits
        // left of the thumb.
        if (x > ((display.left + display.right) / 2)) {
            VideoController.setChecked(content, false);
            content.measure(MEASURE_SPEC, MEASURE_SPEC);
            x -= (mOffsetX + content.getMeasuredWidth());
        } else {
            VideoController.setChecked(content, true);
            x += mOffsetX;
        }

        // An already visible popup is moved in place and keeps its size; otherwise it is shown
        // anchored to this view's window.
        if (mPopup.isShowing()) {
            mPopup.update(x, y, mPopup.getWidth(), mPopup.getHeight());
        } else {
            mPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, x, y);
        }
    }

    protected final void updatePopupState() {
        if (isPopupShowable()) {
            updatePopup();
        } else {
            if (mPopup.isShowing()) {
                mPopup.dismiss();
            }
        }
    }

    private int getProgressX() {
        final int offset = getAvailableLeft();
        // For example, with 20 px left padding, an available width of 460 and percent 0.5, this
        // gives 20 + 230 = 250 px from the bar's left edge.
        return offset + (int) (getPercent() * getAvailableWidth());
    }

    private int getAvailableLeft() {
        return getPaddingLeft();
    }

    private int getAvailableWidth() {
        // For example, width 500, thumb offset 10, padding 20 on each side and a 20 px thumb give
        // 500 + 20 - 40 - 20 = 460.
        int width = getWidth();
        width += getThumbOffset() * 2;
        width -= (getPaddingLeft() + getPaddingRight());
        if (mThumb != null) {
            width -= mThumb.getIntrinsicWidth();
        }
        return width;
    }

    private void notifyDraggingStateChanged(int stage) {
        if (mOnSeekStateChangeListener != null) {
            mOnSeekStateChangeListener.onSeekStateChanged(this, stage);
        }
    }

}
