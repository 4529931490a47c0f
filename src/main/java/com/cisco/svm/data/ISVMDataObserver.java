/*
 * The channel name comes with each payload, so one observer can watch several channels.
 */
package com.cisco.svm.data;

/**
 * Receives the payloads of an observed data channel.
 */
public interface ISVMDataObserver {
    void onData(String channelName, byte[] data);
}
