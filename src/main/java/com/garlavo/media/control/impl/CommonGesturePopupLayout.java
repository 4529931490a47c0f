/*
 * Popup that gives feedback during a gesture, in one of two forms. It shows either a fractional
 * progress on a ProgressBar, or a scroll target and a current position as formatted times. Child
 * views are located by resource ids read from attributes and looked up in onFinishInflate; any of
 * them may be absent, and each update skips absent views. Each notifyUiChanged overload updates
 * the content first, then shows the popup only if it is not already showing. A pluggable
 * GestureStrategy receives every update along with an optional Checkable parent view.
 * CommonGestureStrategy checks that parent when the progress is positive, or when the scroll
 * target is at or past the current position.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonGesturePopupLayout extends CommonPopupLayout {

    private static final VideoController.MediaTimeFormat sMediaTimeFormat = new CommonMediaTimeFormat();

    private ProgressBar mSeekBar;

    private TextView mScrollPosition;

    private TextView mStartPosition;

    private Checkable mParent;

    /**
     * Optional; when it is null, updates change only the popup's own views.
     */
    private GestureStrategy mGestureStrategy;

    private int mCheckableParent;

    private int mSeekBarId;

    private int mScrollPositionId;

    private int mCurrentPositionId;

    public CommonGesturePopupLayout(final Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonGesturePopupLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation because the children do not exist at construction time; an id
        // of -1 makes findViewById return null.
        mSeekBar = (ProgressBar) findViewById(mSeekBarId);
        mScrollPosition = (TextView) findViewById(mScrollPositionId);
        mStartPosition = (TextView) findViewById(mCurrentPositionId);
        mParent = (Checkable) findViewById(mCheckableParent);
    }

    public void setGestureStrategy(GestureStrategy strategy) {
        mGestureStrategy = strategy;
    }

    public void notifyUiChanged(final View parent, final float progress) {
        setProgress(progress);
        if (!isShowingPopup()) {
            // The popup is shown on the first update only; later updates just refresh the content
            // already on screen.
            setTargetByScreen().showPopup(parent);
        }
    }

    public void notifyUiChanged(final View parent, final long scrollPosition, final long currentPosition, final boolean isLive) {
        setScrollPosition(scrollPosition, currentPosition, isLive);
        if (!isShowingPopup()) {
            setTargetByScreen().showPopup(parent);
        }
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray x = context.obtainStyledAttributes(attrs, R.styleable.M_GesturePopupLayout, 0, 0);
            // Every id defaults to -1, which leaves the matching child unset.
            mCheckableParent = x.getResourceId(0, -1);
            mSeekBarId = x.getResourceId(1, -1);
            mScrollPositionId = x.getResourceId(2, -1);
            mCurrentPositionId = x.getResourceId(3, -1);
            x.recycle();
        } else {
            mCheckableParent = -1;
            mSeekBarId = -1;
            mScrollPositionId = -1;
            mCurrentPositionId = -1;
        }
    }

    private void setProgress(final float progress) {
        // Without a seek bar the raw value is truncated, so 0.4 becomes 0. With a bar whose max is
        // 100, 0.4 scales to 40, and that scaled value also goes to the strategy.
        int percent = (int) progress;
        if (mSeekBar != null) {
            percent = (int) (mSeekBar.getMax() * progress);
            mSeekBar.setProgress(percent);
        }
        if (mGestureStrategy != null) {
            // mParent may be null when the checkable id is not set; the bundled strategy then
            // leaves it alone.
            mGestureStrategy.onScrollChanged(mParent, percent);
        }
    }

    private void setScrollPosition(final long scrollPosition, final long curPosition, final boolean isLive) {
        if (mGestureStrategy != null) {
            mGestureStrategy.onScrollChanged(mParent, scrollPosition, curPosition);
        }
        if (mScrollPosition != null) {
            // For live streams the sign is flipped before formatting with the live flag, so a
            // scroll position of -30000 is formatted as 30000.
            final long position = isLive ? -scrollPosition : scrollPosition;
            mScrollPosition.setText(sMediaTimeFormat.formatPosition(position, isLive));
        }
        if (mStartPosition != null) {
            // Live streams show zero in the start label instead of the current position.
            final long position = isLive ? 0 : curPosition;
            mStartPosition.setText(sMediaTimeFormat.formatPosition(position, false));
        }
    }

    public static interface GestureStrategy {
        void onScrollChanged(final Checkable parent, final int progress);

        void onScrollChanged(final Checkable parent, final long scrollPosition, final long currentPosition);
    }

    public static class CommonGestureStrategy implements GestureStrategy {
        @Override
        public void onScrollChanged(final Checkable parent, final int progress) {
            if (parent != null) {
                // Checked for any positive progress, unchecked at zero or below.
                parent.setChecked(progress > 0);
            }
        }

        @Override
        public void onScrollChanged(final Checkable parent, final long scrollPosition, final long currentPosition) {
            if (parent != null) {
                // Checked when the target is at or past the current position, e.g. target 5000
                // against current 3000.
                parent.setChecked(scrollPosition >= currentPosition);
            }
        }
    }
}
