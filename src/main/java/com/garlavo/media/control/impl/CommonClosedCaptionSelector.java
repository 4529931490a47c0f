/*
 * Presents closed-caption channels as a popup list on top of CommonListSelector, with list
 * positions mapped one to one onto channel indices by default. The player callbacks onReset,
 * onClosedCaptionDetected and onClosedCaptionSwitched all go through resetClosedCaption. That
 * method updates the caption-present flag and the current channel, and refreshes the list only
 * when one of them changed. Until captions are detected, getCount reports zero rows, so the list
 * stays empty. A user click sets the selection and passes the mapped channel to the listener
 * registered through setOnClosedCaptionChangeListener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonClosedCaptionSelector extends CommonListSelector implements VideoController.ClosedCaptionSelector {

    /**
     * Labels used unless the layout supplies a text array; under the default identity mapping, an
     * array index equals the channel number.
     */
    private static final CharSequence[] DEFAULT_CLOSED_CAPTIONS_NAMES = {"OFF", "CC1", "CC2", "DTV CC1", "DTV CC2"};

    private CharSequence[] mClosedCaptionNames;

    /**
     * Only onClosedCaptionDetected sets this to true; onReset clears it, and
     * onClosedCaptionSwitched keeps whatever value it already has.
     */
    private boolean mHasClosedCaption;

    private int mChannel;

    private OnClosedCaptionChangeListener mOnClosedCaptionChangeListener;

    public CommonClosedCaptionSelector(final Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonClosedCaptionSelector(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        mClosedCaptionNames = DEFAULT_CLOSED_CAPTIONS_NAMES;
        initStyleable(context, attrs);
    }

    private void initStyleable(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray x = context.obtainStyledAttributes(attrs, R.styleable.M_CommonClosedCaptionSelector, 0, 0);
            // Only a non-null text array replaces the defaults, so a layout without the attribute
            // keeps DEFAULT_CLOSED_CAPTIONS_NAMES.
            CharSequence[] names = x.getTextArray(0);
            if (names != null) {
                mClosedCaptionNames = names;
            }
            x.recycle();
        }
    }

    @Override
    public void onReset() {
        // Keeps the current channel but marks captions as absent, so getCount drops to zero and
        // the list empties.
        resetClosedCaption(false, mChannel);
    }

    @Override
    public void onClosedCaptionDetected(final int channel) {
        resetClosedCaption(true, channel);
    }

    @Override
    public void onClosedCaptionSwitched(final int channel) {
        // Changes only the channel and leaves the caption-present flag as it was.
        resetClosedCaption(mHasClosedCaption, channel);
    }

    @Override
    public void setOnClosedCaptionChangeListener(OnClosedCaptionChangeListener listener) {
        mOnClosedCaptionChangeListener = listener;
    }

    @Override
    protected void onDataSetChanged() {
        super.onDataSetChanged();
        // The selection is -1 when nothing is chosen; clamping to 0 keeps the drawable level
        // valid, so -1 shows level 0.
        final int selection = Math.max(getSelection(), 0);
        VideoController.setDrawableLevel(getButton(), selection);
    }

    @Override
    protected int getCount() {
        // Zero rows until captions are detected, which also makes onDataSetChanged clamp the
        // selection to min(selection, -1) = -1.
        return mHasClosedCaption ? mClosedCaptionNames.length : 0;
    }

    @Override
    protected CharSequence getTitle(final int position) {
        final int channel = findChannel(position);
        return mClosedCaptionNames[channel];
    }

    @Override
    protected CharSequence getDescription(final int position) {
        return null;
    }

    @Override
    protected void onItemClick(final int position) {
        super.onItemClick(position);
        // The selection must be set before notifyDataSetChanged so that the button level and the
        // checked row reflect the click.
        setSelection(position);
        notifyDataSetChanged();
        if (mHasClosedCaption) {
            final int channel = findChannel(position);
            mOnClosedCaptionChangeListener.onClosedCaptionSelected(channel);
        }
    }

    public void setClosedCaptionNames(CharSequence[] names) throws NullPointerException {
        if (names == null) {
            throw new NullPointerException("Names cannot be null.");
        }
        // Recounts rows and rebinds them so new labels appear at once; a shorter array also clamps
        // the selection to the new last row.
        mClosedCaptionNames = names;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when neither value changed, which avoids redundant refreshes. Otherwise the
     * selection moves to findPosition(channel) before the refresh; for example, detecting channel
     * 2 selects row 2.
     */
    protected void resetClosedCaption(final boolean hasCC, final int channel) {
        boolean changed = false;
        if (mHasClosedCaption != hasCC) {
            changed = true;
            mHasClosedCaption = hasCC;
        }
        if (mChannel != channel) {
            changed = true;
            mChannel = channel;
        }
        if (changed) {
            setSelection(findPosition(channel));
            notifyDataSetChanged();
        }
    }

    /**
     * Identity mapping; an override should stay the inverse of findChannel, because resets use
     * this method while titles and clicks use findChannel.
     */
    protected int findPosition(final int channel) {
        return channel;
    }

    protected int findChannel(final int position) {
        return position;
    }
}
