/*
 * A container that sizes each visible child to a fixed advertisement size and centers it, and that
 * stays GONE unless an advertisement is both supported and loaded. Both flags start false, so the
 * layout is hidden from construction until the two setters turn it on.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class AdvertisementLayout extends ViewGroup {

    private int mAdvertisementWidth;

    private int mAdvertisementHeight;

    /**
     * Combined with mAdvertisementLoaded in updateStates; visibility requires both.
     */
    private boolean mAdvertisementSupported;

    private boolean mAdvertisementLoaded;

    public AdvertisementLayout(Context context) {
        super(context);
        initialize(context);
    }

    public AdvertisementLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AdvertisementLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        updateStates();
    }

    /**
     * Each visible child is forced to exactly the advertisement size. The layout's own wish is
     * that size plus padding, resolved against the parent spec: a 320x50 ad with 8 px padding on
     * every side asks for 336x66, and an AT_MOST width of 300 clamps the width to 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int advertisementWidth = mAdvertisementWidth;
        int advertisementHeight = mAdvertisementHeight;

        // Measure child with exactly size.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(advertisementWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(advertisementHeight, MeasureSpec.EXACTLY);

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }

        int resolveWidth = getPaddingLeft() + advertisementWidth + getPaddingRight();
        int resolveHeight = getPaddingTop() + advertisementHeight + getPaddingBottom();

        setMeasuredDimension(resolveSize(resolveWidth, widthMeasureSpec),
                resolveSize(resolveHeight, heightMeasureSpec));
    }

    /**
     * Centers each child in the available area: with a width of 400 and a child measured at 320,
     * left is (400-320)/2 = 40 and right is 360. A child larger than the area gets a negative
     * offset and overflows evenly on both sides.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l + getPaddingLeft() - getPaddingRight();
        int height = b - t + getPaddingTop() - getPaddingBottom();

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                int measuredWidth = view.getMeasuredWidth();
                int measuredHeight = view.getMeasuredHeight();

                int left = (width - measuredWidth) / 2;
                int top = (height - measuredHeight) / 2;
                int right = left + measuredWidth;
                int bottom = top + measuredHeight;

                view.layout(left, top, right, bottom);
            }
        }
    }

    /**
     * Converts from the given TypedValue unit to pixels, truncating: for example, 50 dip at
     * density 2.0 becomes 100 px.
     */
    public void setAdvertisementSize(int unit, float width, float height) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int newWidth = (int) TypedValue.applyDimension(unit, width, metrics);
        int newHeight = (int) TypedValue.applyDimension(unit, height, metrics);
        setAdvertisementSize(newWidth, newHeight);
    }

    /**
     * Re-layout is requested only when the size really changes and the view is not GONE; a hidden
     * layout keeps the new size and applies it at its next measure.
     */
    public void setAdvertisementSize(int width, int height) {
        if (mAdvertisementWidth != width || mAdvertisementHeight != height) {
            mAdvertisementWidth = width;
            mAdvertisementHeight = height;

            if (getVisibility() != GONE) {
                requestLayout();
            }
        }
    }

    /**
     * The setters compare first, so repeated calls with the same value do not touch visibility.
     */
    public void setAdvertisementLoaded(boolean loaded) {
        if (mAdvertisementLoaded != loaded) {
            mAdvertisementLoaded = loaded;
            updateStates();
        }
    }

    public void setAdvertisementSupported(boolean supported) {
        if (mAdvertisementSupported != supported) {
            mAdvertisementSupported = supported;
            updateStates();
        }
    }

    private void updateStates() {
        setVisibility(mAdvertisementLoaded && mAdvertisementSupported ? VISIBLE : GONE);
    }
}
