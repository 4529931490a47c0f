/*
 * Manages the app's Wi-Fi session: start() takes a Wi-Fi lock and a multicast lock, starts a
 * low-priority polling thread, and registers two receivers; stop() undoes these. Platform Wi-Fi
 * broadcasts go to an SVMNetBroadcastReceiver, which emits private UP/DOWN actions. The anonymous
 * wifiStatusReceiver turns those into counters, the isWifiUp flag, a session start or a cleared
 * record, and re-broadcasts public actions. While isWifiUp is true, the thread refreshes BSSID,
 * link speed and RSSI every wifiMonitorIntervalMs. The isRunning and held flags make repeated
 * start or stop calls no-ops.
 */
package com.cisco.svm.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.thread.SVMRunnable;

import java.util.List;

public class SVMNetManager {

    /**
     * TAG used for logging
     */
    public static String TAG = "CISCO-NET-MANAGER";

    /**
     * The monitor reads wifiMonitorIntervalMs before each sleep, so a new value takes effect on
     * the next cycle.
     */
    public static final int SVM_DEFAULT_WIFI_MONITOR_INTERVAL_MS = 5000;
    /**
     * Five levels means rssiSignalLevel ranges from 0 to 4.
     */
    public static final int SVM_DEFAULT_NUM_WIFI_RSSI_SIGNAL_LEVELS = 5;

    // Private members
    private Context context;
    private boolean isRunning = false;
    /**
     * Along with multicastLockHeld, keeps each reference-counted lock's count at zero or one, so a
     * single release always frees it.
     */
    private boolean wifiLockHeld = false;
    private boolean multicastLockHeld = false;
    private boolean wifiMonitorRunning = false;
    private WifiManager.WifiLock wifiLock;
    private WifiManager.MulticastLock multicastLock;
    private SVMNetBroadcastReceiver netReceiver;
    private BroadcastReceiver wifiStatusReceiver;

    // Wifi monitoring
    private int wifiMonitorIntervalMs;
    private Thread monitorThread;
    private SVMWifiMonitor wifiMonitor;

    /**
     * isWifiUp here is written by the status receiver and read by the monitor thread and by
     * isWifiUp().
     */
    public SVMWifiInfo wifiInfo;

    /**
     * The locks are created once and reused across every start/stop cycle; only acquire and
     * release happen later.
     */
    public SVMNetManager(Context context) {
        this.context = context;
        this.wifiMonitorIntervalMs = SVM_DEFAULT_WIFI_MONITOR_INTERVAL_MS;
        this.wifiInfo = new SVMWifiInfo();

        // Create reusable WifiLock
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "SvAppWifiLock");
        wifiLock.setReferenceCounted(true);

        // Create reusable MulticastLock
        multicastLock = wifiManager.createMulticastLock("SvAppMcastLock");
        multicastLock.setReferenceCounted(true);
    }

    /**
     * Locks come first, then the monitor, then the receivers, so the radio is held before any
     * event can mark Wi-Fi up.
     */
    public void start() {
        if(!isRunning) {
            isRunning = true;
            // Acquire Wifi and MulticastLock
            acquireWifiLock();
            acquireMulticastLock();
            // Start monitoring wifi state
            startWifiMonitor();
            // Register for wifi events
            registerReceivers();
        }
    }

    /**
     * Sets isRunning false first, so a start() issued afterwards builds a fresh monitor and
     * re-registers both receivers.
     */
    public void stop() {
        if(isRunning) {
            isRunning = false;
            stopWifiMonitor();
            releaseMulticastLock();
            releaseWifiLock();
            unregisterReceivers();
        }
    }

    private void acquireWifiLock() {
        if(!wifiLockHeld) {
            // Grab the wifi lock to keep the wifi connected and powered
            // up while we are performing network operations over Wifi.
            wifiLock.acquire();
            Log.d(TAG, "Wifi Lock description after ACQUIRE = " + wifiLock.toString());
            wifiLockHeld = true;
        }
    }

    /**
     * If release throws, the exception is logged and the flag is still cleared, so the next start
     * acquires again.
     */
    private void releaseWifiLock() {
        if(wifiLockHeld) {
            // Release Wifi Lock
            try {
                wifiLock.release();
            } catch (Exception e) {
                Log.d(TAG, "could not release wifi lock; exception");
                e.printStackTrace();
            }
            Log.d(TAG, "Wifi Lock description after RELEASE = " + wifiLock.toString());
            wifiLockHeld = false;
        }
    }

    private void acquireMulticastLock() {
        if (!multicastLockHeld) {
            multicastLockHeld = true;
            multicastLock.acquire();
            Log.d(TAG, "Multicast Lock description after ACQUIRE = " + multicastLock.toString());
        }
    }

    /**
     * The flag is cleared before release, so a failed release is not retried by a later stop.
     */
    private void releaseMulticastLock() {
        if (multicastLockHeld) {
            multicastLockHeld = false;
            try {
                multicastLock.release();
            } catch (Exception e) {
                Log.d(TAG, "could not release multicast lock; exception");
                e.printStackTrace();
            }
            Log.d(TAG, "Multicast Lock description after RELEASE = " + multicastLock.toString());
        }
    }

    /**
     * Called only from start(). Each call creates new receiver objects, which unregisterReceivers
     * later removes.
     */
    private void registerReceivers() {

        // Setup to receive messages that the private Wifi is Up/Down
        wifiStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // Each UP increments the counter and starts a new session, so repeated CONNECTED
                // events are each counted.
                if(action.equals(SVMNetBroadcastReceiver.SVM_PRIVATE_WIFI_NETWORK_UP)) {
                    Log.i(TAG, "WIFI NETWORK UP");

                    // Set the network state
                    wifiInfo.numWifiUp++;
                    wifiInfo.isWifiUp = true;
                    wifiInfo.startSession();

                    // Broadcast that the private network is up
                    Intent upIntent = new Intent("com.cisco.svm.action.WIFI_NETWORK_UP");
                    context.sendBroadcast(upIntent);
                }
                else if(action.equals(SVMNetBroadcastReceiver.SVM_PRIVATE_WIFI_NETWORK_DOWN)) {
                    Log.i(TAG, "WIFI NETWORK DOWN");

                    // Clear the wifi information
                    clearWifiInfo();

                    // Set the network state
                    wifiInfo.numWifiDown++;
                    wifiInfo.isWifiUp = false;

                    // Broadcast that the private network it down
                    Intent downIntent = new Intent("com.cisco.svm.action.WIFI_NETWORK_DOWN");
                    context.sendBroadcast(downIntent);
                }
            }
        };
        // Create and set the Intent Filter flags (i.e. which messages can be handled here)
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(SVMNetBroadcastReceiver.SVM_PRIVATE_WIFI_NETWORK_UP);
        ifilter.addAction(SVMNetBroadcastReceiver.SVM_PRIVATE_WIFI_NETWORK_DOWN);
        // This is registered before netReceiver, so the private UP/DOWN actions already have a
        // listener when Wi-Fi events start arriving. Not exported: only this app's own broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wifiStatusReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33, only senders holding the package name plus
            // StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX permission can deliver the
            // private actions.
            context.registerReceiver(wifiStatusReceiver, ifilter, context.getPackageName() + StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX, null);
        }


        // Setup to receive messages that tell us if WIFI is up/down, etc.
        netReceiver = new SVMNetBroadcastReceiver();
        // Create the Intent Filter flags
        IntentFilter intentFilter = new IntentFilter();
        // These are the three system actions SVMNetBroadcastReceiver branches on.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        // Register the receiver
        context.registerReceiver(netReceiver, intentFilter);
    }

    /**
     * Each unregister has its own try, so a failure on the first receiver does not leave the
     * second registered.
     */
    private void unregisterReceivers() {
        // Unregister all receivers before shutting down!
        try {
            context.unregisterReceiver(netReceiver);
        } catch (Exception e) {
            Log.d(TAG, "could not unregister netReceiver; exception");
        }
        try {
            context.unregisterReceiver(wifiStatusReceiver);
        } catch (Exception e) {
            Log.d(TAG, "could not unregister wifiStatusReceiver; exception");
        }
    }

    private void clearWifiInfo() {
        SVMWifiInfo svmWifiInfo = StadiumVisionMobile.getWifiInfo();
        svmWifiInfo.setBssId("--");
        svmWifiInfo.apName = "--";
        svmWifiInfo.isWifiSsidHidden = false;
        svmWifiInfo.ipAddress = "--";
        svmWifiInfo.linkSpeed = 0;
        svmWifiInfo.linkSpeedUnits = "";
        svmWifiInfo.networkId = 0;
        svmWifiInfo.rssi = 0;
        svmWifiInfo.rssiSignalLevel = 0;
        svmWifiInfo.ssid = "--";
    }

    /**
     * A new monitor and thread are created on each start; MIN_PRIORITY keeps polling behind app
     * work.
     */
    private void startWifiMonitor() {
        if (wifiMonitorRunning == false) {
            Log.i(TAG, "starting the wifi monitor");
            wifiMonitorRunning = true;
            wifiMonitor = new SVMWifiMonitor();
            monitorThread = new Thread(wifiMonitor);
            monitorThread.setPriority(Thread.MIN_PRIORITY);
            monitorThread.start();
        }
    }

    /**
     * Only sets quit; the thread is neither interrupted nor joined, so it can run for up to one
     * more interval before leaving its loop.
     */
    private void stopWifiMonitor() {
        if(wifiMonitorRunning) {
            Log.i(TAG, "stopping the wifi monitor");
            wifiMonitorRunning = false;
            wifiMonitor.quit = true;
            wifiMonitor = null;
        }
    }

    public int getWifiMonitorIntervalMs() {
        return wifiMonitorIntervalMs;
    }

    public void setWifiMonitorIntervalMs(int wifiMonitorIntervalMs) {
        this.wifiMonitorIntervalMs = wifiMonitorIntervalMs;
    }

    public boolean isWifiUp() {
        return wifiInfo.isWifiUp;
    }

    /**
     * Uses the quit flag from SVMRunnable as its only exit condition.
     */
    private class SVMWifiMonitor extends SVMRunnable {

        WifiManager wifiManager;
        List<ScanResult> scanResults;
        WifiReceiver wifiReceiver;

        public SVMWifiMonitor() {
            this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        @Override
        public void run() {
            super.run();
            Log.i(TAG, "Wifi Monitor thread started");
            // Polls only while isWifiUp is true; while Wi-Fi is down it just sleeps.
            while (!quit) {
                if(wifiInfo.isWifiUp) {
                    updateWifiInfo();
                }
                try {
                    Thread.sleep(wifiMonitorIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "Wifi Monitor thread stopped");
        }

        /**
         * Logs each scan result when the broadcast it is registered for arrives.
         */
        class WifiReceiver extends BroadcastReceiver {
            @Override public void onReceive(Context c, Intent intent) {
                scanResults = wifiManager.getScanResults();
                for(int i=0; i<scanResults.size(); i++) {
                    ScanResult scanResult = scanResults.get(i);
                    Log.d(TAG,"SCAN-RESULT = " + scanResult.toString());
                }
            }
        }
    }

    /**
     * Refreshes only BSSID, link speed, RSSI and signal level; the other fields keep what
     * SVMNetBroadcastReceiver.updateWifiInfo wrote on connect.
     */
    private void updateWifiInfo() {
        WifiManager wifiManager = (WifiManager) StadiumVisionMobile.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        SVMWifiInfo svmWifiInfo = StadiumVisionMobile.getWifiInfo();

        // Update the svm wifi info based on the values from wifi info...
        svmWifiInfo.setBssId(wifiInfo.getBSSID());
        svmWifiInfo.linkSpeed = wifiInfo.getLinkSpeed();
        svmWifiInfo.rssi = wifiInfo.getRssi();
        svmWifiInfo.rssiSignalLevel = wifiManager.calculateSignalLevel(svmWifiInfo.rssi, SVM_DEFAULT_NUM_WIFI_RSSI_SIGNAL_LEVELS);
    }
}
