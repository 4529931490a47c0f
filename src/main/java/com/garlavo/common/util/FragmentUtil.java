/*
 * Helpers for support-library fragments: reading the top back-stack entry, finding a callback
 * object on a fragment's parent fragment or host activity, and creating a fragment from a class
 * name. A callback lookup tries up to two places in order and returns the first object that is an
 * instance of the requested type. A process-wide flag set through setStrictMode turns a failed
 * lookup into a ClassCastException instead of a null result.
 */
package com.garlavo.common.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtil {

    /**
     * Shared by every callback lookup in the process; false by default, so a missing callback
     * yields null.
     */
    private static boolean sStrictMode = false;

    private FragmentUtil() {}

    public static void setStrictMode(boolean strictMode) {
        sStrictMode = strictMode;
    }


    /**
     * Gives the top entry when name is null or equals its name; an empty back stack or a different
     * name both give null.
     */
    public static FragmentManager.BackStackEntry getLastBackStackEntry(FragmentManager fm, String name) {
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(count - 1);
            return name == null || name.equals(backStackEntry.getName()) ? backStackEntry : null;
        }

        return null;
    }

    /**
     * Default order: parent fragment first, host activity second.
     */
    public static <T> T getCallback(Fragment fragment, Class<T> callbackClass) throws ClassCastException {
        return getCallback(fragment, Attempt.PARENT_FRAGMENT, Attempt.HOST_ACTIVITY, callbackClass);
    }

    public static <T> T getCallback(final Fragment fragment, final Attempt attempt, Class<T> callbackClass) throws ClassCastException {
        return getCallback(fragment, attempt, null, callbackClass);
    }

    public static <T> T getCallback(final Fragment fragment, final Attempt preferredFirst, final Attempt backup, Class<T> callbackClass) throws ClassCastException {
        // With both attempts null, the lookup falls back to the default order instead of searching
        // nowhere.
        if (preferredFirst == null && backup == null) {
            return getCallback(fragment, callbackClass);
        }

        T callback = null;

        // Pass 0 uses the preferred attempt and pass 1 the backup; a null attempt does nothing, so
        // (HOST_ACTIVITY, null) checks only the activity.
        for (int i = 0; i < 2; i++) {
            Attempt attempt = i == 0 ? preferredFirst : backup;
            if (attempt == Attempt.HOST_ACTIVITY) {
                callback = convertCallback(fragment.getActivity(), callbackClass);
            } else if (attempt == Attempt.PARENT_FRAGMENT) {
                callback = convertCallback(fragment.getParentFragment(), callbackClass);
            }

            if (callback != null) {
                break;
            }
        }

        if (sStrictMode && callback == null) {
            throw new ClassCastException("Failed to get callback.");
        }

        return callback;
    }

    /**
     * Casts only when the object's class is the callback type or a subtype of it; a null object or
     * an unrelated class gives null.
     */
    private static <T> T convertCallback(Object object, Class<T> callbackClass) throws ClassCastException {
        return object != null && callbackClass.isAssignableFrom(object.getClass()) ? (T) object : null;
    }

    public static Fragment newFragment(String className, Bundle args) {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }

        // Checks the type before instantiating, so a non-fragment class fails with its name in the
        // message.
        if (!Fragment.class.isAssignableFrom(cls)) {
            throw new IllegalStateException("Class is not a Fragment: " + className);
        }

        Fragment fragment;
        try {
            // Needs an accessible no-argument constructor; any reflection failure is rethrown as
            // IllegalStateException.
            fragment = (Fragment) cls.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to create Fragment.", e);
        }

        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    public static enum Attempt {
        HOST_ACTIVITY,
        PARENT_FRAGMENT,
    }
}
