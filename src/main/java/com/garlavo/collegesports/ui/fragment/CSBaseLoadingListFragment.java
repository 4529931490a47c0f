/*
 * Adds pull-to-refresh and a LoadingLayout empty view to a list fragment. One refresh listener is
 * attached to a SwipeRefreshLayout content view and to the empty view, and it calls onRefresh with
 * force true only when no refresh is under way. startRefreshing and stopRefreshing keep that flag
 * and both progress indicators in step.
 */
package com.garlavo.collegesports.ui.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.collegesports.ui.widget.SwipeRefreshLayout;

public class CSBaseLoadingListFragment<L extends AbsListView> extends CSBaseListFragment<L, LoadingLayout> {

    private boolean mRefreshing;

    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // force is the inverse of the flag: true when no refresh is under way, false while one
            // is already running.
            CSBaseLoadingListFragment.this.onRefresh(!mRefreshing);
        }
    };

    @Override
    protected View findContent(View root) {
        View content = super.findContent(root);
        if (content instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) content).setOnRefreshListener(mOnRefreshListener);
        }
        return content;
    }

    @Override
    protected LoadingLayout findEmpty(View root) {
        // Assumes that any empty view is a LoadingLayout; another view type would throw
        // ClassCastException here.
        LoadingLayout loadingLayout = (LoadingLayout) super.findEmpty(root);
        if (loadingLayout != null) {
            loadingLayout.setOnRefreshListener(mOnRefreshListener);
        }
        return loadingLayout;
    }

    public void startRefreshing(boolean showRefreshingUI) {
        // The flag is set even when the refreshing UI stays hidden, so a pull during a silent load
        // passes force as false.
        mRefreshing = true;
        setRefreshing(showRefreshingUI);
    }

    public void stopRefreshing() {
        mRefreshing = false;
        setRefreshing(false);
    }

    protected void onRefresh(boolean force) {
    }


    private void setRefreshing(boolean refreshing) {
        View contentView = getContent();
        if (contentView instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) contentView).setRefreshing(refreshing);
        }
        LoadingLayout emptyView = (LoadingLayout) getEmpty();
        if (emptyView != null) {
            emptyView.setRefreshing(refreshing);
        }
    }

}
