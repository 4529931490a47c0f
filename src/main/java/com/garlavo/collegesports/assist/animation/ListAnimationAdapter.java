/*
 * A base adapter that lets subclasses ask, for each bound position, whether that row should
 * animate, with the position tracking handed to a ListAnimationDetector. In item mode a row
 * animates whenever it extends the range already shown. In reset mode animation is on only between
 * a data reset and the handling of the queued disable message. In none mode it stays off.
 * Subclasses call isAnimationNecessary while binding views, and callers pass animationReset
 * through the notify overloads to restart tracking.
 */
package com.garlavo.collegesports.assist.animation;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

public abstract class ListAnimationAdapter extends BaseAdapter {

    public static final int ANIMATION_MODE_NONE = 0;
    public static final int ANIMATION_MODE_ITEM = 1;
    public static final int ANIMATION_MODE_RESET = 2;

    private static final int MESSAGE_DISABLE_ANIMATION = 1;
    private final ListAnimationDetector mAnimationDetector;
    private int mAnimationMode;
    private Handler mHandler;

    public ListAnimationAdapter() {
        mAnimationDetector = new ListAnimationDetector();

        // The mode field starts at 0, which is the none mode, so this call counts as a change and
        // enables animation.
        setAnimationMode(ANIMATION_MODE_ITEM);
    }

    public void notifyDataSetChanged(boolean animationReset) {
        onDataSetChanged(animationReset);
        notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated(boolean animationReset) {
        onDataSetChanged(animationReset);
        notifyDataSetInvalidated();
    }

    public void setAnimationMode(int mode) {
        if (mAnimationMode != mode) {
            mAnimationMode = mode;
            if (mode == ANIMATION_MODE_ITEM) {
                mAnimationDetector.setAnimationEnabled(true);
            } else {
                mAnimationDetector.setAnimationEnabled(false);
                // Drops any pending disable message, which only has an effect in reset mode.
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_DISABLE_ANIMATION);
                }
            }
        }
    }

    public boolean isAnimationNecessary(int position) {
        mAnimationDetector.setPosition(position);
        return mAnimationDetector.isAnimationNecessary();
    }

    private void onDataSetChanged(boolean animationReset) {
        if (animationReset) {
            mAnimationDetector.reset();

            if (mAnimationMode == ANIMATION_MODE_RESET) {
                mAnimationDetector.setAnimationEnabled(true);
                if (mHandler == null) {
                    mHandler = newHandler();
                }
                // The detector is enabled now and disabled only when this message is handled later
                // on the handler's looper, not inline, which leaves a window in which rebound rows
                // can animate.
                mHandler.sendEmptyMessage(MESSAGE_DISABLE_ANIMATION);
            }
        }
    }

    private Handler newHandler() {
        return new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MESSAGE_DISABLE_ANIMATION) {
                    // Re-checks the mode, because it may have changed while the message was
                    // waiting.
                    if (mAnimationMode == ANIMATION_MODE_RESET) {
                        mAnimationDetector.setAnimationEnabled(
                                false
                        );
                    }
                    return true;
                }
                return false;
            }
        });
    }

}
