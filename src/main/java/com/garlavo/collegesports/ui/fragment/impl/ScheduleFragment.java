/*
 * Builds a tab pager with one ScheduleListFragment page per season. When the view is created, it
 * asks ScheduleDP for the season range based on the current year and month. Each page gets the
 * start year of its season, and its tab is labelled like "2014-15". The pager opens on the current
 * season and keeps the other pages alive offscreen. The tab strip is hidden when there is only one
 * season. mDataProvider is created in onAttach and must exist before onViewCreated runs.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.bean.ScheduleRange;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.ScheduleDP;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.framework.application.manager.DateManager;

import java.util.Calendar;

public class ScheduleFragment extends CSBaseFragment {

    private ViewPager mViewPager;

    private ScheduleDP mDataProvider;
    private ScheduleRange mScheduleRange;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(activity, this, ScheduleDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);
    }

    private void initComponent(View root) {

        Calendar cal = DateManager.getDefault().getCalendar();
        // The range is fetched once per view creation. Calendar.MONTH is zero-based, so January is
        // passed as 0.
        mScheduleRange = mDataProvider.getScheduleRange(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));

        initViewPager(root);
    }

    private void initViewPager(View root) {

        mViewPager = (ViewPager) root.findViewById(R.id.view_pager);
        // The child fragment manager makes the season pages belong to this fragment rather than to
        // the activity.
        SchedulePagerAdapter schedulesPagerAdapter = new SchedulePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(schedulesPagerAdapter);
        // The page index is the season offset from the range start. For example, start 2012 and
        // current 2014 open page 2.
        mViewPager.setCurrentItem(mScheduleRange.getCurrent() - mScheduleRange.getStart());
        // A limit of count minus one keeps every season page alive, with a minimum of 1. For
        // example, 4 seasons give 3, and a single season gives 1.
        mViewPager.setOffscreenPageLimit(Math.max(mScheduleRange.getCount() - 1, 1));

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);

        // Tabs appear only when there is more than one season to switch between.
        tabs.setVisibility(mScheduleRange != null &&
            mScheduleRange.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    private class SchedulePagerAdapter extends FragmentStatePagerAdapter {

        public SchedulePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Without a range the pager has no pages.
            return mScheduleRange != null ? mScheduleRange.getCount() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int yearNumber = mScheduleRange.getStart();
            int yearNumberTwoDigital = yearNumber % 100;
            // The label is the full start year joined to the last two digits of the next year. For
            // example, start 2014 at position 1 gives "2015-16".
            return (yearNumber + position) + "-" + (yearNumberTwoDigital + position + 1);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its season's start year as a string, for example "2015".
            String season = "" + (mScheduleRange.getStart() + position);
            return ScheduleListFragment.newInstance(season);
        }
    }
}
