/*
 * Tracks whether the screen is on and tells registered receivers each time it turns on or off.
 * createInstance builds the single instance and must run before getInstance returns anything but
 * null. While at least one receiver is registered, a platform broadcast receiver listens for the
 * screen-on and screen-off actions, updates the cached state and passes it to every receiver in
 * registration order. With no receiver registered, the cache changes only when isScreenOn is asked
 * to refresh.
 */
package com.garlavo.media.control.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Whether the screen is on, and who is told when it turns on or off; players stop while it is
 * off.
 */
public class ScreenStateManager {

    public interface ScreenStateReceiver {
        void onScreenStateChanged(boolean screenOn);
    }

    private static ScreenStateManager sInstance;

    private final Context mContext;
    private final Set<ScreenStateReceiver> mReceivers = new LinkedHashSet<ScreenStateReceiver>();
    private boolean mScreenOn;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mScreenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            // Iterates over a copy, so a receiver may unregister itself, or add another, from
            // inside its callback without breaking the loop.
            for (ScreenStateReceiver receiver : mReceivers.toArray(new ScreenStateReceiver[0])) {
                receiver.onScreenStateChanged(mScreenOn);
            }
        }
    };

    private ScreenStateManager(Context context) {
        // Keeps the application context, so the shared instance does not hold on to the caller's
        // activity.
        mContext = context.getApplicationContext();
        mScreenOn = readScreenOn();
    }

    public static synchronized void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenStateManager(context);
        }
    }

    public static ScreenStateManager getInstance() {
        return sInstance;
    }

    /** @param refresh read the state from the system rather than the last broadcast */
    public boolean isScreenOn(boolean refresh) {
        if (refresh) {
            mScreenOn = readScreenOn();
        }
        return mScreenOn;
    }

    public void registerScreenStateReceiver(ScreenStateReceiver receiver) {
        // The platform receiver is registered only when the first receiver arrives, so it is never
        // registered twice at once.
        if (mReceivers.isEmpty()) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(mBroadcastReceiver, filter);
        }
        mReceivers.add(receiver);
    }

    public void unregisterScreenStateReceiver(ScreenStateReceiver receiver) {
        // Unregisters the platform receiver only when this call removed the last receiver;
        // removing one that was never added does nothing.
        if (mReceivers.remove(receiver) && mReceivers.isEmpty()) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    private boolean readScreenOn() {
        PowerManager power = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen on.
        return power == null || power.isInteractive();
    }
}
