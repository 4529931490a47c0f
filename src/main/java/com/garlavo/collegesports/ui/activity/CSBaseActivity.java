/*
 * Base action-bar activity that indents the action-bar title by a dimension resource once created,
 * and keeps the StadiumMobileManager singleton's resume and pause calls in step with the activity
 * lifecycle.
 */
package com.garlavo.collegesports.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.common.util.ActionBarUtil;
import com.garlavo.framework.ui.activity.BaseActionBarActivity;

@SuppressWarnings("unused")
public class CSBaseActivity extends BaseActionBarActivity {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initComponent();
    }

    private void initComponent() {
        int padding_left = getResources().getDimensionPixelSize(R.dimen.app_action_bar_title_space_left);
        // A zero dimension means no indent, so the title view lookup is skipped. Only the left
        // padding changes; the other three sides keep their values.
        if (padding_left != 0) {
            View view = findViewById(ActionBarUtil.getTitleIdentifier());
            if (view != null) {
                view.setPadding(padding_left, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StadiumMobileManager.getDefault().onResume();
    }

    @Override
    public void onPause() {
        // The manager is paused before super.onPause, mirroring onResume where it resumes after
        // super, so the manager's active span sits inside the activity's.
        StadiumMobileManager.getDefault().onPause();
        super.onPause();
    }
}
