/*
 * Groups every observer of one file channel name with that channel's open state; observers start
 * as an empty list and the state as CLOSED.
 */
package com.cisco.svm.file;

import java.util.ArrayList;

/**
 * The observers registered on one file channel name, and whether that channel is open.
 */
public class SVMFileRegistryEntry {
    public String channelName;
    public ArrayList<ISVMFileObserver> observers = new ArrayList<ISVMFileObserver>();
    public SVMFileChannelState state = SVMFileChannelState.CLOSED;

    /** True if this very observer is registered (identity, not equality). */
    public boolean containsObserver(ISVMFileObserver observer) {
        // Scanning with == means an observer whose equals matches another cannot stand in for the
        // registered one.
        for (ISVMFileObserver registered : observers) {
            if (registered == observer) {
                return true;
            }
        }
        return false;
    }
}
