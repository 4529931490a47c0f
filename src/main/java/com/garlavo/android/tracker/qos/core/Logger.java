package com.garlavo.android.tracker.qos.core;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Logger:
 * Wrap the Android Log, provide a shortcut entrance to manage the log output at
 * once, it is only for the module.
 */
public class Logger {

    /**
     * Every message from this module is written under this single tag, so filtering on it shows
     * all QoS output.
     */
    private static final String TAG = "GarlavoQos";
    
    /**
     * Set once in the constructor and never changed, so a Logger either prints everything or
     * nothing for its whole life.
     */
    private boolean mLogging;

    /**
     * Create the logger wrapper.
     * @param logging
     */
    public Logger(boolean logging) {
        mLogging = logging;
    }

    /**
     * Output the log info with the level of debug.
     * @param debug
     */
    public void log(String debug) {
        // Skips the call entirely when logging is off. The message string is still built by the
        // caller before this check.
        if (mLogging) {
            Log.d(TAG, debug);
        }
    }

    /**
     * Output the log info with the level of information.
     * @param info
     */
    public void info(String info) {
        if (mLogging) {
            Log.i(TAG, info);
        }
    }

    /**
     * Output the log info with the level of error.
     * @param error
     */
    public void error(String error) {
        if (mLogging) {
            Log.e(TAG, error);
        }
    }

    /**
     * Is log available.
     * @return if log is available.
     */
    public boolean isEnabled() {
        return mLogging;
    }

    /**
     * To trace the data that will be to the server so that it can be conveniently compared with 
     * the function of recording.
     */
    public void logHttpRequestParams(List<NameValuePair> params) {
        // The null case is logged rather than skipped, so a missing parameter list still shows up
        // in the trace.
        if (mLogging) {
            if (params == null) {
                Log.i(TAG, "httpClient request params is null.");
            } else {
                Log.i(TAG, "/**********httpClient request params size: " + params.size() + "**********/");
                StringBuilder sb = new StringBuilder();
                int count = params.size();
                NameValuePair pair = null;
                String name;
                // Walks the list from the last pair to the first, so the output order is the
                // reverse of the order the pairs will be sent in.
                for (int i = count-1; i >= 0; i--) {
                    pair = params.get(i);
                    
                    name = pair.getName();
                    sb.append("\n" + name + ": " + pair.getValue());
                    
                    // Unit suffixes are for reading only. Names are matched ignoring case, and any
                    // other name gets no suffix.
                    if (name.equalsIgnoreCase("playTime")) {
                        sb.append(" s");
                    } else if (name.equalsIgnoreCase("updateInterval")) {
                        sb.append(" ms");
                    } else if (name.equalsIgnoreCase("streamLength")) {
                        sb.append(" s");
                    } else if (name.equalsIgnoreCase("startupTime")) {
                        sb.append(" ms");
                    }
                }
                // The combined parameter dump is logged at verbose level, while the header line
                // above uses info.
                Log.v(TAG, sb.toString());
            }
        }
    }
}
