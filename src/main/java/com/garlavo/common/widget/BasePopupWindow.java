/*
 * Wraps an Android PopupWindow that drops down from an anchor view and sizes it from an explicit
 * width or height, from a size suggested by the content layout or its measurement, and from the
 * screen space left around the anchor. The content and the anchor must be set before show() can do
 * anything; setAnchorView also registers this object so every global layout pass of the anchor's
 * tree re-applies the offsets and a recomputed height. measureHeight and measureWidth choose a
 * size by priority: explicit value, then suggested value, then WRAP_CONTENT. Height is also capped
 * by the max height and the available space.
 */
package com.garlavo.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import org.xmlpull.v1.XmlPullParser;

/**
 * 1. If width == 0 and suggestedWidth == 0, use <code>ViewGroup.LayoutParams.WRAP_CONTENT</code>.
 * 2. if width == 0 but suggestedWidth != 0, use the suggested width.
 * 3. If height == 0 and suggestedHeight == 0, use <code>ViewGroup.LayoutParams.WRAP_CONTENT</code>.
 * 4. If height == 0 but suggestedHeight != 0, use the suggested height.
 */
public class BasePopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Used to inflate the content layout and to read its styled attributes.
     */
    private Context mContext;

    private PopupWindow mPopupWindow;

    /**
     * Reused to receive drawable padding in setWidth and getMaxAvailableHeight, so no Rect is
     * allocated per call.
     */
    private Rect mTempRect = new Rect();

    private View mAnchorView;

    private View mContentView;

    private int mHorizontalOffset;

    private int mVerticalOffset;

    /**
     * Applies only while mMaxHeightSet is true, so a cap of 0 can be told apart from no cap.
     */
    private int mMaxHeight;

    /**
     * 0 means unset; WRAP_CONTENT (-2) and MATCH_PARENT (-1) are also accepted and pass through
     * measureHeight unchanged because they are negative.
     */
    private int mHeight;

    /**
     * width of this widget, mWidth = width + padding.left + padding.right when the
     * background is nonNull; if mWidth == 0, use suggested width.
     */
    private int mWidth;

    private boolean mMaxHeightSet;

    /**
     * Once true, show() no longer applies width, height or window layout mode before opening the
     * popup.
     */
    private boolean mIsSetBackground;

    /**
     * suggested height of this widget, taken from the content layout or the measured content view
     */
    private int mSuggestedHeight;

    /**
     * suggested width of this widget, taken from the content layout or the measured content view
     */
    private int mSuggestedWidth;

    /**
     * The PopupWindow is created here, so setters that forward to it can be called right after
     * construction.
     */
    public BasePopupWindow(Context context) {
        mContext = context;
        initPopupWindow(context);
    }

    /**
     * Width -1 tells PopupWindow.update to keep the current width, so only the position and the
     * height follow the new layout; the vertical offset used for the height is the stored one.
     */
    @Override
    public void onGlobalLayout() {
        if(mPopupWindow == null || mAnchorView == null || mContentView == null) {
            return;
        }
        int height = measureHeight();
        mPopupWindow.update(mAnchorView, mHorizontalOffset, mVerticalOffset, -1, height);
    }

    public void setContentView(int contentLayoutId) {
        // -1 is treated as no layout and leaves the current content untouched.
        if (contentLayoutId == -1) {
            return;
        }
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // The layout XML is parsed separately because inflating with a null parent discards the
        // root's layout_width and layout_height, which are read here.
        XmlResourceParser parser = inflater.getContext().getResources().getLayout(contentLayoutId);
        TypedArray a = null;

        AttributeSet attrs = null;
        int type = 0;
        try {
            // find the root tag of the layout
            do {
                try {
                    type = parser.next();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (type == XmlPullParser.START_TAG) {
                    attrs = Xml.asAttributeSet(parser);
                    break;
                }
            } while (type != XmlPullParser.END_DOCUMENT);

            a = mContext.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_width, android.R.attr.layout_height });

            if (a.hasValue(0)) {
                TypedValue typedValue = a.peekValue(0);
                // MATCH_PARENT and WRAP_CONTENT both become WRAP_CONTENT; a dimension becomes
                // pixels, e.g. 200dp at density 2.0 gives 400.
                if (typedValue.data == ViewGroup.LayoutParams.MATCH_PARENT
                    || typedValue.data == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    mSuggestedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                else {
                    mSuggestedWidth = a.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            if (a.hasValue(1)) {
                TypedValue typedValue = a.peekValue(1);
                if (typedValue.data == ViewGroup.LayoutParams.MATCH_PARENT
                    || typedValue.data == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    mSuggestedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                else {
                    mSuggestedHeight = a.getDimensionPixelSize(1, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
        finally {
            if (a != null) {
                a.recycle();
            }

            parser.close();
        }
        // The suggested sizes read above stay in the fields, and setContentView(View) only
        // re-measures when one of them is still 0.
        view = inflater.inflate(contentLayoutId, null, false);
        setContentView(view);
    }


    public void setContentView(View view) {
        if (view == null) {
            return;
        }
        mContentView = view;
        // When either suggested size is still 0, the view is measured with unspecified specs (a
        // measure spec of 0) and both fields are overwritten with the measured size.
        if (mSuggestedHeight == 0 || mSuggestedWidth == 0) {
            view.measure(0, 0);
            mSuggestedHeight = view.getMeasuredHeight();
            mSuggestedWidth = view.getMeasuredWidth();
        }
        mPopupWindow.setContentView(view);
    }

    public void setAnchorView(View anchor) {
        if (anchor == null) {
            return;
        }
        mAnchorView = anchor;
        // Removing first keeps repeated calls with the same anchor from registering this listener
        // twice.
        ViewTreeObserver observer = anchor.getViewTreeObserver();
        observer.removeGlobalOnLayoutListener(this);
        observer.addOnGlobalLayoutListener(this);
    }

    /**
     * set max height for show
     *
     * @param height max height
     */
    public void setMaxHeight(int height) {
        mMaxHeight = height;
        mMaxHeightSet = true;
    }

    /**
     * set the height of PopupWindow, height priority : setHeight(int height) > suggestHeight
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * set the width of PopupWindow; the background padding is added when a background is set.
     * priority: setWidth(int width) > suggestW.
     */
    public void setWidth(int width) {

        // The stored width includes the horizontal padding of the current background, e.g. width
        // 300 with 10 px padding on each side stores 320. A background set after this call is not
        // counted.
        mWidth = width;
        if (mPopupWindow != null) {
            Drawable drawable = mPopupWindow.getBackground();
            if (drawable != null) {
                drawable.getPadding(mTempRect);
                mWidth = mTempRect.left + mTempRect.right + width;
            }
        }

    }

    public void setHorizontalOffset(int offsets) {
        mHorizontalOffset = offsets;
    }

    public void setVerticalOffset(int offsets) {
        mVerticalOffset = offsets;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopupWindow.setOnDismissListener(listener);
    }

    public void setBackgroundDrawable(Drawable d) {
        mPopupWindow.setBackgroundDrawable(d);
        mIsSetBackground = true;
    }

    public Context getContext() {
        return mContext;
    }

    public int getHorizontalOffset() {
        return mHorizontalOffset;
    }

    public int getVerticalOffset() {
        return mVerticalOffset;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public int getHeight() {
        return mHeight;
    }

    @Deprecated
    public int setWidth() {
        return mWidth;
    }

    public int getWidth() {
        return mWidth;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public View getAnchorView() {
        return mAnchorView;
    }

    public View getContentView() {
        return mContentView;
    }

    public boolean isShowing() {
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }


    /**
     * Uses the stored offsets; show(int, int) takes them per call, while the height cap always
     * uses mVerticalOffset.
     */
    public void show() {
        show(mHorizontalOffset, mVerticalOffset);
    }

    public void show(int xoff, int yoff) {
        if (mPopupWindow == null || mAnchorView == null) {
            return;
        }
        PopupWindow popupWindow = mPopupWindow;
        // Pixel sizes, or WRAP_CONTENT when neither an explicit nor a suggested value exists.
        int height = measureHeight();
        int width = measureWidth();

        int computedHeight = 0;
        int computedWidth = 0;

        // computedWidth stays 0 unless the chosen width is WRAP_CONTENT or MATCH_PARENT; a layout
        // mode of 0 tells PopupWindow to use the explicit width passed to setWidth.
        if (mWidth != 0) {
            switch (mWidth) {
                case ViewGroup.LayoutParams.WRAP_CONTENT:
                    computedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                    break;
                case ViewGroup.LayoutParams.MATCH_PARENT:
                    computedWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
            }
        }
        else {
            if (mSuggestedWidth != 0) {
                switch (mSuggestedWidth) {
                    case ViewGroup.LayoutParams.WRAP_CONTENT:
                        computedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                        break;
                    case ViewGroup.LayoutParams.MATCH_PARENT:
                        computedWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                        break;
                }
            }
        }

        // Same rule for height, e.g. mHeight 0 and mSuggestedHeight 400 leave computedHeight 0, so
        // the capped pixel height from measureHeight is used.
        if (mHeight != 0) {
            switch (mHeight) {
                case ViewGroup.LayoutParams.WRAP_CONTENT:
                    computedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    break;
                case ViewGroup.LayoutParams.MATCH_PARENT:
                    computedHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
            }
        }
        else if (mSuggestedHeight != 0) {
            switch (mSuggestedHeight) {
                case ViewGroup.LayoutParams.WRAP_CONTENT:
                    computedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    break;
                case ViewGroup.LayoutParams.MATCH_PARENT:
                    computedHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
            }
        }
        if (!mPopupWindow.isShowing()) {
            // With a background set, size and layout mode are left as the PopupWindow has them,
            // starting from the WRAP_CONTENT mode set in initPopupWindow.
            if (!mIsSetBackground) {
                popupWindow.setHeight(height);
                popupWindow.setWidth(width);
                popupWindow.setWindowLayoutMode(computedWidth, computedHeight);
            }
            popupWindow.showAsDropDown(mAnchorView, xoff, yoff);
        }
        else {
            // An open popup is moved and resized in place instead of being shown again.
            popupWindow.update(mAnchorView, xoff, yoff, width, height);
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Runs from BasePopupWindow's constructor after the defaults are applied, so field
     * initializers of a subclass have not run yet.
     */
    protected void onInitializedPopupWindow(PopupWindow popupWindow) {

    }

    public void destory(View decor) {

    }

    /**
     * Returns the larger of the space below and above the anchor, minus the background's vertical
     * padding. E.g. frame top 50, bottom 1800, anchor at y 400 with height 100 and offset 0: below
     * 1300, above 350, so 1300, and 8 px top plus 8 px bottom padding leave 1284.
     */
    protected int getMaxAvailableHeight(View anchor, int yOffset, boolean ignoreBottomDecorations) {
        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);

        final int[] anchorPos = new int[2];
        anchor.getLocationOnScreen(anchorPos);

        int bottomEdge = displayFrame.bottom;
        // Uses the full screen height instead of the visible frame bottom, so space covered by
        // screen decorations still counts.
        if (ignoreBottomDecorations) {
            Resources res = anchor.getContext().getResources();
            bottomEdge = res.getDisplayMetrics().heightPixels;
        }
        final int distanceToBottom = bottomEdge - (anchorPos[1] + anchor.getHeight()) - yOffset;
        final int distanceToTop = anchorPos[1] - displayFrame.top + yOffset;

        int returnedHeight = Math.max(distanceToBottom, distanceToTop);
        if (mPopupWindow.getBackground() != null) {

            mPopupWindow.getBackground().getPadding(mTempRect);
            returnedHeight -= (mTempRect.top + mTempRect.bottom);
        }

        return returnedHeight;
    }

    /**
     * The popup is focusable and accepts outside touches, and it starts with WRAP_CONTENT layout
     * mode for both dimensions.
     */
    private void initPopupWindow(Context context) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(context);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        onInitializedPopupWindow(mPopupWindow);
    }

    private int measureHeight() {
        // Bottom decorations are ignored only when the popup does not need the input method.
        boolean ignoreBottomDecorations = mPopupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED ? true : false;
        int maxHeight = getMaxAvailableHeight(mAnchorView, mVerticalOffset, ignoreBottomDecorations);
        int height = 0;
        // E.g. max height 600 and 1284 available cap at 600; with mHeight 0 and mSuggestedHeight
        // 900 the result is 600.
        if (mMaxHeightSet) {
            maxHeight = Math.min(mMaxHeight, maxHeight);
        }
        if (mHeight != 0) {
            height = Math.min(mHeight, maxHeight);
        }
        else if (mSuggestedHeight != 0) {
            height = Math.min(mSuggestedHeight, maxHeight);
        }
        else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return height;
    }

    /**
     * Unlike the height, the width is not capped by the space available on screen.
     */
    private int measureWidth() {
        int width = 0;
        if (mWidth != 0) {
            width = mWidth;
        }
        else if (mSuggestedWidth != 0) {
            width = mSuggestedWidth;
        }
        else {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return width;

    }

}
