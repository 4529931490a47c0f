/*
 * Maintains an in-memory inventory of streamer servers that is fed by two in-app broadcasts. A
 * discovery ping adds a clone of an unseen streamer or refreshes the timestamp of a known one. An
 * info report inserts a streamer or overwrites its stats settings. A repeating timer drops any
 * streamer not heard from within the threshold, and each add or timer removal rebroadcasts the
 * whole list as an inventory-changed intent. An allow list, either allow-all or a set of IP
 * addresses kept in private SharedPreferences, is re-applied to every streamer's allowed flag
 * after changes. start creates the receivers and the timer, stop removes both, and receiver
 * callbacks, the timer task and most public methods synchronize on the instance to share the
 * streamer list.
 */
package com.cisco.svm.inventory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cisco.svm.app.SVMStatus;
import com.cisco.svm.app.StadiumVisionMobile;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SVMInventoryManager {
    /**
     * Also used as the name of the SharedPreferences file holding the allow list, so changing it
     * means previously saved allow settings are no longer read.
     */
    public static String TAG = "CISCO-CHANNEL-MANAGER";
    
    /**
     * The timer checks every 3000 ms and drops a streamer whose timestamp is more than 60000 ms
     * old, so a streamer that falls silent disappears between 60 and about 63 seconds after its
     * last ping.
     */
    public static int SVM_STREAMER_INVALIDATION_INTERVAL_MS = 3000;
    public static int SVM_STREAMER_INVALIDATION_THRESHOLD_MS = 60000;
    
    private Context context;
    private boolean isRunning;
    /**
     * Live inventory, changed by both receivers and the timer thread; entries are matched by IP
     * address string.
     */
    private ArrayList<SVMStreamer> streamers;
    /**
     * Only the IP address of each entry matters, because both lookup and persistence use nothing
     * else.
     */
    private ArrayList<SVMStreamer> allowedStreamers;
    private Timer timer;
    private BroadcastReceiver infoReceiver;
    private BroadcastReceiver discoveredReceiver;
    /**
     * When true the allow list is ignored and every streamer is marked allowed; it defaults to
     * true here and when no preference is stored.
     */
    private boolean allowAll;
    
    public SVMInventoryManager(Context context) {
        this.context = context;
        this.isRunning = false;
        this.streamers = new ArrayList<SVMStreamer>();
        this.allowedStreamers = new ArrayList<SVMStreamer>();
        this.timer = null;
        this.allowAll = true;
    }
    
    public void start() {
        // Calls made while already running do nothing, so receivers and the timer are set up only
        // once per start.
        if (isRunning == false) {
            // Set the initial state of the class
            isRunning = true;
            Log.i(TAG, "Starting SVM Inventory Manager");
            
            // Restore the inventory
            SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            if (prefs != null) {
                allowAll = prefs.getBoolean("allowAllStreamers", true);
                if (allowAll == false) {
                    // The list is stored as a count plus keys allowedStreamers_0 to
                    // allowedStreamers_{count-1} holding IPs, the same keys saveAllowedStreamers
                    // writes; for example, a count of 2 reads allowedStreamers_0 and
                    // allowedStreamers_1.
                    int allowedStreamersCount = prefs.getInt("allowedStreamers_count", 0);
                    Log.d(TAG, "Restoring inventory manager with allowedStreamers_count = " + allowedStreamersCount);
                    if (allowedStreamersCount > 0) {
                        for (int inx = 0; inx < allowedStreamersCount; inx++) {
                            String indexTag = "allowedStreamers_" + inx;
                            String allowedStreamerIP = prefs.getString(indexTag, "");
                            Log.d(TAG, "Restoring allowed streamer " + inx + " : " + indexTag + " = " + allowedStreamerIP);
                            
                            // Only the IP is restored and the other fields keep constructor
                            // defaults, which is enough because matching uses the IP alone.
                            allowedStreamers.add(new SVMStreamer(allowedStreamerIP));
                        }
                    }
                } else {
                    Log.d(TAG, "All Streamers are allowed");
                }
                
                // Recomputes flags for any streamers already held, such as after stop and start
                // without reset.
                applyAllowedStatus();
            }
            
            // Register for streamer info
            registerReceivers();
            
            // Initialize the timer to invalidate inactive streamer servers
            timer = new Timer();
            // Runs first immediately and then with a fixed delay of the interval between runs.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized(SVMInventoryManager.this) {
                        long now = System.currentTimeMillis();
                        // Walks backwards so removing index inx does not shift the entries still
                        // to be visited.
                        for (int inx = streamers.size() - 1; inx >= 0; inx--) {
                            SVMStreamer streamer = streamers.get(inx);
                            if ((now - streamer.getTimestamp()) > SVMInventoryManager.SVM_STREAMER_INVALIDATION_THRESHOLD_MS) {
                                Log.i(TAG, "Invalidating Streamer server due to inactivity timeout: '" + streamer.getIpAddress() + "'");
                                streamers.remove(inx);
                                // Broadcasts once per removed streamer, so two streamers expiring
                                // in the same pass produce two intents, the second carrying the
                                // smaller list.
                                broadcastInventoryChanged();
                            }
                        }
                    }
                }
            }, 0, SVM_STREAMER_INVALIDATION_INTERVAL_MS);
        }
    }
    
    public void stop() {
        if (isRunning == true) {
            isRunning = false;
            
            // Stop the timer
            timer.cancel();
            timer = null;
            
            // Unregister receivers
            unregisterReceivers();
        }
    }
    
    /**
     * Empties the live inventory without broadcasting a change and without touching the allow list
     * or the timer.
     */
    public void reset() {
        synchronized(this) {
            streamers.clear();
        }
    }
    
    /**
     * Public methods to access the Streamer array
     */
    public SVMStreamer[] getStreamerArray() {
        synchronized(this) {
            // Returns a new array, but its elements are the same objects as the live entries, so
            // changing one changes the inventory.
            SVMStreamer [] streamisArray = new SVMStreamer[streamers.size()];
            return streamers.toArray(streamisArray);
        }
    }
    
    /**
     * New list with the same element objects as the inventory; adding or removing items in it does
     * not affect the inventory.
     */
    public ArrayList<SVMStreamer> getStreamerArrayList() {
        synchronized(this) {
            ArrayList<SVMStreamer> streamisArray = new ArrayList<SVMStreamer>();
            for (int inx = 0; inx < streamers.size(); inx++)
                streamisArray.add(streamers.get(inx));
            return streamisArray;  
        }
    }
    
    public SVMStatus allowAllStreamers() {
        synchronized(this) {
            // Set the Allow-all flag and clear the list of allowed streamer servers
            allowAll = true;
            // After clearing, switching back to a restricted mode needs a complete new list via
            // allowStreamers.
            allowedStreamers.clear();
            applyAllowedStatus();
            saveAllowedStreamers();
        }
        return new SVMStatus();  
    }
    /**
     * Copies the caller's elements into the held list, so later changes to the caller's list have
     * no effect; a null list returns an error status and leaves state unchanged, and an empty list
     * denies every streamer.
     */
    public SVMStatus allowStreamers(ArrayList<SVMStreamer> allowedStreamers) {
        if (allowedStreamers == null) {
            return new SVMStatus("Cannot set allowed streamer list; invalid list given");
        }
        
        synchronized (this) {
            // Reset the flag and clear the list of allowed streamer servers
            allowAll = false;
            this.allowedStreamers.clear();

            // Refresh the list of allowed streamer servers
            for (int inx = 0; inx < allowedStreamers.size(); inx++)
                this.allowedStreamers.add(allowedStreamers.get(inx));

            applyAllowedStatus();
            saveAllowedStreamers();
        }
        
        return new SVMStatus();
    }
    
    /**
     * Skips null and empty URLs and removes duplicates in first-seen order; for example, two
     * allowed streamers sharing one URL yield a single entry.
     */
    public ArrayList<String> getAllowedReporterUrls() {
        ArrayList<String> reporterUrlList = new ArrayList<String>();
        synchronized (this) {
            // Create the list by only taking the distinct upload url's of the
            // allowed streamers
            for (SVMStreamer streamer : streamers) {
                if (streamer.isAllowed()) {
                    String streamerUrl = streamer.getStatsUploadUrl();
                    if (streamerUrl != null && !streamerUrl.equals("")) {
                        if (!reporterUrlList.contains(streamerUrl)) {
                            reporterUrlList.add(streamerUrl);
                        }
                    }
                }
            }
        }

        return reporterUrlList;
    }
    
    /**
     * Decides from the allow list by IP rather than from the streamer's allowed flag, so it also
     * answers for streamers not in the inventory.
     */
    public boolean isStreamerAllowed(SVMStreamer streamer) {
        boolean isStreamerAllowed = true;
        synchronized (this) {
            if (allowAll == false) {
                // Search the allowed streamer list
                SVMStreamer existingStreamer = findStreamerIn(streamer, allowedStreamers);
                if (existingStreamer == null)
                    isStreamerAllowed = false;
            }
        }
        return isStreamerAllowed;
    }
    
    public boolean isStreamerAllowed(String streamerIpAddress) {
        boolean isStreamerAllowed = true;       
        synchronized (this) {
            if (allowAll == false) {
                // Search the allowed streamer list
                SVMStreamer existingStreamer = findStreamerByIpIn(streamerIpAddress, allowedStreamers);
                if (existingStreamer == null)
                    isStreamerAllowed = false;
            }
        }
        return isStreamerAllowed;
    }
    
    /**
     * Exact IP match against the live inventory; a null address gives false.
     */
    public boolean isStreamerRegistered(String streamerIpAddress) {
        return findStreamerByIp(streamerIpAddress) != null;
    }
    
    /**
     * Private methods
     */
    private void registerReceivers() {      
        // Register receiver for streamer discovered pings
        discoveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // The key and action strings must match the sender's; a missing object arrives as
                // null, and addDiscoveredStreamer logs it and skips it.
                SVMStreamer streamerObject = (SVMStreamer) bundle.get("com.cisco.sv.STREAMER_DISCOVERED_OBJECT_TAG");
                synchronized (SVMInventoryManager.this) {
                    addDiscoveredStreamer(streamerObject);
                    applyAllowedStatus();
                }
            }
        };
        
        IntentFilter discoveryIntentFilter = new IntentFilter();       
        discoveryIntentFilter.addAction("com.cisco.sv.STREAMER_DISCOVERED_INTENT_TAG");        
        // not exported: only this app's own broadcasts reach it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(discoveredReceiver, discoveryIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33, only senders holding the permission named by the package name plus the
            // suffix can deliver to this receiver.
            context.registerReceiver(discoveredReceiver, discoveryIntentFilter, context.getPackageName() + StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX, null);
        }
        
        // Register for receiver for streamer reporter stats
        infoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                SVMStreamer streamerObject = (SVMStreamer) bundle.get("com.cisco.sv.STREAMER_INFO_OBJECT_TAG");
                synchronized (SVMInventoryManager.this) {
                    upsertStreamer(streamerObject);
                    applyAllowedStatus();
                }
            }
        };

        IntentFilter infoIntentFilter = new IntentFilter();
        infoIntentFilter.addAction("com.cisco.sv.STREAMER_INFO_INTENT_TAG");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(infoReceiver, infoIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(infoReceiver, infoIntentFilter, context.getPackageName() + StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX, null);
        }
    }
    
    /**
     * Each unregister has its own try, so a failure on one, such as a receiver that was never
     * registered, still lets the other be removed.
     */
    private void unregisterReceivers() {
        try {
            context.unregisterReceiver(discoveredReceiver);
        }
        catch (Exception e) {
        Log.d(TAG, "could not unregister streamerDiscoveredReceiver; exception");
        }
        
        try {
            context.unregisterReceiver(infoReceiver);
        }
        catch (Exception e) {
        Log.d(TAG, "could not unregister streamerInfoReceiver; exception");
        }
    }
    
    /**
     * Keeps the existing object and overwrites its IP, URL, intervals and timestamp; only an
     * insert broadcasts, so settings changes alone do not notify listeners.
     */
    private void upsertStreamer(SVMStreamer syncStreamer) {
        if (syncStreamer == null) {
            Log.e(TAG, "Internal Error: Invalid streamer inventory object");
            return;
        }
        
        // Update time stamp
        syncStreamer.refreshTimestamp();
        
        SVMStreamer existingStreamer = findStreamer(syncStreamer);
        if (existingStreamer != null) {
            existingStreamer.setIpAddress(syncStreamer.getIpAddress());
            existingStreamer.setStatsUploadUrl(syncStreamer.getStatsUploadUrl());
            existingStreamer.setStatsSampleIntervalMs(syncStreamer.getStatsSampleIntervalMs());
            existingStreamer.setStatsPublishIntervalMs(syncStreamer.getStatsPublishIntervalMs());
            existingStreamer.setTimestamp(syncStreamer.getTimestamp());
        }
        else {
            Log.i(TAG, "Adding missing Streamer server: '" + syncStreamer.getIpAddress() + "'");
            // Stores the received object itself, unlike discovery, which stores a clone.
            streamers.add(syncStreamer);
            broadcastInventoryChanged();
        }   
    }
    
    private void addDiscoveredStreamer(SVMStreamer discoveredStreamer) {
        if (discoveredStreamer == null) {
            Log.e(TAG, "Internal Error: Could not add invalid streamer inventory object");
            return;
        }
        
        // If an object already exists, just refresh it without changing the array content
        SVMStreamer existingStreamer = findStreamer(discoveredStreamer);
        if (existingStreamer != null) {
            // A discovery ping only resets the inactivity clock and never alters stats settings
            // set by info reports.
            existingStreamer.refreshTimestamp();
            return;
        }
        
        // Initialize the streamer object
        discoveredStreamer.refreshTimestamp();

        try {
            // Stores a copy so that later changes to the received object do not reach the
            // inventory.
            streamers.add((SVMStreamer) discoveredStreamer.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        broadcastInventoryChanged();
    }
    
    /**
     * Reads and writes the streamer entries, so receivers and the public setters call it inside
     * the synchronized block.
     */
    private void applyAllowedStatus() {
        // Iterate through the array of streamers to rebuild the allowed status
        for (SVMStreamer streamer : streamers) {
            if (allowAll == true)
                streamer.setAllowed(true);
            else {
                // Search the allowed streamer list
                SVMStreamer existingStreamer = findStreamerIn(streamer, allowedStreamers);
                if (existingStreamer != null)
                    streamer.setAllowed(true);
                else
                    streamer.setAllowed(false);
            }
        }
    }
    
    /**
     * Writes the same keys start reads; with allow-all only the flag is written, and commit writes
     * synchronously before returning.
     */
    private void saveAllowedStreamers() {      
        // Store the inventory
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                int allowedStreamersCount = allowedStreamers.size();
                prefsEditor.putBoolean("allowAllStreamers", allowAll);
                if (!allowAll) {
                    prefsEditor.putInt("allowedStreamers_count", allowedStreamersCount);               
                    
                    int inx = 0;
                    for (SVMStreamer allowedStreamer : allowedStreamers) {
                        prefsEditor.putString("allowedStreamers_" + inx, allowedStreamer.getIpAddress());
                        inx++;
                    }
                }
                prefsEditor.commit();
            }
        }
    }
    
    private SVMStreamer findStreamer(SVMStreamer streamer) {
        return findStreamerIn(streamer, streamers);
    }
    
    /**
     * Matches by IP string equality only; a probe with a null IP gives null, and null entries in
     * the list are skipped.
     */
    private SVMStreamer findStreamerIn(SVMStreamer streamer, ArrayList<SVMStreamer> streamerArray) {
        String streamerUuid = streamer.getIpAddress();
        if (streamerUuid != null) {
            for (SVMStreamer existingStreamer : streamerArray) {
                if (existingStreamer != null) {
                    if (existingStreamer.getIpAddress().equals(streamerUuid))
                        return existingStreamer;
                }
            }
        }
        
        return null;
    }
    
    private SVMStreamer findStreamerByIp(String streamerIpAddress) {
        return findStreamerByIpIn(streamerIpAddress, streamers);
    }
    
    private SVMStreamer findStreamerByIpIn(String streamerIpAddress, ArrayList<SVMStreamer> streamerArray) {
        if (streamerIpAddress != null) {
            for (SVMStreamer existingStreamer : streamerArray) {
                if (existingStreamer != null) {
                    if (existingStreamer.getIpAddress().equals(streamerIpAddress))
                        return existingStreamer;
                }
            }
        }
        
        return null;
    }

    /**
     * Callers hold the instance lock while this runs, so the parcelled list matches the inventory
     * at that moment.
     */
    private void broadcastInventoryChanged() {
        // Broadcast the changed inventory
        SVMStreamerList streamerList = new SVMStreamerList();
        for (SVMStreamer someStreamer : streamers)
            streamerList.add(someStreamer);
        
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.cisco.sv.INVENTORY_STREAMER_LIST_TAG", streamerList);
        
        Intent intent = new Intent("com.cisco.sv.INVENTORY_CHANGED"); 
        intent.putExtras(bundle);
        
        context.sendBroadcast(intent);
    }
}
