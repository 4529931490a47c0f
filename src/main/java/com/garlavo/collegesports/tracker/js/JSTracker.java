/*
 * Checks a tracking payload against a per-event list of parameter names read from a script
 * module's templates object. It then lets the script's assemble function build the final record,
 * which onTrack logs.
 */
package com.garlavo.collegesports.tracker.js;

import android.util.Log;

public class JSTracker {

    public static final int CHECK_NONE = 0x00;
    public static final int CHECK_PARAMS_KEY = 0x01;
    public static final int CHECK_PARAMS_COUNT = 0x02;

    /**
     * Shared by all trackers and read once per assemble call.
     */
    private static volatile int sCheck = CHECK_PARAMS_KEY | CHECK_PARAMS_COUNT;
    private final JSModule mModule;

    public JSTracker(JSModule module) {
        mModule = module;
    }

    public static void setCheckFlags(int flags) {
        sCheck = flags;
    }

    public final void track(String name, JSObject data) throws IllegalArgumentException {
        final JSObject obj = assemble(name, data);
        if (obj != null) {
            onTrack(obj);
        }
    }

    protected void onTrack(JSObject data) {
        Log.d(JS.TAG, JSWrapper.toString(data));
    }

    protected JSObject assemble(String name, JSObject data) throws IllegalArgumentException {
        final int check = sCheck;
        final JSObject templates = (JSObject) mModule.filed("templates");
        final JSArray params = (JSArray) templates.get(name);
        int count = 0;
        // With template ['id','team'] and data {id, team, score}, the key check passes but the
        // count of 2 differs from the size of 3, so the count check throws.
        for (Object param : params.values()) {
            count++;
            if (!data.containsKey(param)) {
                if ((check & CHECK_PARAMS_KEY) != 0) {
                    throw new IllegalArgumentException("No such param: " + param);
                }
            }
        }

        if ((check & CHECK_PARAMS_COUNT) != 0 && count != data.size()) {
            throw new IllegalArgumentException("Illegal params size.");
        }

        // The data is passed to the script unwrapped. A null or undefined result converts to null,
        // and track then skips onTrack.
        return (JSObject) mModule.function("assemble", name, data);
    }

}
