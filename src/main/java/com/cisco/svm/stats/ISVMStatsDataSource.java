/*
 * Supplies every input a stats sample draws on, from device, network and channel state to the SDK
 * version and license. getEventList and resetEventList are separate calls, so a sampler reads the
 * pending events and clears them in two steps.
 */
package com.cisco.svm.stats;

import com.cisco.svm.channel.SVMChannelManager;
import com.cisco.svm.device.SVMBatteryInfo;
import com.cisco.svm.location.SVMLocation;
import com.cisco.svm.net.SVMWifiInfo;

import java.util.ArrayList;

import org.codehaus.jackson.node.ObjectNode;
import org.json.JSONObject;

/**
 * What a stats sample is built from.
 */
public interface ISVMStatsDataSource {
    ArrayList<ObjectNode> getEventList();

    void resetEventList();

    SVMStatsChannelInfo getVideoChannelInfo();

    SVMStatsChannelInfo getAudioChannelInfo();

    String getAppSessionUUID();

    String getSdkVersion();

    JSONObject getLicenseConfig();

    String getDeviceUUID();

    SVMWifiInfo getWifiInfo();

    SVMBatteryInfo getBatteryInfo();

    SVMLocation getCurrentLocation();

    SVMStatsManagerStats getStatsManagerStats();

    SVMChannelManager getChannelManager();

    long getServerTimestampOffset();

    SVMStatsVideoPlayerInfo getVideoPlayerInfo();
}
