/*
 * Builds a tabbed pager from a tab list that the subclass returns from onCreateTabs. Each tab is
 * backed by a fragment created by reflection from the class name of the tab's default page. The
 * list must be stored before the adapter is attached, because the adapter reads it for its count,
 * titles and items. The tab strip is hidden unless there are two or more tabs, and the tab marked
 * selected becomes the first page shown.
 */
package com.garlavo.collegesports.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.garlavo.android.collegesports.basename.R;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.data.BuiltInConfiguration;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.List;

public abstract class CSBaseTabsFragment extends CSBaseFragment {

    private List<BuiltInConfiguration.Tab> mTabs;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before initComponent because the TabsAdapter reads mTabs as soon as it is
        // attached.
        mTabs = onCreateTabs();
        initComponent(view);
    }

    private void initComponent(View view) {
        int tabCount = mTabs != null ? mTabs.size() : 0;

        ViewPager viewPager = (ViewPager)view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabsAdapter(getChildFragmentManager()));
        // Keeps all pages alive; for example, 4 tabs give a limit of 3, and 0 or 1 tab give 1.
        viewPager.setOffscreenPageLimit(Math.max(tabCount - 1, 1));
        viewPager.setCurrentItem(getDefaultTab(mTabs));

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)view.findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setVisibility(tabCount > 1 ? View.VISIBLE : View.GONE);
    }

    protected abstract List<BuiltInConfiguration.Tab> onCreateTabs();

    protected int getDefaultTab(List<BuiltInConfiguration.Tab> tabs) {
        int count = tabs != null ? tabs.size() : 0;
        for (int index = 0; index < count; index++) {
            BuiltInConfiguration.Tab tab = tabs.get(index);
            // The first tab whose selected parameter parses as true wins; when none does, or the
            // list is null, the first page is used.
            if (ParseUtil.parseBoolean(tab.getParam("selected"))) {
                return index;
            }
        }
        return 0;
    }

    private class TabsAdapter extends FragmentStatePagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTabs != null ? mTabs.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            BuiltInConfiguration.Tab tab = mTabs.get(position);
            return tab.getText();
        }

        @Override
        public Fragment getItem(int position) {
            BuiltInConfiguration.Tab tab = mTabs.get(position);
            // Each tab opens its default page, whose class name names the fragment to create; the
            // page id is passed in its arguments.
            BuiltInConfiguration.Page page = ConfigurationManager.NLConfigurations.getPage(tab.getDefaultPage());

            Bundle args = new Bundle();
            args.putString("com.garlavo.collegesports.intent.extra.PAGE", page.getId());
            // Fragment.instantiate creates the class by reflection, so each page class needs a
            // public no-argument constructor.
            return Fragment.instantiate(getActivity(), page.getClassName(), args);
        }

    }

}
