/*
 * A SeekBar that draws adapter-supplied mark drawables along its track and, during a touch drag,
 * snaps the progress to a nearby mark and shows a popup for it. The view registers itself as its
 * own change listener, so every progress event passes through onProgressChanged. That method gets
 * a snapped value from showPopupWindow, reports it to the client listener through
 * notifyProgressChanged, and writes it back with setProgress. Mark count and enabled state are
 * cached by notifyDataSetChanged, which must be called again after the adapter's data changes.
 * D-pad left/right presses are reported as tracking sessions but never snap.
 */
package com.garlavo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

public class MarkableSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Keeps the drawable passed to setThumb so getThumb, resetThumbOffset and getAvailableWidth
     * can read it back.
     */
    private Drawable mHackThumb;
    private IMarksAdapter mMarksAdapter;
    /**
     * Cached adapter count; onDraw and showPopupWindow read this and mEnabled rather than the
     * adapter, so both change only in notifyDataSetChanged.
     */
    private int mCount;
    private boolean mEnabled;
    /**
     * The client listener; the superclass's own listener slot holds this view.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    /**
     * True between a counted D-pad key down and the next key up; while set, progress changes skip
     * snapping and the popup.
     */
    private boolean mProcessingKeyEvent;

    private PopupWindow mPopupWindow;
    private View mContentView;
    /**
     * Index of the mark whose popup is showing, or -1; it lets showPopupWindow skip rebuilding the
     * popup while the same mark stays matched.
     */
    private int mLastIndex;
    /**
     * Last progress reported to the client; notifyProgressChanged drops repeats of this value.
     */
    private int mLastProgress;

    /**
     * Reused buffers for the screen location and the popup placement handed to the adapter, so a
     * show allocates neither.
     */
    private final int[] location = new int[2];
    private final PopupLocation popupLocation = new PopupLocation();

    public MarkableSeekBar(Context context) {
        super(context);

        initMarkableSeekBar();
    }

    public MarkableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initMarkableSeekBar();
    }

    public MarkableSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initMarkableSeekBar();
    }

    private void initMarkableSeekBar() {
        mLastProgress = getProgress();
        // Goes to super directly because the overridden setter below only stores the client
        // listener.
        super.setOnSeekBarChangeListener(this);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mEnabled) {
            return;
        }

        final IMarksAdapter adapter = mMarksAdapter;
        final int width = getAvailableWidth();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        final int count = mCount;

        canvas.save();
        // Translating by the padding makes mark positions relative to the left edge of the usable
        // track, matching the pixels used by showPopupWindow.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        for (int i = 0; i < count; ++i) {
            final Drawable mark = adapter.getMark(i);
            if (mark == null) {
                continue;
            }

            final int position = adapter.getPosition(i, width);
            // Marks outside 0..width are skipped here, just as showPopupWindow skips them.
            if (position < 0 || position > width) {
                continue;
            }

            final int markWidth = mark.getIntrinsicWidth();
            final int markHeight = mark.getIntrinsicHeight();
            // The mark is centred on its position and vertically within the padded height; e.g.
            // position 100, a 12x10 mark and height 40 give bounds 94,15 to 106,25.
            final int markLeft = position - markWidth / 2;
            final int markTop = (height - markHeight) / 2;
            final int markRight = markLeft + markWidth;
            final int markBottom = markTop + markHeight;
            mark.setBounds(markLeft, markTop, markRight, markBottom);
            mark.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The popup was placed from the old layout, so it is dismissed rather than left at a stale
        // spot.
        hidePopupWindow();
    }

    @Override
    public synchronized boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only left/right presses on an enabled bar count; the client sees them as the start of
        // tracking, but no snapping happens for them.
        mProcessingKeyEvent = isEnabled() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
        if (mProcessingKeyEvent && mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public synchronized boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The flag is read and cleared before super handles the key, so stop tracking is reported
        // only for a key up that follows a counted key down.
        final boolean processingKeyEvent = mProcessingKeyEvent;
        mProcessingKeyEvent = false;
        if (processingKeyEvent && mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        int displayProgress = progress;
        // Only touch drags snap; programmatic changes and D-pad steps pass through unchanged.
        if (!mProcessingKeyEvent && fromUser) {
            displayProgress = showPopupWindow(progress, getMax());
        }
        notifyProgressChanged(seekBar, displayProgress, fromUser);
        // Writing the snapped value back calls onProgressChanged again, not from the user and with
        // the value already reported, so notifyProgressChanged suppresses the duplicate.
        if (displayProgress != progress) {
            setProgress(displayProgress);
        }
    }

    /*
     * @see android.widget.SeekBar.OnSeekBarChangeListener#
     * onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Snapping also happens at touch down, so a tap near a mark jumps straight to it; the
        // client hears start tracking before the snapped progress.
        final int progress = getProgress();
        final int displayProgress = showPopupWindow(progress, getMax());
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
        }
        if (displayProgress != progress) {
            notifyProgressChanged(seekBar, displayProgress, true);
            setProgress(displayProgress);
        }
    }

    /*
     * @see android.widget.SeekBar.OnSeekBarChangeListener#
     * onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        hidePopupWindow();
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener onSeekBarChangeListener) {
        // The superclass keeps this view as its listener, and events reach the client through this
        // field.
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    public void setThumb(final Drawable thumb) {
        mHackThumb = thumb;
        super.setThumb(thumb);
    }

    public void clearThumb() {
        setThumbOffset(0);
        setThumb(null);
    }

    @Override
    public Drawable getThumb() {
        return mHackThumb;
    }

    public void resetThumbOffset() {
        final Drawable thumb = mHackThumb;
        // An offset of half the thumb width cancels the thumb terms in getAvailableWidth, leaving
        // the view width minus padding.
        setThumbOffset(thumb != null ? thumb.getIntrinsicWidth() / 2 : 0);
    }

    public synchronized void setAdapter(final IMarksAdapter adapter) {
        mMarksAdapter = adapter;
        // A null adapter leaves the bar disabled with no marks.
        notifyDataSetInvalidated();
    }

    public synchronized void notifyDataSetInvalidated() {
        notifyDataSetChanged();
    }

    public synchronized void notifyDataSetChanged() {
        boolean enabled = false;
        int count = 0;
        final IMarksAdapter adapter = mMarksAdapter;
        if (adapter != null) {
            count = adapter.getCount();
            // Marks and popups are active only when the adapter is enabled and has at least one
            // mark.
            enabled = adapter.isEnabled() && count > 0;
        }

        mEnabled = enabled;
        mCount = count;

        // Indices may now refer to different marks, so any open popup is dismissed and the marks
        // are redrawn.
        hidePopupWindow();
        invalidate();
    }

    private int getAvailableWidth() {
        // Example: width 300, padding 20 on each side, thumb offset 10 and a 20 px thumb give 300
        // + 20 - 40 - 20 = 260 px of track for mark positions.
        int w = getWidth() + getThumbOffset() * 2 - getPaddingLeft() - getPaddingRight();
        final Drawable thumb = mHackThumb;
        if (thumb != null) {
            w -= thumb.getIntrinsicWidth();
        }
        return w;
    }

    private synchronized int showPopupWindow(final int progress, final int total) {
        if (mEnabled) {
            final IMarksAdapter adapter = mMarksAdapter;
            final int width = getAvailableWidth();
            // Progress is mapped to a pixel on the track; e.g. progress 50 of 100 on 260 px gives
            // 130.
            final int position = (total > 0 ? ((progress * width) / total) : 0);
            // The adapter's offset is the snap tolerance on either side of that pixel.
            final int offset = adapter.getOffset(width);

            int index = -1;
            int displayPosition = -1;
            int displayProgress = progress;
            final int positionL = position - offset;
            final int positionR = position + offset;
            final int count = mCount;
            // Snap to the first mark within the offset range of the current position.
            for (int i = 0; i < count; ++i) {
                displayPosition = adapter.getPosition(i, width);
                if (displayPosition >= 0 && displayPosition <= width && displayPosition >= positionL && displayPosition <= positionR) {
                    // The mark pixel is mapped back to progress by integer division, e.g. a mark
                    // at 135 px on 260 px with max 100 gives 51; the lowest matching index wins
                    // even if a later mark is closer.
                    displayProgress = displayPosition * total / width;
                    index = i;
                    break;
                }
            }
            // With no mark in range the popup is hidden and the progress comes back unchanged.
            if (index < 0) {
                hidePopupWindow();
            } else if (index != mLastIndex || mPopupWindow == null || !mPopupWindow.isShowing()) {
                mLastIndex = index;
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

                final DisplayMetrics dm = getResources().getDisplayMetrics();
                getLocationOnScreen(location);
                popupLocation.screenWidth = dm.widthPixels;
                popupLocation.screenHeight = dm.heightPixels;
                // With LEFT gravity, x is measured from the screen's left edge: the view's left,
                // its left padding and the mark's pixel.
                popupLocation.xPosition = location[0] + getPaddingLeft() + displayPosition;
                // With BOTTOM gravity, y is measured up from the screen bottom, so the popup's
                // bottom edge lands on the view's top edge.
                popupLocation.yPosition = popupLocation.screenHeight - location[1];
                popupLocation.xGravity = Gravity.LEFT;
                popupLocation.yGravity = Gravity.BOTTOM;
                popupLocation.targetHeight = getHeight();
                popupLocation.targetPaddingTop = getPaddingTop();
                popupLocation.targetPaddingBottom = getPaddingBottom();

                // The adapter gets the previous content view to reuse and may move the placement
                // through PopupLocation's adjust methods before it is applied below.
                final View contentView = adapter.getPopupContent(mContentView, index, popupLocation);
                // A null view leaves no popup showing, since any old one was already dismissed.
                if (contentView != null) {
                    if (contentView != mContentView) {
                        mContentView = contentView;
                        if (mPopupWindow == null) {
                            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            mPopupWindow.setContentView(contentView);
                        }
                    }
                    mPopupWindow.showAtLocation(this, popupLocation.xGravity | popupLocation.yGravity, popupLocation.xPosition, popupLocation.yPosition);
                }
            }

            return displayProgress;
        }

        // With marks disabled, no popup stays open and the progress is returned as is.
        hidePopupWindow();

        return progress;
    }

    private void hidePopupWindow() {
        // Resetting the index makes the next match show a popup, even for the same mark.
        mLastIndex = -1;
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private void notifyProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (mLastProgress != progress) {
            mLastProgress = progress;
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }
    }

    /**
     * Placement of the mark popup, filled in by showPopupWindow and passed to the adapter, which
     * can mirror or shift it; only the enclosing view can create one, and every field is rewritten
     * before each use.
     */
    public static final class PopupLocation {
        private int xGravity;
        private int yGravity;
        private int xPosition;
        private int yPosition;

        private int screenWidth;
        private int screenHeight;

        private int targetHeight;
        private int targetPaddingTop;
        private int targetPaddingBottom;

        private PopupLocation() {
            // Do nothing.
        }

        public int getHorizontalGravity() {
            return xGravity;
        }

        public int getVerticalGravity() {
            return yGravity;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public int getTargetHeight() {
            return targetHeight;
        }

        public int getTargetPaddingTop() {
            return targetPaddingTop;
        }

        public int getTargetPaddingBottom() {
            return targetPaddingBottom;
        }

        public PopupLocation adjustHorizontally() {
            // Past the middle of the screen, the x distance is mirrored to the other edge and the
            // gravity flipped; e.g. screen width 1080 and x 800 become 280 from the right.
            if (xPosition * 2 > screenWidth) {
                xPosition = screenWidth - xPosition;
                xGravity = ((xGravity == Gravity.LEFT) ? Gravity.RIGHT : Gravity.LEFT);
            }
            return this;
        }

        public PopupLocation adjustVertically() {
            // With y measured from the bottom to the view's top, yTmp is the distance from the
            // screen top to the view's bottom; when that is smaller, the popup moves below the
            // view. E.g. screen 1920, view top 200, height 80: y 1720, yTmp 280, so y becomes 280
            // with TOP gravity.
            final int yTmp = screenHeight - yPosition + targetHeight;
            if (yTmp < yPosition) {
                yPosition = yTmp;
                yGravity = ((yGravity == Gravity.TOP) ? Gravity.BOTTOM : Gravity.TOP);
            }
            return this;
        }

        public PopupLocation applyOffset(final float xOffset, final float yOffset) {
            // Offsets are truncated toward zero and subtracted from the distances as measured for
            // the current gravity.
            xPosition -= (int) xOffset;
            yPosition -= (int) yOffset;
            return this;
        }
    }

    /**
     * Supplies the marks: positions are pixels in 0..width of the usable track, and marks outside
     * that range are neither drawn nor snapped to; isEnabled and getCount are read only in
     * notifyDataSetChanged.
     */
    public static interface IMarksAdapter {
        boolean isEnabled();

        int getCount();

        Drawable getMark(final int index);

        int getPosition(final int index, final int width);

        int getOffset(final int width);

        /**
         * Receives the previously used content view, or null, plus the placement; returning null
         * shows no popup.
         */
        View getPopupContent(final View contentView, final int index, final PopupLocation popupLocation);
    }
}
