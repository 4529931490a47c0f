/*
 * Shows a "not in stadium" message in place of report content, with the text taken from the
 * "nl.service.stadium" configuration params. It also hides the sports action-bar item while this
 * fragment is shown.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.collegesports.ui.widget.StadiumLayout;
import com.garlavo.framework.application.manager.ConfigurationManager;

public class ReportFragment extends CSBaseFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        StadiumLayout mStadiumLayout = new StadiumLayout(getActivity());
        String text = ConfigurationManager.getDefault().getParam(
                "nl.service.stadium", "notInStadiumMessage.report");
        mStadiumLayout.showNotInStadiumInfo(getImageTaskContext(), text);
        // Requested here so onCreateOptionsMenu runs for this fragment.
        setHasOptionsMenu(true);
        return mStadiumLayout;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        final MenuItem item = menu.findItem(R.id.app_actionbar_menu_sports);
        // The sports item may not be in the menu, so it is hidden only when found.
        if (item != null) {
            item.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

}
