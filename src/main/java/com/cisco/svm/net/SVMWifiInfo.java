/*
 * Holds Wi-Fi figures that callers set through public fields, plus a session UUID and start time
 * that startSession renews and getSessionUptimeMs reads.
 */
package com.cisco.svm.net;

import java.util.UUID;

/**
 * The Wi-Fi state the SDK keeps for its stats: the current association and the up/down events
 * since start. A Wi-Fi session starts each time the network comes up.
 */
public class SVMWifiInfo {
    public boolean isWifiUp = false;
    public boolean isWifiSsidHidden;
    public int numWifiUp;
    public int numWifiDown;
    public int numBssIdChange;
    public int linkSpeed;
    public int networkId;
    public int rssi;
    public int rssiSignalLevel;
    /**
     * -1 marks frequency and channel as not yet known.
     */
    public int frequency = -1;
    public int channel = -1;
    public String sessionUUID = "";
    public String ssid = "";
    /**
     * bssId starts as "--", so the first real BSSID passed to setBssId counts as a change.
     */
    public String bssId = "--";
    public String apName = "--";
    public String ipAddress = "";
    public String macAddress = "";
    public String linkSpeedUnits = "";

    private long sessionStartMs;

    public boolean isWifiUp() {
        return isWifiUp;
    }

    public void startSession() {
        sessionUUID = UUID.randomUUID().toString();
        sessionStartMs = System.currentTimeMillis();
    }

    /** Time since the Wi-Fi session started, 0 when no session has started. */
    public long getSessionUptimeMs() {
        // A start time of zero means startSession was never called; afterwards the result is now
        // minus the latest start, so each new session restarts the clock.
        return sessionStartMs == 0 ? 0 : System.currentTimeMillis() - sessionStartMs;
    }

    /** Records the access point now associated with, counting a change from the last one. */
    public void setBssId(String bssId) {
        // A null BSSID is stored but not counted, and repeating the current BSSID counts nothing.
        if (bssId != null && !bssId.equals(this.bssId)) {
            numBssIdChange++;
        }
        this.bssId = bssId;
    }
}
