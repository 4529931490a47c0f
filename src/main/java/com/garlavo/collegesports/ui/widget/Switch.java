/*
 * Adds pixel-based setters to the platform Switch and caps its width. onMeasure lets the platform
 * measure first, then cuts the width down to the limit set by setSwitchMaxWidth.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The platform switch, with its size, text and track set in pixels and colours from code.
 */
public class Switch extends android.widget.Switch {

    /**
     * Integer.MAX_VALUE means there is no cap until setSwitchMaxWidth is called.
     */
    private int mMaxWidth = Integer.MAX_VALUE;

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchMaxWidth(int pixels) {
        mMaxWidth = pixels;
        // requestLayout makes the new cap apply on the next measure pass.
        requestLayout();
    }

    public void setSwitchMinHeight(int pixels) {
        setMinimumHeight(pixels);
    }

    public void setThumbMinWidth(int pixels) {
        // The minimum width is set to twice the value, so 40 px gives a switch at least 80 px
        // wide.
        setSwitchMinWidth(pixels * 2);
    }

    public void setSwitchPixelTextSize(int pixels) {
        // COMPLEX_UNIT_PX takes the size as raw pixels, with no scaling for density or the user's
        // font size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
    }

    public void setSwitchTextColor(int color) {
        setTextColor(color);
    }

    public void setTrackColor(int color) {
        setTrackDrawable(new ColorDrawable(color));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width is capped; the height keeps what the platform measured.
        if (getMeasuredWidth() > mMaxWidth) {
            setMeasuredDimension(mMaxWidth, getMeasuredHeight());
        }
    }
}
