/*
 * Declares a callback interface that mirrors the platform's activity lifecycle callbacks, plus a
 * dispatcher getter that always returns null. Any caller of the getter must check for null before
 * reporting an event.
 */
package com.garlavo.framework.application.compat;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks for platforms without Application.ActivityLifecycleCallbacks.
 * The app's platforms (API 14 and later) dispatch those themselves, so there is no dispatcher to
 * hand out and CommonActivityDelegate forwards nothing.
 */
public final class ApplicationCompat {

    /**
     * One method per lifecycle step, each given the activity it concerns.
     */
    public interface ActivityLifecycleCallbacksCompat {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        void onActivityDestroyed(Activity activity);
    }

    private ApplicationCompat() {
    }

    /** The dispatcher an activity reports to, or null where the platform dispatches itself. */
    public static ActivityLifecycleCallbacksCompat getSupportedLifecycleDispatcher() {
        // Always null, so no callback of this interface is ever reached through it.
        return null;
    }
}
