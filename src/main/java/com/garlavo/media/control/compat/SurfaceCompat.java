/*
 * Helpers for a surface holder's type, which only platforms before API 11 need; callers check
 * isNeedSurfaceType before calling setSurfaceType, which sets the type on any platform.
 */
package com.garlavo.media.control.compat;

import android.os.Build;
import android.view.SurfaceHolder;

/**
 * A surface's type, which only platforms before API 11 need set.
 */
public final class SurfaceCompat {

    private SurfaceCompat() {
    }

    public static boolean isNeedSurfaceType() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    @SuppressWarnings("deprecation")
    public static void setSurfaceType(SurfaceHolder holder, int type) {
        holder.setType(type);
    }
}
