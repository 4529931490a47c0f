/*
 * Turns a LinearLayout into a checkable button that opens a PopupWindow of selection content above
 * itself. A click on the button view shows the popup. The button view is this layout, or a child
 * found by the XML button id. When the popup is shown, the selector becomes checked and the
 * listener gets onStartSelecting. Dismissing the popup unchecks the selector and reports
 * onFinishSelecting. The checked state is copied to every Checkable child, including children
 * added later, and it adds state_checked to the drawable state. Popup content comes from a layout
 * resource, from a view, or lazily from createPopupContent on the first show. An orientation
 * change after construction dismisses the popup.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public abstract class CommonBaseSelector extends LinearLayout
        implements VideoController.Selector, Checkable {

    /**
     * Used both as the popup width meaning "use this selector's width" and as the default that
     * marks a resource attribute as absent.
     */
    private static final int MATCH_TARGET = -1;
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean mChecked;

    private int mButtonId;
    private int mPopupContentResource;
    private int mScreenOrientation;
    private int mPopupWidth;

    private View mButton;
    private View mPopupContent;

    private PopupWindow mPopupWindow;

    private OnSelectorChangeListener mOnSelectorChangeListener;

    /**
     * The selector is checked and onStartSelecting is reported only when showPopup returned true,
     * that is when there was content to show.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (showPopup(mPopupWindow)) {
                setChecked(true);
                if (mOnSelectorChangeListener != null) {
                    mOnSelectorChangeListener.onStartSelecting(CommonBaseSelector.this);
                }
            }
        }
    };

    /**
     * Runs for every dismissal of the popup, whether it comes from dismissPopup or from the window
     * itself, so the checked state always returns to false with the popup.
     */
    private final PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setChecked(false);
            if (mOnSelectorChangeListener != null) {
                mOnSelectorChangeListener.onFinishSelecting(CommonBaseSelector.this);
            }
        }
    };

    public CommonBaseSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonBaseSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A button id that is not found among the children falls back to this layout. The listener
        // attached to this layout during construction is not removed, so when a child is found,
        // both that child and this layout open the popup.
        if (mButtonId != View.NO_ID && (mButton = findViewById(mButtonId)) == null) {
            mButton = this;
        }
        mButton.setOnClickListener(mOnClickListener);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The popup window must exist before initStyleable runs, because the animation, background
        // and content setters it calls all write into mPopupWindow.
        mPopupWindow = createPopup(context, mOnDismissListener);

        mButtonId = View.NO_ID;
        mPopupWidth = MATCH_TARGET;

        mButton = this;

        initStyleable(context, attrs);

        // Attached here so a selector built in code without inflation is clickable;
        // onFinishInflate may later attach the same listener to a child button.
        mButton.setOnClickListener(mOnClickListener);

        int orientation = getResources().getConfiguration().orientation;
        // Passing initial as true records the starting orientation without calling
        // onScreenOrientationChanged.
        setScreenOrientation(orientation, true);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.M_CommonBaseSelector, 0, 0);

            mButtonId = a.getResourceId(0,
                    mButtonId);
            // A width read from XML in pixels replaces the MATCH_TARGET default; any value of 0 or
            // below still falls back to this selector's width in showPopup.
            mPopupWidth = a.getDimensionPixelSize(4,
                    mPopupWidth);

            int popupAnimationStyle = a.getResourceId(1,
                    MATCH_TARGET);
            if (popupAnimationStyle != MATCH_TARGET) {
                setPopupAnimationStyle(popupAnimationStyle);
            }
            Drawable popupBg = a.getDrawable(2);
            if (popupBg != null) {
                setPopupBackground(popupBg);
            }

            int popupContent = a.getResourceId(3,
                    MATCH_TARGET);
            if (popupContent != MATCH_TARGET) {
                setPopupContent(popupContent);
            }

            a.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        onAddingView(child);

        super.addView(child, index, params);
    }

    private void onAddingView(View child) throws IllegalStateException {
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(mChecked);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setScreenOrientation(newConfig.orientation, false);
    }

    /**
     * Only an actual change of orientation is stored and reported; repeated configuration changes
     * with the same orientation do nothing.
     */
    private void setScreenOrientation(int newOrientation, boolean initial) {
        if (mScreenOrientation != newOrientation) {
            mScreenOrientation = newOrientation;
            if (!initial) {
                onScreenOrientationChanged(newOrientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    protected void onScreenOrientationChanged(boolean landscape) {
        dismissPopup();
    }

    @Override
    public void setChecked(boolean checked) {
        // The guard skips the drawable refresh and the child loop when the state is unchanged, so
        // setChecked(true) on a checked selector has no effect.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            for (int i = 0, size = getChildCount(); i < size; i++) {
                View child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(checked);
                }
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to append state_checked when
        // checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setOnSelectorChangeListener(OnSelectorChangeListener l) {
        mOnSelectorChangeListener = l;
    }

    public View getButton() {
        return mButton;
    }

    /**
     * set the layout as the popup content by parsing from {@code layout} with the identifier of {@code layoutIdRes}.
     *
     * @param layoutIdRes the identifier for the layout
     */
    public void setPopupContent(int layoutIdRes) {
        // Resource 0 means no layout and clears the popup content; a layout is inflated with a
        // null parent, so its root layout parameters are not applied.
        if (mPopupContentResource != layoutIdRes) {
            mPopupContentResource = layoutIdRes;  // set the {@code mPopupContentResource} before set the popup content
            if (mPopupContentResource != 0) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                onPopupContentChanged(inflater.inflate(layoutIdRes, null));
            } else {
                onPopupContentChanged(null);
            }
        }
    }

    public void setPopupAnimationStyle(int styleRes) {
        mPopupWindow.setAnimationStyle(styleRes);
    }

    /**
     * Set the background drawable for the popup window.
     *
     * @param drawable The background drawable to apply.
     */
    public void setPopupBackground(Drawable drawable) {
        mPopupWindow.setBackgroundDrawable(drawable);
    }

    /**
     * Set the view as the popup content.
     * This will reset the {@code mPopupContentResource} to the default value,
     * and will set the view as the content of the popup window.
     *
     * @param popupContent the popup content
     */
    public void setPopupContent(View popupContent) {
        // Setting the same view again does nothing; setting a new one clears the stored resource
        // id, so a later setPopupContent(int) with the previous id inflates the layout again.
        if (mPopupContent != popupContent) {
            mPopupContentResource = 0; // set the {@code mPopupContentResource} before set the popup content
            onPopupContentChanged(popupContent);
        }
    }

    public View getPopupContent() {
        return mPopupContent;
    }

    /**
     * Single point that updates both the field and the window, so subclasses overriding it see
     * every content change, including lazy creation in showPopup.
     */
    protected void onPopupContentChanged(View popupContent) {
        mPopupContent = popupContent;
        mPopupWindow.setContentView(popupContent);
    }

    protected PopupWindow createPopup(Context context, PopupWindow.OnDismissListener listener) {
        PopupWindow window = new PopupWindow(context);
        // Only the height is fixed here; the width is set again on each show, because it may
        // depend on the selector's current width.
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOnDismissListener(listener);
        return window;
    }

    /**
     * Content is created lazily on the first show when none is set; returning false leaves the
     * selector unchecked and the listener untold.
     */
    protected boolean showPopup(PopupWindow window) {
        View popupContent = mPopupContent;
        if (popupContent == null) {
            popupContent = createPopupContent();
            if (popupContent != null) {
                onPopupContentChanged(popupContent);
            }
        }
        if(popupContent == null){
            return false;
        }

        // A positive XML width wins; otherwise the popup matches the selector, so with the default
        // of -1 and a selector 300 px wide the popup is 300 px wide.
        int width = (mPopupWidth > 0) ? mPopupWidth : getWidth();
        window.setWidth(width);

        int[] loc = new int[2];
        getLocationOnScreen(loc);

        int x = loc[0];
        // With BOTTOM gravity, y counts upward from the bottom of the root view, so the popup's
        // bottom edge lands on the selector's top edge. For example, a root 1920 px tall with the
        // selector at y 1700 gives an offset of 220.
        int y = getRootView().getHeight() - loc[1];
        window.showAtLocation(CommonBaseSelector.this,
                Gravity.LEFT | Gravity.BOTTOM, x, y);

        return true;
    }

    /**
     * Only a showing popup is dismissed; the dismissal triggers mOnDismissListener, which unchecks
     * the selector.
     */
    protected void dismissPopup() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * The default supplies no content, so a selector with no popup content set never opens.
     */
    protected View createPopupContent() {
        return null;
    }
}
