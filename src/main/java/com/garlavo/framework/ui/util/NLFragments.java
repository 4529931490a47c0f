/*
 * Sends a back press to the fragment in a container. It returns true only when that fragment is a
 * BaseFragment that consumes it. A missing fragment gives false.
 */
package com.garlavo.framework.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garlavo.framework.ui.fragment.BaseFragment;

public class NLFragments {
    private NLFragments() {

    }

    public static boolean back(final FragmentManager fragmentManager, final int fragmentId) {
        final Fragment fragment = fragmentManager.findFragmentById(fragmentId);
        return (fragment instanceof BaseFragment) && ((BaseFragment)fragment).onBackPressed();
    }
}
