/*
 * A new file registry entry starts CLOSED; OPENED marks the native channel open.
 */
package com.cisco.svm.file;

/**
 * Whether an observed file channel is open in the native file service.
 */
public enum SVMFileChannelState {
    CLOSED,
    OPENED
}
