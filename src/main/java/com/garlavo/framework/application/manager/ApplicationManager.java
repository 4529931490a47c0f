/*
 * Keeps a one-time "application initialized" flag, tells registered listeners when it first
 * becomes true, and owns an unlimited disc cache kept in a private app directory. onCreate builds
 * the cache. notifyApplicationInitialized sets the flag and calls onApplicationInitialized, which
 * copies the listener set under the lock and calls each listener. The flag and the listener set
 * are both guarded by this object's monitor.
 */
package com.garlavo.framework.application.manager;

import android.app.Application;
import android.content.Context;

import com.garlavo.common.connection.cache.disc.DiscCache;
import com.garlavo.common.connection.cache.disc.impl.UnlimitedDiscCache;
import com.garlavo.framework.application.BaseManager;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ApplicationManager extends BaseManager {

    private static final String APPLICATION_DISC_CACHE_FILE = "_nl_application_cache";
    
    private Set<OnApplicationInitializedListener> mOnApplicationInitializedListeners;
    private boolean mApplicationInitialized;
    
    private DiscCache mApplicationDiscCache;
    
    /**
     * Looks up the instance registered under "lib.manager.application"; the cast throws
     * ClassCastException if that key holds another manager type.
     */
    public static ApplicationManager getDefault() {
        return (ApplicationManager) NLManagers.getManager("lib.manager.application");
    }
    
    @Override
    protected void onCreate(Application app) {
        super.onCreate(app);
        
        // Until onCreate runs, getApplicationDiscCache returns null.
        this.mApplicationDiscCache = generateApplicationDiscCache(app);
    }
    
    public synchronized void notifyApplicationInitialized() {
        // Only the first call notifies, so each listener hears this event at most once; a listener
        // registered after this point is never called.
        if (!mApplicationInitialized) {
            mApplicationInitialized = true;
            onApplicationInitialized();;
        }
    }
    
    public void registerOnApplicationInitializedListener(OnApplicationInitializedListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (mOnApplicationInitializedListeners == null) {
                    // Created lazily on first registration; LinkedHashSet calls listeners in
                    // registration order and ignores a listener added twice.
                    mOnApplicationInitializedListeners = new LinkedHashSet<OnApplicationInitializedListener>();
                }
                mOnApplicationInitializedListeners.add(listener);
            }
        }
    }
    
    public void unregisterOnApplicationInitializedListener(OnApplicationInitializedListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (mOnApplicationInitializedListeners != null) {
                    mOnApplicationInitializedListeners.remove(listener);
                }
            }
        }
    }
    
    public synchronized boolean isApplicationInitialized() {
        return this.mApplicationInitialized;
    }

    public DiscCache getApplicationDiscCache() {
        return this.mApplicationDiscCache;
    }

    protected void onApplicationInitialized() {
        // Copying to an array lets a callback register or unregister listeners without disturbing
        // this loop.
        Object[] listeners = null;
        synchronized (this) {
            final Set<OnApplicationInitializedListener> listenerSet = mOnApplicationInitializedListeners;
            if (listenerSet != null && listenerSet.size() > 0) {
                listeners = listenerSet.toArray();
            }
        }
        if (listeners != null) {
            for (int i = 0; i < listeners.length; ++i) {
                ((OnApplicationInitializedListener) listeners[i]).onApplicationInitialized(ApplicationManager.this);
            }
        }
    }
    
    private static DiscCache generateApplicationDiscCache(Context context) {
        // Context.getDir creates the directory if it is missing, and MODE_PRIVATE keeps it
        // readable only by this app.
        File cacheDir = context.getDir(APPLICATION_DISC_CACHE_FILE, Context.MODE_PRIVATE);
        return new UnlimitedDiscCache(cacheDir);
    }
    
    
    public static interface OnApplicationInitializedListener {
        void onApplicationInitialized(ApplicationManager manager);
    }

}
