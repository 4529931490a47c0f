/*
 * Wraps the view calls for system UI visibility so they can be made on any platform. Before API
 * 11, getSystemUiVisibility gives 0, setting it does nothing, and the listener is never installed.
 */
package com.garlavo.media.control.compat;

import android.os.Build;
import android.view.View;

/**
 * The system UI (status and navigation bars) of a full-screen video, on the platforms that let
 * an app hide it (API 11 and later).
 */
public final class SystemUiCompat {

    /** Bars shown over the laid-out full-screen content. */
    public static final int SYSTEM_UI_SHOW_FULL_SCREEN = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /** Bars hidden. */
    public static final int SYSTEM_UI_HIDE_FULL_SCREEN = SYSTEM_UI_SHOW_FULL_SCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    public interface OnSystemUiVisibilityChangeListenerCompat {
        void onSystemUiVisibilityChange(int visibility);
    }

    private SystemUiCompat() {
    }

    public static boolean isSystemUiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static int getSystemUiVisibility(View view) {
        return isSystemUiSupported() ? view.getSystemUiVisibility() : 0;
    }

    public static void setSystemUiVisibility(View view, int visibility) {
        if (isSystemUiSupported()) {
            view.setSystemUiVisibility(visibility);
        }
    }

    /** Whether the status bar shows with this visibility. */
    public static boolean isSystemUIShown(int visibility) {
        // Tests only the status-bar flag, so 0, as returned on older platforms, reads as shown.
        return (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    public static void setOnSystemUiVisibilityChangeListener(View view, final OnSystemUiVisibilityChangeListenerCompat listener) {
        if (isSystemUiSupported()) {
            // A null listener clears the view's listener; otherwise calls pass through a platform
            // listener, so callers never touch the API 11 interface.
            view.setOnSystemUiVisibilityChangeListener(listener == null ? null : new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    listener.onSystemUiVisibilityChange(visibility);
                }
            });
        }
    }
}
