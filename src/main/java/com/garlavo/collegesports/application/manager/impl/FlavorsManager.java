/*
 * Reads the flavor_corps boolean resource once at creation and exposes it through isCorps, with
 * getDefault returning the instance registered as app.manager.flavors.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.app.Application;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.CSBaseSettingsManager;
import com.garlavo.framework.application.BaseManager;

public class FlavorsManager extends CSBaseSettingsManager {

    public static FlavorsManager getDefault(){
        return (FlavorsManager) BaseManager.NLManagers.getManager("app.manager.flavors");
    }

    private boolean mCorps;

    @Override
    protected void onCreate(Application app) {
        super.onCreate(app);
        // isCorps returns false until onCreate has run.
        mCorps = app.getResources().getBoolean(R.bool.flavor_corps);
    }

    public boolean isCorps() {
        return mCorps;
    }
}
