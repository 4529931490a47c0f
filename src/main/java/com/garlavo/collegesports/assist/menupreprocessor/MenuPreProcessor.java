/*
 * Hook that may handle a dynamic menu itself, returning true when it did.
 */
package com.garlavo.collegesports.assist.menupreprocessor;

import android.content.Context;

import com.garlavo.framework.application.data.DynamicMenu;

public interface MenuPreProcessor {
    boolean handler(Context context, DynamicMenu menu);
}
