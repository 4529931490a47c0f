/*
 * Shows a configurable set of facility tabs as pages of a ViewPager with a PagerSlidingTabStrip.
 * initViewPager reads the tab list from the "app.tabs.facilities" configuration.
 * FacilitiesPagerAdapter turns each tab into a page title and into a fragment built from the class
 * of its default page config. While this fragment is shown, the sports menu item is hidden.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.data.BuiltInConfiguration;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.List;

public class FacilitiesFragment extends CSBaseFragment {
    private ViewPager mViewPager;
    private List<BuiltInConfiguration.Tab> mTabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facilities, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enabled here so that onCreateOptionsMenu is called for this fragment, where it hides the
        // sports item if the menu has one.
        setHasOptionsMenu(true);
        initViewPager(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final MenuItem item = menu.findItem(R.id.app_actionbar_menu_sports);
        if (item != null) {
            item.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initViewPager(View view) {
        mTabs = ConfigurationManager.NLConfigurations.getTabs("app.tabs.facilities");
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager keeps the tab pages nested in this fragment's lifecycle.
        mViewPager.setAdapter(new FacilitiesPagerAdapter(getChildFragmentManager()));
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The adapter must be set before the strip is bound, because the strip reads its titles
        // from the pager's adapter.
        tabs.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }

    public class FacilitiesPagerAdapter extends FragmentStatePagerAdapter {

        public FacilitiesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null tab list gives an empty pager instead of an exception.
            return mTabs != null ? mTabs.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each title is the text of the tab config at the same position.
            final BuiltInConfiguration.Tab tab = mTabs.get(position);
            return tab.getText();
        }

        @Override
        public Fragment getItem(int position) {
            // Each tab's default page name is resolved to a page config, whose class name decides
            // which fragment is built; the page id goes in as an argument.
            final BuiltInConfiguration.Page page = ConfigurationManager.NLConfigurations.getPage(mTabs.get(position).getDefaultPage());
            final Bundle arguments = new Bundle();
            // The page config's id is passed to the new fragment under the PAGE argument key.
            arguments.putString("com.garlavo.collegesports.intent.extra.PAGE", page.getId());
            return FragmentUtil.newFragment(page.getClassName(), arguments);
        }
    }
}
