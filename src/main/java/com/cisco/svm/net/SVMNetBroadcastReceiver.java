/*
 * Receives the platform's Wi-Fi state, supplicant state and network state broadcasts, and turns
 * each recognised state into a stats log broadcast. Some states also produce a private UP or DOWN
 * broadcast. onReceive dispatches on the intent action: Wi-Fi DISABLED and a WIFI DetailedState of
 * DISCONNECTED send DOWN. CONNECTED first refreshes the shared SVMWifiInfo through updateWifiInfo
 * and only then sends UP, so the record is filled before the UP intent is queued. The only shared
 * state is that SVMWifiInfo from StadiumVisionMobile.getWifiInfo(), which every WIFI network event
 * also stamps with the intent's BSSID.
 */
package com.cisco.svm.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;

import java.util.HashMap;
import java.util.List;

public class SVMNetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action constants to broadcast for UP/DOWN state of Wifi Network
     */
    public final static String SVM_PRIVATE_WIFI_NETWORK_UP   = "com.cisco.svm.action.PRIVATE_WIFI_NETWORK_UP";
    /**
     * Both action strings must match the filter built in SVMNetManager.registerReceivers, whose
     * receiver updates the up/down counters and then re-broadcasts public WIFI_NETWORK_UP/DOWN
     * actions.
     */
    public final static String SVM_PRIVATE_WIFI_NETWORK_DOWN = "com.cisco.svm.action.PRIVATE_WIFI_NETWORK_DOWN";

    private static String TAG = "CISCO-NET-RECEIVER";

    // Used to convert the RSSI signal to a signal level
    private int signalLevels = 5;

    /**
     * Each branch handles one of the three actions SVMNetManager registers this receiver for; an
     * action outside those three falls through every branch and does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.i(TAG, "onReceive() is called with " + intent);

        if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

            // Get the new WIFI state
            int newWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);

            // Holds the stats type text, which keeps the "WifiManager." prefix, unlike the short
            // names from wifiStateName. Only DISABLED sends DOWN, and ENABLED sends no UP, because
            // up is decided later by the CONNECTED network state.
            String wifiState = null;
            switch(newWifiState) {
                case WifiManager.WIFI_STATE_DISABLING:
                    Log.i(TAG, "WIFI STATE: DISABLING");
                    wifiState = "WifiManager.WIFI_STATE_DISABLING";
                    logStatsEvent(context, wifiState);
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    Log.i(TAG, "WIFI STATE: DISABLED");
                    wifiState = "WifiManager.WIFI_STATE_DISABLED";
                    logStatsEvent(context, wifiState);
                    broadcastNetworkDown(context);
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    Log.i(TAG, "WIFI STATE: ENABLING");
                    wifiState = "WifiManager.WIFI_STATE_ENABLING";
                    logStatsEvent(context, wifiState);
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Log.i(TAG, "WIFI STATE: ENABLED");
                    wifiState = "WifiManager.WIFI_STATE_ENABLED";
                    logStatsEvent(context, wifiState);
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    Log.i(TAG, "WIFI STATE: UNKNOWN");
                    wifiState = "WifiManager.WIFI_STATE_UNKNOWN";
                    logStatsEvent(context, wifiState);
                    break;
                // Reached only for integers outside the five constants; a missing EXTRA_WIFI_STATE
                // defaults to WIFI_STATE_UNKNOWN and so takes the UNKNOWN case instead.
                default:
                    Log.i(TAG, "WIFI STATE: **ERROR** UNSUPPORTED WIFI STATE REPORTED!");
                    wifiState = "WifiManager.UNSUPPORTED_ERROR";
                    logStatsEvent(context, wifiState);
                    break;
            }

            // The previous state is only logged; it never produces a stats event or a broadcast.
            int prevWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            String prevWifiStateName = wifiStateName(prevWifiState);
            Log.i(TAG, "PREVIOUS WIFI STATE: " + prevWifiStateName);
        }
        else if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            String message;

            // SupplicantState is an enum, so identity comparison is enough. A state not named in
            // this chain is neither logged nor counted, and no supplicant state sends UP or DOWN.
            SupplicantState newState = (SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

            if(newState == SupplicantState.ASSOCIATED) {
                message = "SupplicantState: ASSOCIATED: Association completed";
                Log.d(TAG, message);
                logStatsEvent(context, "SupplicantState.ASSOCIATED");
            }
            else if(newState == SupplicantState.ASSOCIATING) {
                message = "SupplicantState: ASSOCIATING: Trying to associate with a BSS/SSID";
                Log.d(TAG, message);
                logStatsEvent(context, "SupplicantState.ASSOCIATING");
            }
            else if(newState == SupplicantState.COMPLETED) {
                message = "SupplicantState: COMPLETED: All authentication completed";
                Log.d(TAG, message);
                logStatsEvent(context, "SupplicantState.COMPLETED");
            }
            else if(newState == SupplicantState.DISCONNECTED) {
                message = "SupplicantState: DISCONNECTED: Client is not associated, but likely to start looking for an access point";
                Log.d(TAG, message);
                logStatsEvent(context, "SupplicantState.DISCONNECTED");
            }
            else if(newState == SupplicantState.DORMANT) {
                message = "SupplicantState: DORMANT: An Android-added state that is reported when a client issues an explicit DISCONNECT command";
                Log.d(TAG, message);
                logStatsEvent(context, "SupplicantState.DORMANT");
            }
            else if(newState == SupplicantState.FOUR_WAY_HANDSHAKE) {
                message = "SupplicantState: FOUR_WAY_HANDSHAKE: WPA 4-Way Key Handshake in progress";
                Log.d(TAG, message);
                logStatsEvent(context, "SupplicantState.FOUR_WAY_HANDSHAKE");
            }
            else if(newState == SupplicantState.GROUP_HANDSHAKE) {
                message = "SupplicantState: GROUP_HANDSHAKE: WPA Group Key Handshake in progress";
                Log.d(TAG, message);
                logStatsEvent(context, "SupplicantState.GROUP_HANDSHAKE");
            }
            else if(newState == SupplicantState.INACTIVE) {
                message = "SupplicantState: INACTIVE: Inactive state (wpa_supplicant disabled)";
                Log.d(TAG, message);
                logStatsEvent(context, "SupplicantState.INACTIVE");
            }
            else if(newState == SupplicantState.INVALID) {
                message = "SupplicantState: INVALID: A pseudo-state that should normally never be seen";
                Log.d(TAG, message);
                logStatsEvent(context, "SupplicantState.INVALID");
            }
            else if(newState == SupplicantState.SCANNING) {
                message = "SupplicantState: SCANNING: Scanning for a network";
                Log.d(TAG, message);
                logStatsEvent(context, "SupplicantState.SCANNING");
            }
            else if(newState == SupplicantState.UNINITIALIZED) {
                message = "SupplicantState: UNINITIALIZED: No connection to wpa_supplicant";
                Log.d(TAG, message);
                logStatsEvent(context, "SupplicantState.UNINITIALIZED");
            }
        }
        else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

            // The NetworkInfo from the intent drives everything below; only its type name,
            // detailed state and State are used for decisions, the rest is logged.
            NetworkInfo netInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            Log.d(TAG, "NetworkInfo Change: " + netInfo.toString());
            Log.d(TAG, "Network type = " + netInfo.getTypeName() + ", sub-type = " + netInfo.getSubtypeName());

            // Events for any other network type are ignored entirely, including the BSSID update
            // below.
            if(netInfo.getTypeName().equals("WIFI")) {
                // Detailed states without a case here send no stats event but still reach the
                // logging and BSSID update after the switch.
                switch(netInfo.getDetailedState()) {

                    case AUTHENTICATING:
                        Log.d(TAG, "NetworkInfo.DetailedState: AUTHENTICATING: Network link established, performing authentication");
                        logStatsEvent(context, "DetailedState.AUTHENTICATING");
                        break;

                    case CONNECTED:
                        Log.d(TAG, "NetworkInfo.DetailedState: CONNECTED: IP traffic should be available");
                        // Runs synchronously before the UP broadcast, so any receiver of UP finds
                        // the connection fields, channel and frequency already refreshed.
                        updateWifiInfo();
                        broadcastNetworkUp(context);
                        logStatsEvent(context, "DetailedState.CONNECTED");
                        break;

                    case CONNECTING:
                        Log.d(TAG, "NetworkInfo.DetailedState: CONNECTING: Currently setting up data connection");
                        logStatsEvent(context, "DetailedState.CONNECTING");
                        break;

                    case DISCONNECTED:
                        Log.d(TAG, "NetworkInfo.DetailedState: DISCONNECTED: IP traffic not available");
                        broadcastNetworkDown(context);
                        logStatsEvent(context, "DetailedState.DISCONNECTED");
                        break;

                    case DISCONNECTING:
                        Log.d(TAG, "NetworkInfo.DetailedState: DISCONNECTING: Currently tearing down data connection");
                        logStatsEvent(context, "DetailedState.DISCONNECTING");
                        break;

                    case FAILED:
                        Log.d(TAG, "NetworkInfo.DetailedState: FAILED: Attempt to connect failed");
                        logStatsEvent(context, "DetailedState.FAILED");
                        break;

                    case IDLE:
                        Log.d(TAG, "NetworkInfo.DetailedState.IDLE: Ready to start data connection setup");
                        logStatsEvent(context, "DetailedState: IDLE");
                        break;

                    case OBTAINING_IPADDR:
                        Log.d(TAG, "NetworkInfo.DetailedState.OBTAINING_IPADDR: Awaiting response from DHCP server in order to assign IP address information");
                        logStatsEvent(context, "DetailedState: OBTAINING_IPADDR");
                        break;

                    case SCANNING:
                        Log.d(TAG, "NetworkInfo.DetailedState.SCANNING: Searching for an available access point");
                        logStatsEvent(context, "DetailedState: SCANNING");
                        break;

                    case SUSPENDED:
                        Log.d(TAG, "NetworkInfo.DetailedState: SUSPENDED: IP traffic is suspended");
                        logStatsEvent(context, "DetailedState.SUSPENDED");
                        break;
                }

                Log.d(TAG, "Extra Info: " + netInfo.getExtraInfo());
                Log.d(TAG, "Reason: " + netInfo.getReason());

                Log.d(TAG, "Network Info queries: isAvailable = " + netInfo.isAvailable() + ", isConnected = " + netInfo.isConnected() + ", isConnectedOrConnecting = " + netInfo.isConnectedOrConnecting() + ", isFailover = " + netInfo.isFailover() + ", isRoaming = " + netInfo.isRoaming());

                // Get BSSID of the Access Point we are connected to.
                String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                // Runs for every WIFI detailed state, so the stored BSSID is whatever the extra
                // holds, which is null when the intent carries none.
                StadiumVisionMobile.getWifiInfo().setBssId(bssid);

                // Only the log line depends on the connected state; the BSSID was already stored
                // above.
                if(netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    Log.i(TAG, "Network BSSID = " + bssid);
                }
            }
        }
    }


    /**
     * The intent carries no extras; SVMNetManager's wifiStatusReceiver is the listener that acts
     * on it.
     */
    private void broadcastNetworkUp(Context context) {
        // Broadcast that the wifi network is up
        Intent wifiUp = new Intent(SVM_PRIVATE_WIFI_NETWORK_UP);
        context.sendBroadcast(wifiUp);
    }

    private void broadcastNetworkDown(Context context) {
        // Broadcast that the wifi network is down
        Intent wifiDown = new Intent(SVM_PRIVATE_WIFI_NETWORK_DOWN);
        context.sendBroadcast(wifiDown);
    }

    /**
     * Every event has category "WIFI", and the type names the state. For example, a CONNECTED
     * network state yields type "DetailedState.CONNECTED".
     */
    private void logStatsEvent(Context context, String type) {
        // network events are of the form '$category $type'
        Intent logEventIntent = new Intent("com.cisco.svm.STATS_LOG_EVENT");
        logEventIntent.putExtra("category", "WIFI");
        logEventIntent.putExtra("type", type);
        context.sendBroadcast(logEventIntent);
    }

    /**
     * Used only for the previous-state log line; any value outside the five constants becomes
     * "**ERROR**".
     */
    private String wifiStateName(int state) {
        String value;
        switch(state) {
            case WifiManager.WIFI_STATE_DISABLING:
                value = "DISABLING";
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                value = "DISABLED";
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                value = "ENABLING";
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                value = "ENABLED";
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                value = "UNKNOWN";
                break;
            default:
                value = "**ERROR**";
                break;
        }
        return value;
    }

    /**
     * The frequency table is rebuilt on every call. Connection data comes from the system service
     * through StadiumVisionMobile.context, not from the context passed to onReceive.
     */
    private void updateWifiInfo() {
        // Map a frequency to a channel number
        HashMap<Integer, Integer> freqToChannel = new HashMap<>();
        // 2.4 GHz channels 1 to 13 are 5 MHz apart starting at 2412, so 2437 maps to 6; channel 14
        // sits apart at 2484.
        freqToChannel.put(2412, 1);
        freqToChannel.put(2417, 2);
        freqToChannel.put(2422, 3);
        freqToChannel.put(2427, 4);
        freqToChannel.put(2432, 5);
        freqToChannel.put(2437, 6);
        freqToChannel.put(2442, 7);
        freqToChannel.put(2447, 8);
        freqToChannel.put(2452, 9);
        freqToChannel.put(2457, 10);
        freqToChannel.put(2462, 11);
        freqToChannel.put(2467, 12);
        freqToChannel.put(2472, 13);
        freqToChannel.put(2484, 14);

        // For these 5 GHz entries, channel = (frequency - 5000) / 5. For example, 5180 gives 36
        // and 5745 gives 149. Frequencies missing from the table leave channel at -1.
        freqToChannel.put(5180, 36);
        freqToChannel.put(5200, 40);
        freqToChannel.put(5220, 44);
        freqToChannel.put(5240, 48);
        freqToChannel.put(5260, 52);
        freqToChannel.put(5280, 56);
        freqToChannel.put(5300, 60);
        freqToChannel.put(5320, 64);
        freqToChannel.put(5500, 100);
        freqToChannel.put(5520, 104);
        freqToChannel.put(5540, 108);
        freqToChannel.put(5560, 112);
        freqToChannel.put(5580, 116);
        freqToChannel.put(5600, 120);
        freqToChannel.put(5620, 124);
        freqToChannel.put(5640, 128);
        freqToChannel.put(5660, 132);
        freqToChannel.put(5680, 136);
        freqToChannel.put(5700, 140);
        freqToChannel.put(5745, 149);
        freqToChannel.put(5765, 153);
        freqToChannel.put(5785, 157);
        freqToChannel.put(5805, 161);
        freqToChannel.put(5825, 165);

        WifiManager wifiManager = (WifiManager) StadiumVisionMobile.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        SVMWifiInfo svmWifiInfo = StadiumVisionMobile.getWifiInfo();

        // Update the svm wifi info based on the values from wifi info...
        svmWifiInfo.bssId = wifiInfo.getBSSID();
        svmWifiInfo.apName = SVMNetUtils.getWifiApName(svmWifiInfo.bssId);
        svmWifiInfo.isWifiSsidHidden = wifiInfo.getHiddenSSID();
        int ipInt = wifiInfo.getIpAddress();
        svmWifiInfo.ipAddress = String.format("%d.%d.%d.%d", (ipInt & 0xFF), ((ipInt >> 8) & 0xFF), ((ipInt >> 16) & 0xFF), ((ipInt >> 24) & 0xFF));
        svmWifiInfo.linkSpeed = wifiInfo.getLinkSpeed();
        svmWifiInfo.linkSpeedUnits = "Mbps";
        svmWifiInfo.macAddress = wifiInfo.getMacAddress();
        svmWifiInfo.networkId = wifiInfo.getNetworkId();
        svmWifiInfo.rssi = wifiInfo.getRssi();
        // With signalLevels = 5, the result is a bucket from 0 (weakest) to 4 (strongest).
        svmWifiInfo.rssiSignalLevel = wifiManager.calculateSignalLevel(svmWifiInfo.rssi, signalLevels);
        svmWifiInfo.ssid = wifiInfo.getSSID();

        // Get the channel from frequency in scan results
        svmWifiInfo.channel = -1;
        svmWifiInfo.frequency = -1;
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for(ScanResult scanResult : scanResults) {
            if(scanResult.BSSID.equals(svmWifiInfo.bssId)) {
                // We have a matching association, see the frequency the AP is operating at
                svmWifiInfo.frequency = scanResult.frequency;
            }
        }

        // The -1 sentinel skips the lookup, so channel stays -1 when no scan result matched.
        if(svmWifiInfo.frequency > 0) {
            // Now lookup the channel number
            Integer channel = freqToChannel.get(svmWifiInfo.frequency);
            // A matched frequency not in the table returns null here and leaves channel at -1.
            if(channel != null)
                svmWifiInfo.channel = channel.intValue();
        }
    }
}
