package com.garlavo.collegesports.ui.widget;

import android.view.ViewParent;

/**
 * <p/> {@link android.view.ViewParent} that offers a separate entry point for {@link
 * ViewParent#requestDisallowInterceptTouchEvent(boolean)}.
 *
 * @see HackedViewGroup
 */
public interface HackedViewParentAware extends ViewParent {

    /**
     * <p/> Applies {@link android.view.ViewParent#requestDisallowInterceptTouchEvent(boolean)} through the
     * default implementation, bypassing the overridden one.
     *
     * @param disallowIntercept The value to pass to
     *                          {@link ViewParent#requestDisallowInterceptTouchEvent(boolean)}
     */
    public void hackRequestDisallowInterceptTouchEvent(boolean disallowIntercept);

}
