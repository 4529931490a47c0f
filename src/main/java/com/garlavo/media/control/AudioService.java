/*
 * Holds one AudioControl in a static field that outlives any service instance. onCreate gives it a
 * new audio player, onDestroy tears it down, and getGlobalPlayer hands the same control to every
 * caller.
 */
package com.garlavo.media.control;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's one audio player, so audio such as live radio plays on while the user moves
 * between screens. The player plays once the service has been created; until then its commands
 * are ignored.
 */
public class AudioService extends Service {

    /**
     * Created with the class, before any service exists, so callers can keep it across service
     * restarts.
     */
    private static final AudioControl GLOBAL_PLAYER = new AudioControl();

    public static AudioControl getGlobalPlayer() {
        return GLOBAL_PLAYER;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GLOBAL_PLAYER.wrap(MediaPlayerManager.newAudioInstance(this));
    }

    @Override
    public void onDestroy() {
        // The player is destroyed before the service's own teardown runs.
        GLOBAL_PLAYER.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is used only by starting it.
        return null;
    }
}
