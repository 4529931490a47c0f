/*
 * Routes the library's log calls to one app-installed MediaLogger, and drops them when no logger
 * is set or the logger reports itself disabled. A separate flag, read by isDebugging, tells
 * whether native logging is wanted.
 */
package com.garlavo.media.control;

/**
 * The media library's log: messages go to the logger the app installs, while it is enabled.
 */
public final class MediaLog {

    public interface MediaLogger {
        boolean isEnabled();

        void i(String tag, CharSequence msg);

        void d(String tag, CharSequence msg);

        void e(String tag, CharSequence msg);
    }

    /**
     * Volatile, so a logger installed on one thread is seen by calls on any other.
     */
    private static volatile MediaLogger sLogger;
    private static volatile boolean sDebugging;

    private MediaLog() {
    }

    public static void setLogger(MediaLogger logger) {
        sLogger = logger;
    }

    public static boolean isLoggingEnabled() {
        // Reading the field once makes the null check and the isEnabled call act on the same
        // logger.
        MediaLogger logger = sLogger;
        return logger != null && logger.isEnabled();
    }

    /** Whether the native player libraries log too. */
    public static boolean isDebugging() {
        return sDebugging;
    }

    public static void setDebugging(boolean debugging) {
        sDebugging = debugging;
    }

    public static void i(String tag, CharSequence msg) {
        if (isLoggingEnabled()) {
            sLogger.i(tag, msg);
        }
    }

    public static void d(String tag, CharSequence msg) {
        if (isLoggingEnabled()) {
            sLogger.d(tag, msg);
        }
    }

    public static void e(String tag, CharSequence msg) {
        if (isLoggingEnabled()) {
            sLogger.e(tag, msg);
        }
    }
}
