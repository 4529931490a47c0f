/*
 * Lists the loaded bitrates after an extra automatic entry at position 0, so position n above 0
 * maps to list index n - 1. The automatic entry shows the auto title and auto suffix. Every other
 * entry shows its bitrate value divided by 1000, with the suffix as its description. These three
 * texts default in code and can be overridden in XML. Loading, resetting and clicking follow the
 * same pattern as the other list selectors: the selection is recomputed only when the list
 * reference or the current id changes, and a click passes the chosen bitrate to the listener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.List;

public class CommonBitrateSelector extends CommonListSelector implements VideoController.BitrateSelector {

    private int mId;
    private List<DataType.IdBitrate> mBitrates;
    private OnBitrateChangeListener mOnBitrateChangeListener;

    private CharSequence mAutoTitle;
    private CharSequence mAutoSuffix;
    private CharSequence mSuffix;

    public CommonBitrateSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonBitrateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }


    private void initialize(Context context, AttributeSet attrs) {
        // The defaults are set before initStyleable, so each XML attribute overrides only the text
        // it supplies.
        mAutoTitle = "Auto";
        mAutoSuffix = null;
        mSuffix = "kbps";

        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.M_CommonBitrateSelector, 0, 0);

            CharSequence charSequence = a.getText(0);
            if (charSequence != null) {
                mAutoTitle = charSequence;
            }

            charSequence = a.getText(1);
            if (charSequence != null) {
                mAutoSuffix = charSequence;
            }

            charSequence = a.getText(2);
            if (charSequence != null) {
                mSuffix = charSequence;
            }

            a.recycle();
        }
    }

    @Override
    public void onReset() {
        onBitrateLoaded(null, mId);
    }

    @Override
    public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentBitrateId) {
        boolean dirty = false;
        // The list is compared by reference, so the same list instance with changed contents is
        // not seen as new.
        if (mBitrates != bitrates) {
            dirty = true;
            mBitrates = bitrates;
        }
        if (mId != currentBitrateId) {
            dirty = true;
            mId = currentBitrateId;
        }
        if (dirty) {
            setSelection(findPosition(currentBitrateId));
            notifyDataSetChanged();
        }
    }

    @Override
    public void setOnBitrateChangeListener(OnBitrateChangeListener l) {
        mOnBitrateChangeListener = l;
    }

    @Override
    protected int getCount() {
        // The extra entry is the automatic bitrate; a null list gives 0 entries, which hides the
        // automatic entry too.
        return mBitrates == null ? 0 : mBitrates.size() + 1;
    }

    @Override
    protected CharSequence getTitle(int position) {
        // Position 0 shows the auto title; any other position shows the value from
        // findBitrate(position), divided by 1000.
        return isAuto(position) ? mAutoTitle : String.valueOf(findBitrate(position).bitrate / 1000);
    }

    @Override
    protected CharSequence getDescription(int position) {
        return isAuto(position) ? mAutoSuffix : mSuffix;
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);

        setSelection(position);
        notifyDataSetChanged();

        if (mOnBitrateChangeListener != null) {
            // Position 0 yields the BITRATE_AUTO constant, so picking the automatic entry is
            // reported like any other bitrate; a null list gives null and no callback.
            DataType.IdBitrate bitrate = findBitrate(position);
            if (bitrate != null) {
                mOnBitrateChangeListener.onBitrateSelected(bitrate);
            }
        }
    }

    /**
     * Positions are offset by one for the automatic entry, so for ids [10, 20] id 10 gives 1 and
     * id 20 gives 2; an id of -1 or a null list gives 0.
     */
    protected int findPosition(int bitrateId) {
        int position = 0;
        // -1 stands for the automatic bitrate at position 0
        if (bitrateId != -1 && mBitrates != null) {
            for (DataType.IdBitrate bitrate : mBitrates) {
                ++position;
                if (bitrate.id == bitrateId) {
                    break;
                }
            }
        }
        return position;
    }

    protected DataType.IdBitrate findBitrate(int position) {
        // The position 0 check must come before the list access, because position - 1 would be -1
        // for the automatic entry.
        return mBitrates == null ? null : position == 0 ? BITRATE_AUTO : mBitrates.get(position - 1);
    }

    protected static boolean isAuto(int position) {
        return position == 0;
    }
}
