package com.garlavo.collegesports.ui.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.garlavo.common.util.FragmentUtil;

public class CSBaseDispatcherFragment extends CSBaseFragment {

    public static final String BACK_STACK_BACKABLE =
            "com.garlavo.collegesports.ui.fragment.CSBaseDispatcherFragment.back_stack.backable";

    private final FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    CSBaseDispatcherFragment.this.onBackStackChanged();
                }
            };

    private FragmentCallback mFragmentCallback;

    /**
     * The callback is looked up on attach and the listener registered so back stack changes in
     * child fragments reach it; the listener is removed on destroy and the callback on detach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        getChildFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
    }

    @Override
    public void onDestroy() {
        // While the child fragment manager is still there: asking for it after onDestroy makes a
        // new one, which the support library refuses at detach.
        getChildFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
    }

    /**
     * Back is consumed only when a child entry named BACK_STACK_BACKABLE exists; otherwise false
     * lets the caller handle it.
     */
    @Override
    public boolean onBackPressed() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentManager.BackStackEntry backStack = FragmentUtil.getLastBackStackEntry(fragmentManager, BACK_STACK_BACKABLE);
        return null != backStack ? fragmentManager.popBackStackImmediate() : false;
    }

    /**
     * While a backable child entry exists, its breadcrumb title becomes the fragment's title.
     */
    @Override
    public boolean onInflateState(FragmentState state) {
        final FragmentManager.BackStackEntry backStack = FragmentUtil.getLastBackStackEntry(getChildFragmentManager(), BACK_STACK_BACKABLE);
        if (null != backStack) {
            state.title = backStack.getBreadCrumbTitle();
            return true;
        }
        return super.onInflateState(state);
    }

    public void onBackStackChanged() {
        if (null != mFragmentCallback) {
            mFragmentCallback.onBackStackChanged(this);
        }
    }

    public interface FragmentCallback {

        void onBackStackChanged(CSBaseDispatcherFragment fragment);

    }
}
