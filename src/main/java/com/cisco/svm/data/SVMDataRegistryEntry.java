/*
 * Groups every observer of one data channel name with that channel's open state; observers start
 * as an empty list and the state as CLOSED.
 */
package com.cisco.svm.data;

import java.util.ArrayList;

/**
 * The observers registered on one data channel name, and whether that channel is open.
 */
public class SVMDataRegistryEntry {
    public String channelName;
    public ArrayList<ISVMDataObserver> observers = new ArrayList<ISVMDataObserver>();
    public SVMDataChannelState state = SVMDataChannelState.CLOSED;

    /** True if this very observer is registered (identity, not equality). */
    public boolean containsObserver(ISVMDataObserver observer) {
        // Scanning with == means an observer whose equals matches another cannot stand in for the
        // registered one.
        for (ISVMDataObserver registered : observers) {
            if (registered == observer) {
                return true;
            }
        }
        return false;
    }
}
