/*
 * Extends the base startup with app-specific managers, logging and multidex support.
 * attachBaseContext installs MultiDex. The base deploy then calls onBindManagers, which adds this
 * app's managers after the library ones and registers a listener that re-initializes logging
 * whenever the dynamic configuration changes. onCreate runs last, after every manager's create and
 * post-create steps, and initializes logging with debug output on.
 */
package com.garlavo.collegesports.application;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.FlavorsManager;
import com.garlavo.collegesports.application.manager.impl.FontSizeManager;
import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.application.manager.impl.MediaManager;
import com.garlavo.collegesports.application.manager.impl.OemsManager;
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.application.manager.impl.TimeManager;
import com.garlavo.collegesports.util.DeviceUtil;
import com.garlavo.common.application.Log;
import com.garlavo.framework.application.data.DynamicConfiguration;
import com.garlavo.framework.application.manager.ConfigurationManager;

public class CSApplication extends BaseApplication {

    @Override public void onCreate() {
        super.onCreate();

        // Debug logging starts enabled and stays so until a configuration change re-initializes
        // the log from the "debugLog" parameter.
        Log.initialize(getString(R.string.APP_NAME), DeviceUtil.getAppVersionName(this), true);
    }

    @Override protected void onBindManagers() {
        // Calling super first binds the library managers, the configuration manager among them,
        // before the app managers below.
        super.onBindManagers();

        bindManager("lib.manager.media", new MediaManager());
        bindManager("app.manager.authentication", new AuthenticationManager());
        bindManager("app.manager.advertisement", new AdvertisementManager());
        bindManager("app.manager.flavors", new FlavorsManager());
        bindManager("app.manager.time", new TimeManager());
        bindManager("app.manager.schools", new SchoolsManager());
        bindManager("app.manager.sports", new SportsManager());
        bindManager("app.manager.oems", new OemsManager());
        bindManager("app.manager.font_size", new FontSizeManager());
        bindManager("app.manager.stadium_mobile", new StadiumMobileManager());
        bindManager("app.manager.foursquare", new FoursquareManager());


        // Registered during binding, before any manager is created, so the listener is already in
        // place for the first configuration change.
        ConfigurationManager.getDefault().registerOnDynamicConfigurationChangedListener(new ConfigurationManager.OnDynamicConfigurationChangedListener() {
            @Override
            public void onDynamicConfigurationChanged(ConfigurationManager manager, DynamicConfiguration dc, boolean applied) {
                // Boolean.parseBoolean returns true only for "true" in any case; a missing
                // parameter or any other value turns debug logging off.
                Log.initialize(getString(R.string.APP_NAME), DeviceUtil.getAppVersionName(CSApplication.this), Boolean.parseBoolean(ConfigurationManager.NLConfigurations.getParam("debugLog")));
            }
        });
    }

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        //Multi Dex
        try {
            // A runtime failure here is swallowed so that startup still continues.
            MultiDex.install(this);
        } catch (RuntimeException ignored) {
        }
    }

}
