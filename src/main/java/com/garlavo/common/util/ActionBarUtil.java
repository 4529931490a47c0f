/*
 * Returns the platform's action_bar_title view id, or the library's own id when the system
 * resources do not define one.
 */
package com.garlavo.common.util;

import android.content.res.Resources;

import com.garlavo.android.v7.R;

public final class ActionBarUtil {

    private ActionBarUtil() {}

    public static int getTitleIdentifier() {
        int id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (id == 0) {
            id = R.id.action_bar_title;
        }
        return id;
    }
}
