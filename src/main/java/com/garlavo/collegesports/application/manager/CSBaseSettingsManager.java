/*
 * Gives settings managers a single private SharedPreferences file, "_cs_settings", opened in
 * onCreate. getSharedPreferences returns null until onCreate has run, so subclasses can only use
 * it from their own onCreate after calling super, or later.
 */
package com.garlavo.collegesports.application.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.garlavo.framework.application.BaseManager;

/**
 * Base Settings Manager dedicated to  the project
 */
public abstract class CSBaseSettingsManager extends BaseManager {

    private SharedPreferences mSharedPreferences;

    @Override protected void onCreate(Application application) {
        super.onCreate(application);

        mSharedPreferences = application.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    protected SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    private static final String FILE = "_cs_settings";

}
