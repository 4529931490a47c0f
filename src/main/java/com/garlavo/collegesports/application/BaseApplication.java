/*
 * Sets up the application at startup by binding named managers, letting them create, configuring
 * the HTTP data service and the image fetcher, then giving the managers a post-create pass.
 * onCreate runs deploy only after the superclass has finished its own setup. Subclasses add
 * managers by overriding onBindManagers, which runs before dispatchCreate so every bound manager
 * gets both lifecycle calls. The services are configured between the two dispatches, so managers
 * can count on them in their post-create step but not in their create step.
 */
package com.garlavo.collegesports.application;

import com.cisco.svm.app.StadiumVisionMobile;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageFetcherConfiguration;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ApplicationManager;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.ContentManager;
import com.garlavo.framework.application.manager.DateManager;

public class BaseApplication extends StadiumVisionMobile {

    @Override public void onCreate() {
        super.onCreate();

        deploy();
    }

    private void deploy() {
        onBindManagers();

        BaseManager.NLManagers.dispatchCreate(this);

        onInitializeHttpDataService();
        onInitializeImageFetcher();

        BaseManager.NLManagers.dispatchPostCreate(this);
    }

    protected void onInitializeHttpDataService() {
        //HttpDataService
        HttpDataService.initialize(this);
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setDefaultRequestMode(HttpDataTask.RequestMode.AUTO);
        HttpDataService.setDiscCache(HttpDataService.newDiscCache(this));
    }

    protected void onInitializeImageFetcher() {
        //ImageFetcher
        ImageFetcher.shutdownAll();

        ImageFetcherConfiguration.Builder builder = new ImageFetcherConfiguration.Builder(this, true);
        builder.setVersionRandomly();
        builder.setStubImage(0);
        builder.setErrorImage(0);
        // Temporary images get their own disc cache directory.
        builder.setDiscCacheDirectory("images-temporary");
        ImageFetcher.setTemporaryConfiguration(builder.build());
    }

    protected void onBindManagers() {
        bindManager("lib.manager.application", new ApplicationManager());
        bindManager("lib.manager.configuration", new ConfigurationManager());
        bindManager("lib.manager.content", new ContentManager());
        bindManager("lib.manager.date", new DateManager());
    }

    /**
     * Final so subclasses cannot change how ids reach the shared registry; the id given here is
     * the key that lookups use, as AdvertisementManager.getDefault does with
     * "app.manager.advertisement".
     */
    protected final void bindManager(String id, BaseManager manager) {
        BaseManager.NLManagers.bindManager(id, manager);
    }
}
