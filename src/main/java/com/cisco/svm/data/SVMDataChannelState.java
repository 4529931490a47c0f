/*
 * A new data registry entry starts CLOSED; OPENED marks the native channel open.
 */
package com.cisco.svm.data;

/**
 * Whether an observed data channel is open in the native data service.
 */
public enum SVMDataChannelState {
    CLOSED,
    OPENED
}
