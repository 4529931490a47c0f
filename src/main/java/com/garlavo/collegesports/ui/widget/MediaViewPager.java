/*
 * A pager whose pages are a fixed list of ready-made views and whose height follows its width.
 * setViewList installs an adapter that adds each view to the pager when it is needed and removes
 * it when it leaves the kept range. onMeasure then makes the pager 16:9 whenever the adapter has
 * pages, and zero height otherwise.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The featured items above a contents list: one page per view, 16:9 of the list's width.
 */
public class MediaViewPager extends ContainerViewPager {

    public MediaViewPager(Context context) {
        super(context);
    }

    public void setViewList(final List<View> views) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A null list gives no pages, and with it a zero-height pager.
                return views != null ? views.size() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view instance is added and removed as the pager moves, so it must not
                // already have another parent when it is added.
                View view = views.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A 1080 px width gives 1080 * 9 / 16 = 607 px, with integer division dropping the
        // fraction; EXACTLY forces that height whatever the parent offered.
        int height = getAdapter() != null && getAdapter().getCount() > 0 ? width * 9 / 16 : 0;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
