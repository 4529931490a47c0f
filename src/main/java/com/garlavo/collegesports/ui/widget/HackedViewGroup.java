/*
 * Base ViewGroup that drops the disallow-intercept requests its descendants send, so they cannot
 * stop it from intercepting touches. Only a caller that goes through
 * hackRequestDisallowInterceptTouchEvent reaches the stock ViewGroup handling. Subclasses still
 * supply their own layout.
 */
package com.garlavo.collegesports.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * <p/> {@link android.view.ViewGroup} that ignores {@link
 * ViewParent#requestDisallowInterceptTouchEvent(boolean)} calls and only applies them through
 * {@link #hackRequestDisallowInterceptTouchEvent(boolean)}.
 */
public abstract class HackedViewGroup extends ViewGroup implements HackedViewParentAware {

    public HackedViewGroup(Context context) {
        super(context);
    }

    public HackedViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackedViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Deliberately empty, so children calling this through their parent chain change nothing here
     * or in any ancestor above.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void hackRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The stock ViewGroup implementation stores the flag and also passes it on to this view's
        // own parent.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

}
