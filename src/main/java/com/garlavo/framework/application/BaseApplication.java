/*
 * Boots the framework when Android creates the Application. It registers the core managers, hands
 * them shared state and their onCreate callback, and sets up the HTTP data service and image
 * fetcher. It then gives every manager its onPostCreate callback. Subclasses adjust setup by
 * overriding the protected hooks, and register extra managers inside onBindManagers.
 */
package com.garlavo.framework.application;

import android.app.Application;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageFetcherConfiguration;
import com.garlavo.framework.BaseConstants;
import com.garlavo.framework.application.manager.ApplicationManager;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.ContentManager;
import com.garlavo.framework.application.manager.DateManager;

public class BaseApplication extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();

        deploy();
    }

    /**
     * Order matters: managers must be bound before dispatchCreate, which only visits registered
     * ones, and onPostCreate runs after both network services are initialized so managers may use
     * them there.
     */
    private void deploy() {
        onBindManagers();
        BaseManager.NLManagers.dispatchCreate(this);
        onInitializeHttpDataService();
        onInitializeImageFetcher();
        BaseManager.NLManagers.dispatchPostCreate(this);
    }

    protected void onInitializeHttpDataService() {
        HttpDataService.initialize(this);
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setDefaultRequestMode(HttpDataTask.RequestMode.AUTO);
        HttpDataService.setDiscCache(HttpDataService.newDiscCache(this));
    }

    protected void onInitializeImageFetcher() {
        // Shuts down existing fetchers before the new temporary configuration is installed.
        ImageFetcher.shutdownAll();

        ImageFetcherConfiguration.Builder builder = new ImageFetcherConfiguration.Builder(this, true);
        {
            builder.setVersionRandomly();
            builder.setStubImage(0);
            builder.setErrorImage(0);
            builder.setDiscCacheDirectory("images-temporary");
        }
        ImageFetcher.setTemporaryConfiguration(builder.build());
    }

    protected void onBindManagers() {
        bindManager(BaseConstants.MANAGER_APPLICATION, new ApplicationManager());
        bindManager(BaseConstants.MANAGER_CONFIGURATION, new ConfigurationManager());
        bindManager(BaseConstants.MANAGER_CONTENT, new ContentManager());
        bindManager(BaseConstants.MANAGER_DATE, new DateManager());
    }

    /**
     * A manager bound after dispatchCreate never gets its id, handler or application set, so call
     * this from onBindManagers.
     */
    protected final void bindManager(String id, BaseManager manager) {
        BaseManager.NLManagers.bindManager(id, manager);
    }
}
