/*
 * A frame layout that shows itself in a new popup window each time showPopup is called and keeps
 * that window so dismissPopup and isShowingPopup can act on it. It is created through from.
 * setTargetByScreen switches later popups from a drop-down under the anchor to a centred popup
 * without focus.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A layout shown in a popup window: below the view it is shown for, or, once targeted by screen,
 * in the middle of the screen. Inflate one with {@link #from(Context, int)}.
 */
public class CommonPopupLayout extends FrameLayout {

    private PopupWindow mPopup;
    private boolean mTargetByScreen;

    public CommonPopupLayout(Context context) {
        super(context);
    }

    public CommonPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Inflates the layout, whose root must be a CommonPopupLayout. */
    public static CommonPopupLayout from(Context context, int layout) {
        // Inflates with no parent, so the root's layout parameters are not applied; the cast fails
        // when the root is another type.
        return (CommonPopupLayout) LayoutInflater.from(context).inflate(layout, null, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /** The next popup shows in the middle of the screen rather than below its view. */
    public CommonPopupLayout setTargetByScreen() {
        // The flag is never cleared, so every later popup of this layout is centred.
        mTargetByScreen = true;
        return this;
    }

    public void showPopup(View anchor) {
        if (isShowingPopup()) {
            return;
        }
        PopupWindow popup = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable lets the popup close on outside touches. A drop-down popup is
        // focusable and closes on such a touch; a centred one does neither.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(!mTargetByScreen);
        popup.setFocusable(!mTargetByScreen);
        if (mTargetByScreen) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } else {
            popup.showAsDropDown(anchor);
        }
        mPopup = popup;
    }

    public void dismissPopup() {
        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }
    }

    public boolean isShowingPopup() {
        // A popup closed by an outside touch is still held but no longer showing, so the next
        // showPopup builds a new window.
        return mPopup != null && mPopup.isShowing();
    }
}
