/*
 * Lets a nested ViewPager or TableView claim horizontal drags it can still scroll before this
 * outer pager pages. dx is the finger movement, so -dx is the scroll direction queried; the pager
 * itself and all other children fall back to the default check.
 */
package com.garlavo.collegesports.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ContainerViewPager extends ViewPager {

    public ContainerViewPager(Context context) {
        super(context);
    }

    public ContainerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(14)
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v != this) {
            if (v instanceof ViewPager) {
                ViewPager vp = (ViewPager) v;
                return vp.canScrollHorizontally(-dx);
            }

            if (v instanceof TableView) {
                TableView tv = (TableView) v;
                return tv.canScrollHorizontally(-dx);
            }

        }
        return super.canScroll(v, checkV, dx, x, y);
    }

}
