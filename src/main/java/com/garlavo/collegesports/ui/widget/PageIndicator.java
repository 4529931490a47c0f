package com.garlavo.collegesports.ui.widget;

import android.support.v4.view.ViewPager;

/**
 * <p/> A PageIndicator is responsible to show an visual indicator on the total number of pages and the current visible
 * page. Any PageIndicator must listen for page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * <p/> Bind the {@link PageIndicator} to a {@link ViewPager}.
     *
     * @param view The {@link ViewPager} which the {@link PageIndicator} binds to.
     */
    void setViewPager(ViewPager view);

    /**
     * <p/> Bind the indicator to a {@link ViewPager} and set the <code>initialPosition</code> of the indicator.
     *
     * @param view            The {@link ViewPager} which the {@link PageIndicator} binds to.
     * @param initialPosition The initial page position for the {@link ViewPager} which the
     *                        {@link PageIndicator} binds to.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p/> Set the current page of the indicator on the {@link ViewPager} that the {@link PageIndicator} binds to.
     *
     * @param item The item to set current.
     */
    public void setCurrentItem(int item);

    /**
     * <p/> Set a page change listener which will receive forwarded events from {@link ViewPager}.
     *
     * @param listener The listener to set.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * <p/> Notifies the {@link PageIndicator} that the pages of the bound {@link ViewPager} have changed.
     */
    void notifyDataSetChanged();

}
