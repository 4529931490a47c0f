/*
 * Singleton getter that turns a dynamic text object into its string.
 */
package com.garlavo.collegesports.assist.getter;

import com.garlavo.framework.application.data.DynamicGetter;
import com.garlavo.framework.application.data.DynamicText;

public class MenuDynamicTextGetter implements DynamicGetter<DynamicText, String> {

    private static final MenuDynamicTextGetter INSTANCE = new MenuDynamicTextGetter();

    private MenuDynamicTextGetter() {
    }

    public static MenuDynamicTextGetter getInstance() {
        return INSTANCE;
    }

    @Override
    public String get(DynamicText arg) {
        // A null argument yields null rather than an exception.
        return arg != null ? arg.getText() : null;
    }
}
