/*
 * Sends create, post-create and destroy through a BaseActivityDelegate, which forwards them to the
 * parent lifecycle or, before the application is initialized, aborts creation and redirects to the
 * launch flow.
 */
package com.garlavo.framework.ui.activity;

import android.os.Bundle;

public class BaseActionBarActivity extends CommonActionBarActivity implements BaseActivityAware,
        BaseActivityDelegate.BaseActivityDelegateCallbacks {

    private BaseActivityDelegate mDelegate = new BaseActivityDelegate(this, this);

    @Deprecated
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        mDelegate.dispatchCreate(savedInstanceState);
    }

    @Deprecated
    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        mDelegate.dispatchPostCreate(savedInstanceState);
    }

    @Deprecated
    @Override
    protected final void onDestroy() {
        mDelegate.dispatchDestroy();
    }

    @Override
    public boolean isActivityCanceled() {
        return mDelegate.isActivityCanceled();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityPostCreated(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onActivityDestroyed() {
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void cancelCreate() {
        super.onCreate(null);
    }

    @Override
    public void cancelDestroy() {
        super.onDestroy();
    }
}
