/*
 * Base class for application-wide managers and their static registry. BaseApplication binds
 * managers into NLManagers. dispatchCreate then gives each one its registry id, a main-looper
 * Handler and the Application before calling onCreate. dispatchPostCreate later calls onPostCreate
 * in the same order.
 */
package com.garlavo.framework.application;

import android.app.Application;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseManager
{
    /**
     * Package-private and set by NLManagers.dispatchCreate; all three are null before that call,
     * so getResources returns null then too.
     */
    String mId;
    Handler mHandler;
    Application mApplication;

    public final String getId() {
        return mId;
    }

    public final Handler getHandler() {
        return mHandler;
    }

    public final Application getApplication() {
        return mApplication;
    }

    public final Resources getResources() {
        return mApplication != null ? mApplication.getResources() : null;
    }

    protected void onCreate(Application application) {
        // do nothing by default.
    }

    protected void onPostCreate(Application application) {
        // do nothing by default.
    }

    public static final class NLManagers
    {
        /**
         * Insertion-ordered, so managers are created in the order they were bound; rebinding an id
         * replaces the manager but keeps its original position.
         */
        private static final Map<String, BaseManager> MANAGERS = new LinkedHashMap<String, BaseManager>();

        private NLManagers() {
        }

        public static BaseManager getManager(String id) {
            return MANAGERS.get(id);
        }

        /**
         * Returns the live registry, not a copy.
         */
        public static Map<String, BaseManager> getManagers() {
            return MANAGERS;
        }

        public static void bindManager(String id, BaseManager manager) {
            MANAGERS.put(id, manager);
        }

        public static void dispatchCreate(Application application) {
            // One Handler on the main looper is shared by every manager.
            Handler handler = new Handler(Looper.getMainLooper());
            for (Map.Entry<String, BaseManager> entry : MANAGERS.entrySet()) {
                String id = entry.getKey();
                BaseManager manager = entry.getValue();

                manager.mId = id;
                manager.mHandler = handler;
                manager.mApplication = application;
                manager.onCreate(application);
            }
        }

        public static void dispatchPostCreate(Application application) {
            for (BaseManager manager : MANAGERS.values()) {
                manager.onPostCreate(application);
            }
        }
    }
}
