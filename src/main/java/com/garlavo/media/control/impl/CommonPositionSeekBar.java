/*
 * Seek bar that also writes the seek state's position string into a TextView found in its popup
 * content. The latest text is cached in mPositionText. When the popup content is created or
 * replaced, findPosition looks the view up again and restores that text, so the label survives
 * content changes.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonPositionSeekBar extends CommonSeekBar {

    private TextView mPosition;

    private int mPositionId;

    private CharSequence mPositionText;

    public CommonPositionSeekBar(final Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonPositionSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonPositionSeekBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        mPositionId = -1;
        initStyleable(context, attrs);
        // The initial content may be null; findPosition skips a null root and an unset id.
        findPosition(getPopupContent());
    }

    private void initStyleable(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray x = context.obtainStyledAttributes(attrs, R.styleable.M_CommonPositionSeekBar, 0, 0);
            mPositionId = x.getResourceId(0, mPositionId);
            x.recycle();
        }
    }

    @Override
    protected void onPopupContentChanged(final View view) {
        super.onPopupContentChanged(view);
        findPosition(view);
    }

    @Override
    public void onStateChanged(final VideoController.SeekState seekState) {
        // The text is cached before the superclass handles the state, so a view found later still
        // receives it.
        final CharSequence text = seekState.positionString;
        mPositionText = text;
        if (mPosition != null) {
            mPosition.setText(text);
        }
        super.onStateChanged(seekState);
    }

    private void findPosition(final View root) {
        if (root != null && mPositionId != -1) {
            // If the lookup finds nothing, mPosition becomes null, and onStateChanged then only
            // caches the text.
            mPosition = (TextView) root.findViewById(mPositionId);
            if (mPosition != null) {
                mPosition.setText(mPositionText);
            }
        }
    }
}
