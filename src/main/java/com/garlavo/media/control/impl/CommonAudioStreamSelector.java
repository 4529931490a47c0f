/*
 * Keeps the loaded audio streams and the id of the current one, and shows them as entries of the
 * list selector through getCount, getTitle and getDescription. onAudioStreamsLoaded stores a new
 * list or id and recomputes the selection only when one of them changed. onReset passes a null
 * list with the current id, which leaves zero entries. A click selects the entry and hands the
 * matching stream to the change listener. Titles come either from the stream name or from a format
 * string set in XML or through setTitleFormat.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.List;

public class CommonAudioStreamSelector extends CommonListSelector implements VideoController.AudioStreamSelector {

    private int mId;
    private List<DataType.IdLanguage> mAudioStreams;
    private OnAudioStreamChangeListener mOnAudioStreamChangeListener;

    private String mTitleFormat;

    public CommonAudioStreamSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonAudioStreamSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }


    private void initialize(Context context, AttributeSet attrs) {
        initStyleable(context, attrs);
        setEnabled(false);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.M_CommonAudioStreamSelector, 0, 0);

            // The XML format attribute only overrides a format that is already set when it is
            // present; a missing attribute leaves mTitleFormat null, so plain names are shown.
            String formatString = a.getString(0);
            if (formatString != null) {
                mTitleFormat = formatString;
            }

            a.recycle();
        }
    }

    @Override
    public void onReset() {
        onAudioStreamsLoaded(null, mId);
    }

    @Override
    public void onAudioStreamsLoaded(List<DataType.IdLanguage> audioStreams, int currentAudioStreamId) {
        boolean dirty = false;
        // The list is compared by reference, so passing the same list instance again after
        // changing its contents does not count as a change.
        if (mAudioStreams != audioStreams) {
            dirty = true;
            mAudioStreams = audioStreams;
        }
        if (mId != currentAudioStreamId) {
            dirty = true;
            mId = currentAudioStreamId;
        }
        if (dirty) {
            // The position is looked up by id in the stored list, so the list must be stored
            // before the lookup; with a null list the position is 0.
            int position = findPosition(currentAudioStreamId);
            setSelection(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void setOnAudioStreamChangeListener(OnAudioStreamChangeListener l) {
        mOnAudioStreamChangeListener = l;
    }

    @Override
    protected int getCount() {
        return mAudioStreams == null ? 0 : mAudioStreams.size();
    }

    @Override
    protected CharSequence getTitle(int position) {
        DataType.IdLanguage audioStream = findAudioStream(position);
        CharSequence title;
        if (mTitleFormat == null) {
            title = audioStream.name;
        } else {
            // The stream id and name are the two format arguments in that order, so a format of
            // "%s-%s" with id 2 and name "en" gives "2-en".
            title = String.format(mTitleFormat, audioStream.id, audioStream.name);
        }
        return title;
    }

    @Override
    protected CharSequence getDescription(int position) {
        return null;
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);

        // The selection is updated locally before the listener runs, so the list shows the pick
        // even when no listener is set.
        setSelection(position);
        notifyDataSetChanged();

        if (mAudioStreams != null && mOnAudioStreamChangeListener != null) {
            DataType.IdLanguage audioStream = findAudioStream(position);
            if (audioStream != null) {
                mOnAudioStreamChangeListener.onAudioStreamSelected(audioStream);
            }
        }
    }

    /**
     * Set the title format to format the audio stream title.
     * <p>
     * The format represents the {@code String.format(...)} like the string of {@code "%s-%s"}.
     * If the format provided, the {@link #getTitle(int)} will format
     * the {@link DataType.IdLanguage#id} and the {@link DataType.IdLanguage#name}
     * as the arguments to the format;
     * or else use the {@link DataType.IdLanguage#name} directly.
     *
     * @param format the title format
     */
    public void setTitleFormat(String format) {
        mTitleFormat = format;
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the index of the first stream whose id equals streamId; for streams
     * with ids [3, 7], id 7 gives 1, and a null list gives 0.
     */
    protected int findPosition(int streamId) {
        int position = 0;
        if (mAudioStreams != null) {
            for (DataType.IdLanguage audioStream : mAudioStreams) {
                if (audioStream.id == streamId) {
                    break;
                }
                ++position;
            }
        }
        return position;
    }

    /**
     * Returns null only for a null list; otherwise List.get applies its own bounds check to the
     * position.
     */
    protected DataType.IdLanguage findAudioStream(int position) {
        return mAudioStreams == null ? null : mAudioStreams.get(position);
    }
}
