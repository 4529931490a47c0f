/*
 * Subclasses the support library's layout under the same simple name and sends setColorScheme on
 * to setColorSchemeColors.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout the app's lists use: the support library's, with its colour scheme
 * given as colours rather than colour resources.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the progress animation's colours; the first is shown first.
     */
    @Override
    public void setColorScheme(int... colors) {
        // The values are taken as colour ints, not resource ids, so callers must resolve any
        // resources before passing them.
        setColorSchemeColors(colors);
    }
}
