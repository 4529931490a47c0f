package com.google.analytics.tracking.android;

/**
 * Stand-in for the old Google Analytics SDK's logger (not served): it keeps the level set on it.
 */
public class Logger {

    public enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    private LogLevel mLogLevel = LogLevel.WARNING;

    /**
     * The level is kept, but nothing in this stub logs, so it changes no output.
     */
    public void setLogLevel(LogLevel level) {
        mLogLevel = level;
    }
}
