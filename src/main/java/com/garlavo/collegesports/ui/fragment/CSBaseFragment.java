/*
 * Provides a base fragment that forwards requests to a host callback: state invalidation, opening
 * a browser, login, upgrade and finishing. The callback is resolved through
 * FragmentUtil.getCallback on attach and dropped on detach, so each request is silently ignored
 * while the fragment is detached. The fragment also reads an advertisement flag from its arguments
 * and turns AuthenticationManager permission codes into a boolean plus the matching host request.
 */
package com.garlavo.collegesports.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.bean.BrowserOptions;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.ui.fragment.BaseFragment;

public class CSBaseFragment extends BaseFragment {

    private boolean mAdvertisementEnabled;
    private FragmentCallback mFragmentCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolved here once per attach; the null checks in every forwarding method cover the time
        // before attach and after detach.
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Missing arguments or a missing key both give false, because Bundle.getBoolean defaults
        // to false.
        mAdvertisementEnabled = arguments != null
                && arguments.getBoolean("com.garlavo.collegesports.intent.extra.ADVERTISEMENT_ENABLED");
    }

    public boolean isAdvertisementEnabled() {
        return mAdvertisementEnabled;
    }

    /**
     * Returns false by default; subclasses may override it to fill the given FragmentState, whose
     * only field is a title.
     */
    public boolean onInflateState(FragmentState state) {
        return false;
    }

    public void invalidateFragmentState() {
        if (mFragmentCallback != null) {
            mFragmentCallback.onInvalidateFragmentState();
        }
    }

    public void openBrowser(BrowserOptions options) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onOpenBrowserRequested(options);
        }
    }

    public boolean checkPermission(int permission, boolean free) {
        // Only codes 0, 2 and 3 get specific handling; every other result falls to the default
        // branch.
        int result = AuthenticationManager.getDefault().checkPermission(permission, free);
        switch (result) {
            case 0: // access granted
                return true;
            case 2: // login required
                if (mFragmentCallback != null) {
                    mFragmentCallback.onLoginRequested();
                }
                return false;
            case 3: // upgrade required
                if (mFragmentCallback != null) {
                    mFragmentCallback.onUpgradeRequested();
                }
                return false;
            default:
                // Any code other than 0, 2 or 3 shows a no-access toast and denies access.
                Toast.makeText(getActivity(), getString(R.string.APP_AUTHENTICATION_NO_ACCESS), Toast.LENGTH_LONG).show();
                return false;
        }
    }

    public void finish() {
        if (mFragmentCallback != null) {
            mFragmentCallback.onFinishFragment(this);
        }
    }

    public interface FragmentCallback {

        void onInvalidateFragmentState();

        void onOpenBrowserRequested(BrowserOptions options);

        void onUpgradeRequested();

        void onLoginRequested();

        void onFinishFragment(CSBaseFragment fragment);

    }

    public static class FragmentState {

        public CharSequence title;

    }

}
