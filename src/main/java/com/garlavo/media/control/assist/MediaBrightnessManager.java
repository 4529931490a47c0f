/*
 * One app-wide instance keeps a brightness level from 0.01 to 1, seeded from the system setting.
 * Setting it applies the level to the given activity's window and, if the instance was created
 * that way, writes it to the system setting too. createInstance must be called before getInstance
 * returns anything but null.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * The screen brightness a video gesture sets, as a fraction from 0 to 1. It starts from the
 * system's brightness and is set on the playing activity's window only.
 */
public class MediaBrightnessManager {

    private static MediaBrightnessManager sInstance;

    private final boolean mSaveToSystem;
    private float mBrightness;

    private MediaBrightnessManager(Context context, boolean saveToSystem) {
        mSaveToSystem = saveToSystem;
        // The system setting runs from 0 to 255; if it cannot be read, 128 is used, giving a
        // starting level of about 0.502.
        int system = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        mBrightness = system / 255f;
    }

    /** @param saveToSystem also change the system brightness, which needs WRITE_SETTINGS */
    public static synchronized void createInstance(Context context, boolean saveToSystem) {
        if (sInstance == null) {
            // Only the first call creates the instance; later calls, even with a different
            // saveToSystem, change nothing. The application context is kept so no activity is
            // held.
            sInstance = new MediaBrightnessManager(context.getApplicationContext(), saveToSystem);
        }
    }

    public static MediaBrightnessManager getInstance() {
        return sInstance;
    }

    public float getBrightnessPercent() {
        return mBrightness;
    }

    public void setBrightness(Context context, float percent) {
        // Clamps to 0.01..1, so 0 becomes 0.01 and 1.3 becomes 1.
        mBrightness = Math.min(Math.max(percent, 0.01f), 1f);
        if (context instanceof Activity) {
            WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
            attributes.screenBrightness = mBrightness;
            ((Activity) context).getWindow().setAttributes(attributes);
        }
        if (mSaveToSystem) {
            // Converts back to the 0..255 scale by truncation: 0.5 gives 127.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (mBrightness * 255));
        }
    }
}
