/*
 * Joins a seek bar, a duration label and a position label found inside this layout, pushes each
 * seek state into them, and reports drag stages from a plain seek bar. Child IDs come from layout
 * attributes and are resolved once inflation finishes. A child that already implements a
 * seek-state role is left out of the part this group would otherwise do. A position or duration
 * label that observes seek state itself is dropped. A seek bar that observes state is not updated
 * here, and one that provides state gets no listener from this group.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonSeekGroup extends RelativeLayout implements VideoController.SeekStateObserver, VideoController.SeekStateProvider {

    /**
     * Listener attached only to seek bars that do not report seek state themselves. It sends stage
     * 1 on touch start, 2 on user moves and 0 on touch stop.
     */
    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                notifyDraggingStateChanged(2);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(0);
        }
    };

    private OnSeekStateChangeListener mOnSeekStateChangeListener;

    private TextView mDuration;
    private TextView mPosition;
    private SeekBar mSeekBar;

    /**
     * When false, the position label shows the media position during a drag instead of the seek
     * position. It defaults to true.
     */
    private boolean mUseSeekPosition;

    private int mSeekBarId;
    private int mDurationId;
    private int mPositionId;

    public CommonSeekGroup(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mUseSeekPosition = true;

        // -1 means the attribute was not given, so onFinishInflate skips that lookup.
        mSeekBarId = -1;
        mPositionId = -1;
        mDurationId = -1;

        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.M_CommonSeekGroup, 0, 0);
            mSeekBarId = typedArray.getResourceId(0, mSeekBarId);
            mDurationId = typedArray.getResourceId(1, mDurationId);
            mPositionId = typedArray.getResourceId(2, mPositionId);
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so lookups wait until here. findViewById may return
        // null, which the setters accept.
        if (mSeekBarId != -1) {
            setSeekBar((SeekBar) findViewById(mSeekBarId));
        }

        if (mDurationId != -1) {
            setDuration((TextView) findViewById(mDurationId));
        }

        if (mPositionId != -1) {
            setPosition((TextView) findViewById(mPositionId));
        }
    }

    @Override
    public float getPercent() {
        SeekBar seekBar = mSeekBar;
        // Returns 0 when no seek bar is attached.
        return seekBar != null ? ((float) seekBar.getProgress()) / seekBar.getMax() : 0;
    }

    @Override
    public void setOnSeekStateChangeListener(OnSeekStateChangeListener l) {
        mOnSeekStateChangeListener = l;
    }

    @Override
    public void onStateChanged(VideoController.SeekState seekState) {
        final boolean available = seekState.available;

        TextView duration = mDuration;
        if (duration != null) {
            duration.setEnabled(available);
            duration.setText(seekState.durationString);
        }

        TextView position = mPosition;
        if (position != null) {
            position.setEnabled(available);
            // Only the position label switches text while dragging; the duration label always
            // shows the duration string.
            if (!mUseSeekPosition && seekState.dragging) {
                position.setText(seekState.mediaPositionString);
            } else {
                position.setText(seekState.positionString);
            }
        }

        SeekBar seekBar = mSeekBar;
        // A seek bar that observes state itself is not touched here, so it does not get progress
        // set twice.
        if (seekBar != null && !(seekBar instanceof VideoController.SeekStateObserver)) {
            seekBar.setEnabled(available);
            if (available) {
                seekBar.setProgress((int) (seekBar.getMax() * seekState.percent));
            } else {
                // Same fallback as when seeking is unavailable: live streams show full progress,
                // others show zero.
                seekBar.setProgress(seekState.live ? seekBar.getMax() : 0);
            }
        }
    }

    public void setUseSeekPosition(boolean seekPosition) {
        mUseSeekPosition = seekPosition;
    }

    public void setSeekBar(SeekBar seekBar) {

        if (mSeekBar != seekBar) {

            if (mSeekBar != null) {
                // Detaches this group's listener from the old bar, so it stops reporting stages
                // for a bar no longer held.
                mSeekBar.setOnSeekBarChangeListener(null);
            }

            // A seek bar that provides state reports its own stages, so attaching this listener
            // would report each drag twice.
            if (seekBar != null && !(seekBar instanceof VideoController.SeekStateProvider)) {
                seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
            }

            mSeekBar = seekBar;
        }
    }

    public void setDuration(TextView duration) {
        // A label that observes state is dropped, leaving the field null, so onStateChanged writes
        // nothing to it.
        if (duration instanceof VideoController.SeekStateObserver) {
            mDuration = null;
        } else {
            mDuration = duration;
        }
    }

    public void setPosition(TextView position) {
        if (position instanceof VideoController.SeekStateObserver) {
            mPosition = null;
        } else {
            mPosition = position;
        }
    }

    private void notifyDraggingStateChanged(int stage) {
        if (mOnSeekStateChangeListener != null) {
            mOnSeekStateChangeListener.onSeekStateChanged(this, stage);
        }
    }

}
