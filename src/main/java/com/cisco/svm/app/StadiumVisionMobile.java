package com.cisco.svm.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.cisco.svm.audio.SVMAudioManager;
import com.cisco.svm.channel.SVMChannel;
import com.cisco.svm.channel.SVMChannelManager;
import com.cisco.svm.config.SVMConfigManager;
import com.cisco.svm.data.ISVMDataObserver;
import com.cisco.svm.device.SVMBatteryInfo;
import com.cisco.svm.device.SVMDeviceManager;
import com.cisco.svm.device.SVMDeviceUtils;
import com.cisco.svm.file.ISVMFileObserver;
import com.cisco.svm.inventory.SVMInventoryManager;
import com.cisco.svm.inventory.SVMStreamer;
import com.cisco.svm.location.SVMLocation;
import com.cisco.svm.location.SVMLocationManager;
import com.cisco.svm.media.NativePlayer;
import com.cisco.svm.net.SVMNetManager;
import com.cisco.svm.net.SVMNetUtils;
import com.cisco.svm.net.SVMWifiInfo;
import com.cisco.svm.stats.SVMStatsManager;
import com.cisco.svm.stats.SVMStatsManagerStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * StadiumVision Mobile Software Development Kit
 *
 */
public class StadiumVisionMobile extends Application {
	
	// ------ STATIC TAGS ----------------------------------------------------------

	// Tag for logging
	public static final String TAG = "CISCO-APP-CONTEXT";
	
	// The shared preferences file
	public static final String SVM_SHARED_PREFS_TAG = "com.cisco.sv.SHARED_PREFS";
	
	// Intent sent by the Wi-Fi broadcast receiver when the network status changes 
	public static final String SVM_WIFI_NETWORK_UP = "com.cisco.svm.action.WIFI_NETWORK_UP";
	public static final String SVM_WIFI_NETWORK_DOWN = "com.cisco.svm.action.WIFI_NETWORK_DOWN";
	
	// Intent sent when the current server timestamp offset is updated 
	public static final String SVM_SERVER_TIMESTAMP_UPDATED_INTENT_TAG = "com.cisco.svm.UPDATED_SERVER_TIMESTAMP";
	
	// Keys within the intent to extract the server timestamp, local timestamp and offset
	public static final String SVM_SERVER_TIMESTAMP_TAG = "serverTimestampMs";
	public static final String SVM_LOCAL_TIMESTAMP_TAG = "localTimestampMs";
	public static final String SVM_SERVER_TIMESTAMP_OFFSET_TAG = "timestampOffsetMs";
	
	// Before Android 13, receivers of the SDK's own broadcasts ask senders for this signature
	// permission (the app's package name plus this suffix), which the app declares and holds
	public static final String SVM_RECEIVER_PERMISSION_SUFFIX = ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
	
	// Sent when the service state changes
	public static final String SVM_SERVICE_STATE_CHANGED_INTENT_TAG = "com.cisco.svm.SERVICE_STATE_CHANGED";
	
	// Key in intent to extract service state
	public static final String SVM_SERVICE_STATE_VALUE_TAG = "serviceState";
	public static final String SVM_SERVICE_STATE_CHANGED_REASONS_TAG = "serviceStateChangedReasons";
	
	// Reasons service state changed
	public static final int SVM_SERVICE_STATE_DOWN_REASON_SDK_NOT_RUNNING = 0x1;
	public static final int SVM_SERVICE_STATE_DOWN_REASON_WIFI_DOWN = 0x2;
	public static final int SVM_SERVICE_STATE_DOWN_REASON_NO_CHANNELS = 0x4;
	public static final int SVM_SERVICE_STATE_DOWN_REASON_POOR_QUALITY = 0x8;
	
	// Sent when a channel state changes
	public static final String SVM_CHANNEL_STATE_CHANGED_INTENT_TAG = "com.cisco.svm.CHANNEL_STATE_CHANGED";
	
	// Key in intent to extract channel state; use SVM_CHANNEL_NAME_VALUE_TAG to extract channel name
	public static final String SVM_CHANNEL_STATE_VALUE_TAG = "channelState";
	public static final String SVM_CHANNEL_NAME_VALUE_TAG = "channelName";
	
	// Sent on venue connection changes
	public static final String SVM_VENUE_CONNECTED_INTENT_TAG = "com.cisco.svm.VENUE_CONNECTED";
	public static final String SVM_VENUE_DISCONNECTED_INTENT_TAG = "com.cisco.svm.VENUE_DISCONNECTED";
	
	// Used to signal streamer discovery and update to the UI
	public static final String SVM_STREAMER_DISCOVERED_INTENT_TAG = "com.cisco.sv.STREAMER_DISCOVERED_INTENT_TAG";
	public static final String SVM_STREAMER_DISCOVERED_OBJECT_TAG = "com.cisco.sv.STREAMER_DISCOVERED_OBJECT_TAG";
	
	// Used to signal inventory changes
	public static final String SVM_INVENTORY_CHANGED_INTENT_TAG = "com.cisco.sv.INVENTORY_CHANGED";
	public static final String SVM_INVENTORY_STREAMER_LIST_TAG = "com.cisco.sv.INVENTORY_STREAMER_LIST_TAG";
	
	// Used to signal information about Streamer to UI
	public static final String SVM_STREAMER_INFO_INTENT_TAG = "com.cisco.sv.STREAMER_INFO_INTENT_TAG";
	public static final String SVM_STREAMER_INFO_OBJECT_TAG = "com.cisco.sv.STREAMER_INFO_OBJECT_TAG";
	
	// Used to signal player state changes to UI
	public static final String SVM_VIDEO_PLAYER_EVENT = "com.cisco.svm.VIDEO_PLAYER_EVENT";
	public static final String SVM_VIDEO_PLAYING_STATE = "PLAYING";
	public static final String SVM_VIDEO_PAUSED_STATE = "PAUSED";
	public static final String SVM_VIDEO_STOPPED_STATE = "STOPPED";
	public static final String SVM_VIDEO_CLOSED_STATE = "CLOSED";
	public static final String SVM_VIDEO_RESTARTING_STATE = "RESTARTING";
	public static final String SVM_VIDEO_DESTROYED_STATE = "DESTROYED";
	
	// Used to signal periodic stats updates
	public static final String SVM_STATS_LOG_EVENT = "com.cisco.svm.STATS_LOG_EVENT";
	
	// ------ PUBLIC STATIC MEMBERS ------------------------------------------------

	// The SV application context is needed to create managers
	public static Context context = null;
	
	// Enable or disable application stats collection; stats are collected by default
	public static boolean isStatsCollectionEnabled = true;
	
	// Modes to scale video content: aspect fit, aspect fill, full fill that may distort
	public static final int VideoScalingModeAspectFit = 1;
	public static final int VideoScalingModeAspectFill = 2;
	public static final int VideoScalingModeFill = 3;
	
	// UUID used to identify this device
	public static String deviceUUID;
	
	// UUID used to identify the current application session
	public static String appSessionUUID;

	// SDK version
	public static String sdkVersion;
		
	// ------ PROTECTED STATIC MEMBERS ---------------------------------------------
	
	// These objects are the backbone of the Stadium Vision framework
	protected static NativePlayer nativeAPI;
	
	// This object handles all SDK configuration changes
	protected static JSONObject config = null;
	
	// These framework modules must be instantiated and started successfully
	protected static SVMStatsManager statsManager;
	protected static SVMAudioManager audioManager;
	protected static SVMNetManager networkManager;
	protected static SVMChannelManager channelManager;
	protected static SVMDeviceManager deviceManager;
	protected static SVMLocationManager locationManager;
	protected static SVMInventoryManager inventoryManager;
	
	// Only one player at the moment
	protected static int nativePlayerId = 0;
	
	// Used to ensure the framework is only initialized once
	protected static boolean isInitialized = false;
		
	// True when the SDK is running
	protected static boolean isRunning = false;
	protected static boolean isPaused = false;
	
	// Default application inactivity timeout in ms (10 secs)
	public static final int SVM_DEFAULT_INACTIVITY_TIMEOUT_MS = 10000;
	
	protected static int inactivityTimeoutMs;
	protected static Timer inactivityTimeoutTimer;  // Timer to shut down SDK after a period of inactivity
		
	// ------ PUBLIC ENUMS ---------------------------------------------------------
	
	// Enumeration for log levels
	public enum LogLevel {
		NONE,
		ERROR,
		INFO,
		DEBUG,
		TRACE,
	}
	
	// Systems components
	public enum LogComponent {
		PLAYER,
		SVSR,
		FEC,
		DRM,
		DECODER,
		STATS,
		PLATFORM,
		UTILS,
		JNI,
		APP,
	}
	
	// Component for which to capture stats
	public enum StatsComponent {
	    PLAYER,
	    SVSR,
	    DECODER,
	    DATA_SERVICE,
	    FILE_SERVICE,
	}

    // Enumeration for service states
    public enum SVMServiceState {
        SVM_SERVICE_STATE_DOWN(0),
        SVM_SERVICE_STATE_UP(1),
        ;
        private final int state;
        
        private SVMServiceState(int serviceState) {
            state = serviceState;
        }

        /**
         * This returns the numeric state, 0 for down and 1 for up, matching the values listed for
         * getServiceState.
         */
        public int getValue() { return state; }       
    }

	// ------------------------------------------------------------------------------

	/*
	 * Android specific: onCreate of the SDK application. Stores the application context.
	 */
	@Override
	public void onCreate() {
		Log.d(TAG, "********* StadiumVisionMobile: onCreate *********");
		super.onCreate();
		
		// Keeping the application context rather than an activity lets the static managers outlive
		// any single activity.
		context = getApplicationContext();		
	}
	
	// ------ PUBLIC STATIC METHODS ------------------------------------------------

	/**
	 * Initializes the Stadium Vision SDK context and starts the framework modules. 
	 * 
	 * @param contextIn        The application context containing the SDK
	 * 
	 * @return (SVMStatus) to indicate success or failure
	 */
	public static SVMStatus start(Context contextIn) {
		
		context = contextIn;
		
		return start();
	}

	// context has been set by this point
	public static SVMStatus start() {

		Log.d(TAG, "*********** StadiumVisionMobile: start ***********");
		
		SVMStatus startStatus;
		
		// Context is still not set
		if (context == null) {
			Log.i(TAG, "No context given to StadiumVisionMobile: verify that 'com.cisco.svm.app.StadiumVision' is " +
					   "given as the application name in the Android manifest.");

			startStatus = new SVMStatus("No context given to StadiumVisionMobile: verify that 'com.cisco.svm.app." +
										"StadiumVision' is given as the application name in the Android manifest.");
		}
		else if (isInitialized) {
			Log.i(TAG, "StadiumVisionMobile already initialized; returning");
			startStatus = new SVMStatus();
		}
		// Everything looks OK and the app is not initialized yet
		else {			
			// The flag is set before anything else so that startFrameworkModules, which refuses to
			// run unless initialized, accepts the call below. shutdown clears it again, so a later
			// start() rebuilds every manager and the native side.
			isInitialized = true;
			
			// Get a UUID for this device
			deviceUUID = SVMDeviceUtils.getDeviceUUID();
			
			// Generate a UUID for this application session
			appSessionUUID = UUID.randomUUID().toString();
			
			// Initialize the app inactivity timeout to the default (so subsequent runs don't take the prior value)
			inactivityTimeoutMs = SVM_DEFAULT_INACTIVITY_TIMEOUT_MS;
			
			// Instantiate the configuration manager; reads in the base config file
			SVMConfigManager configManager = new SVMConfigManager(context);
			
			// Keep a config already given at runtime; otherwise use the base config
			if (config == null) {
				// Config is static and is not cleared by shutdown, so a config set before start,
				// or merged during a previous run, survives a restart and is not replaced by the
				// base config file.
				config = configManager.getConfigJSONObject();
			}
			
			// Get the native player instance.
			nativeAPI = NativePlayer.getInstance();
			
			// Initializes the SDK native side
			nativeAPI.init();
			
			// Get SDK version from native code
			sdkVersion = nativeAPI.getSdkVersion();
			
			// Set the log level to INFO for the entire SDK
			nativeAPI.setLogLevel(LogLevel.INFO.ordinal());
			
			// Construct framework modules
			networkManager = new SVMNetManager(context);
			channelManager = new SVMChannelManager(context);
			audioManager = new SVMAudioManager(context);
			statsManager = new SVMStatsManager(context);
			deviceManager = new SVMDeviceManager(context);
			inventoryManager = new SVMInventoryManager(context);
			locationManager = new SVMLocationManager(context);
			
			// This must come after isInitialized is set and after every manager is constructed,
			// because startFrameworkModules checks the flag and calls start() on the managers
			// directly.
			startStatus = startFrameworkModules();			
		}
		return startStatus;
	}
	
	/**
	 * Shuts down the StadiumVision SDK, stopping all SDK components.
	 * 
	 * @return (SVMStatus) to indicate success or failure
	 */
	public static SVMStatus shutdown() {
		
		Log.d(TAG, "*********** SVAPP CONTEXT SHUTDOWN ***********");
				
		// Shutdown all framework components
		SVMStatus stopStatus = stopFrameworkModules();
		
		// The SDK is taken back to its original state
		isInitialized = false;
		
		return stopStatus;
	}	
	
	/**
	 * Merges the given JSON config into the current SDK config and broadcasts a config change.
	 *
	 * @param givenJsonConfig The configuration entries in JSONObject format.
	 * @return (SVMStatus) to indicate success or failure
	 */
	public static SVMStatus setConfig(JSONObject givenJsonConfig) {
		
		Log.d(TAG, "setting runtime sdk config with json object");
		
		SVMStatus setConfigStatus = new SVMStatus();
		
		if (givenJsonConfig == null) {
			setConfigStatus.setError("null json config given");
		}
		else {
			ensureConfig();
			// add the contents of the given config to the existing global config
			Iterator<?> keys = givenJsonConfig.keys();			
			while (keys.hasNext()) {
				String key = (String)keys.next();
				try {
					// put replaces any existing value for the key. The merge is only one level
					// deep, so a nested object given here replaces the whole stored object.
					config.put(key, givenJsonConfig.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			// send a message that the config has changed
			if (context != null) {
				// Listeners are told about the change by this broadcast; they re-read the config
				// themselves.
				Intent configChangedIntent = new Intent("SVMConfigChanged");
				context.sendBroadcast(configChangedIntent);
			}
		}
		
		return setConfigStatus;
	}
	
	// Sets the configuration from a String instead of a JSONObject
	public static SVMStatus setConfigWithString(String jsonConfigStr) {
		
		Log.d(TAG, "setting runtime sdk config with json string");
		
		SVMStatus setConfigStatus = new SVMStatus();

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonConfigStr);
		} catch (JSONException e1) {
			setConfigStatus.setError("invalid json config; could not parse");
			e1.printStackTrace();
		} 
		
		// If parsing failed, nothing is merged, but the error status is still returned and the
		// broadcast below is still sent.
		if (jsonObject != null) {
			ensureConfig();
			Iterator<?> keys = jsonObject.keys();		
			while (keys.hasNext()) {
				String key = (String)keys.next();
				try {
					config.put(key, jsonObject.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// send a message that the config has changed
		if (context != null) {
			Intent configChangedIntent = new Intent("SVMConfigChanged");
			context.sendBroadcast(configChangedIntent);
		}
		
		
		return setConfigStatus;
	}

	// Loads the base config, or an empty one without a context, when no config exists yet
	private static void ensureConfig() {
		if (config == null) {
			config = (context != null) ? new SVMConfigManager(context).getConfigJSONObject() : null;
		}
		if (config == null) {
			config = new JSONObject();
		}
	}

	/**
	 * Returns the current configuration parameters.
	 *
	 * @return The current configuration parameters in JSON format.
	 */
	public static JSONObject getConfig() {
		// This returns the live object rather than a copy, so changes the caller makes to it alter
		// the SDK config without a broadcast.
		return config;
	}

	/**
	 * Retrieves the current state of the StadiumVision service. 
	 * 
	 * @see SVMServiceState
	 * 
	 * @return (SVMServiceState) the current service state, the possible values are:
	 *                           <ul>
	 *                               <li>    0 - SVM_SERVICE_STATE_DOWN
	 *                               <li>    1 - SVM_SERVICE_STATE_UP
	 *                           </ul> 
	 */		
	public static SVMServiceState getServiceState() {
        
        SVMServiceState serviceState;
        
        // A stopped SDK always reports down, whatever the channel manager last held.
        if (!isRunning || channelManager == null) {
            serviceState = SVMServiceState.SVM_SERVICE_STATE_DOWN;
        }
        else {
            serviceState = channelManager.getServiceState(); 
        }

        return serviceState;
    }

	/**
	 * Checks if the SDK is connected to the venue.
	 *  
	 * @return (boolean) true if connected to the venue, otherwise false
	 */
	public static boolean isConnectedToVenue() {

		boolean connectedToVenue = false;
		
		if (isRunning && channelManager != null) {
			connectedToVenue = channelManager.isConnectedToVenue();
		}

		return connectedToVenue;
	}
	
	/**
	 * Confirms that a channel is valid. Always false when the SDK is not running.
	 * 
	 * @param channel      Channel information 
	 * 
	 * @return (boolean) true if the selected channel is valid, otherwise false
	 */
	public static boolean isChannelValid(SVMChannel channel) {		
		
		boolean isChannelValid = false;
		
		if (isRunning && channelManager != null) {
			isChannelValid = channelManager.isChannelValid(channel);
		}
			
		return isChannelValid;
	}
	
	// ------------------------------------------------------------------------------
	// ------ PROTECTED STATIC METHODS ---------------------------------------------
	// ------------------------------------------------------------------------------
    
	/*
	 * Starts all framework modules.
	 */
	private static SVMStatus startFrameworkModules() {
		
		Log.d(TAG, "start framework modules");
		
		SVMStatus startModulesStatus = new SVMStatus();
		
		// Should not start modules for any reason if the app is not initialized
		if (!isInitialized) {
			Log.i(TAG, "SVAPP not initialized, cannot start framework modules");
			startModulesStatus.setError("SVAPP not initialized, cannot start framework modules");
		}
		else if (isRunning) {
			Log.i(TAG, "SVAPP already running, returning");
			startModulesStatus.setError("SVAPP already running, returning");
		}
		else {
			// The app is up and running
			isRunning = true;

			// Create the native player instance
			nativePlayerId = nativeAPI.createVideoPlayerInstance();

			// Stats collection is enabled by default
			if (isStatsCollectionEnabled) {
			    statsManager.start();
			}
			
			inventoryManager.start();
			networkManager.start();
			channelManager.start();
			deviceManager.start();
		}	
		return startModulesStatus;
	}
	
	private static SVMStatus stopFrameworkModules() {
		
		Log.d(TAG, "Stopping framework modules");

		SVMStatus stopModulesStatus = new SVMStatus();
		
		// Shut down all framework components if the app is running
		if (!isInitialized) {
			Log.d(TAG, "SVAPP not initialized, cannot stop framework modules");
			stopModulesStatus.setError("SVAPP not initialized, cannot stop framework modules");
		}
		else if (!isRunning) {
			Log.d(TAG, "SVAPP already shutdown");
			stopModulesStatus.setError("SVAPP already shutdown");
		}
		else {

			// The app is not running
			isRunning = false;
			
			// Modules are stopped roughly in the reverse of their start order.
			audioManager.destroy();
			deviceManager.stop();
			channelManager.stop();
			networkManager.stop();
			inventoryManager.stop();
			statsManager.stop();
			
			// Destroy the native APIs last, after all modules have been stopped
			nativeAPI.destroy();
			
			Log.d(TAG, "All framework modules stopped!");			
		}
		
		return stopModulesStatus;
	}
	
	/**
	 * Shuts down the StadiumVision SDK and then makes a request to the system to terminate the process.
	 */
	public static void killAppProcess() {
		
		shutdown();		
		
		System.runFinalization();
		android.os.Process.killProcess(android.os.Process.myPid());		
	}
	
	// TODO: write comments
	public static SVMChannel[] getVideoChannelArray() {
		
		// This returns null only before the first start creates the channel manager. After that,
		// the manager's result is returned even while the SDK is stopped.
		return (channelManager != null) ? channelManager.getVideoChannelArray() : null;
	}

	// TODO: write comments
	public static ArrayList<SVMChannel> getVideoChannelArrayList() {
		
		return (channelManager != null) ? channelManager.getVideoChannelArrayList() : null;
	}

	// TODO: write comments
	public static SVMChannel[] getAudioChannelArray() {
		
		return (channelManager != null) ? channelManager.getAudioChannelArray() : null;
	}
	
	// TODO: write comments
	public static ArrayList<SVMChannel> getAudioChannelArrayList() {
		
		return (channelManager != null) ? channelManager.getAudioChannelArrayList() : null;
	}
	
	// TODO: write comments
	public static SVMChannel[] getDataChannelArray() {

		return (channelManager != null) ? channelManager.getDataChannelArray() : null;
	}
	
	// TODO: write comments
	public static ArrayList<SVMChannel> getDataChannelArrayList() {

		return (channelManager != null) ? channelManager.getDataChannelArrayList() : null;
	}

	// TODO: write comments
	public static SVMStatus addDataChannelObserver(String channelName, ISVMDataObserver observer) {

		// check input
		SVMStatus status;
		if (channelName == null) {
			status = new SVMStatus("invalid data channel given");
		}
		else if (observer == null) {
			status = new SVMStatus("invalid data channel observer given");
		}
		else if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot add data channel observer");
			status = new SVMStatus("StadiumVision Mobile SDK is not running; cannot add data channel observer");
		}
		else {		
			if (channelManager != null) {
				status = channelManager.addDataChannelObserver(channelName, observer);
			} 
			else {			
				Log.d(TAG, "Cannot add data channel observer; channel manager not initialized");
				status = new SVMStatus("Cannot add data channel observer; channel manager not initialized");
			}
		}		
		return status;
	}

	// TODO: write comments
	public static SVMStatus removeDataChannelObserver(String channelName, ISVMDataObserver observer) {

		// check input
		SVMStatus status;		
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot remove data channel observer");
			status = new SVMStatus("StadiumVision Mobile SDK is not running; cannot remove data channel observer");
		}
		else {		
			if (channelManager != null) {
				status = channelManager.removeDataChannelObserver(channelName, observer);
			} 
			else {			
				Log.d(TAG, "Cannot remove data channel observer; channel manager not yet initialized");
				status = new SVMStatus("Cannot remove data channel observer; channel manager not yet initialized");
			}
		}
		return status;
	}
	
	// convenience function for above
	public static SVMStatus addDataChannelObserver(SVMChannel channel, ISVMDataObserver observer) {

		// check input
		SVMStatus status;
		if (channel == null) {
			status = new SVMStatus("invalid data channel given");
		}
		else if (observer == null) {
			status = new SVMStatus("invalid data channel observer given");
		}
		else if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot add data channel observer");
			status = new SVMStatus("StadiumVision Mobile SDK is not running; cannot add data channel observer");
		}
		else {		
			// The String overload checks again that the SDK is running and that the channel
			// manager exists.
			String channelName = channel.name;
			status = addDataChannelObserver(channelName, observer); 
		}		
		return status;
	}
	
	// convenience function for above
	public static SVMStatus removeDataChannelObserver(SVMChannel channel, ISVMDataObserver observer) {

		// check input
		SVMStatus status;		
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot remove data channel observer");
			status = new SVMStatus("StadiumVision Mobile SDK is not running; cannot remove data channel observer");
		}
		else {
			String channelName = channel.name;
			status = removeDataChannelObserver(channelName, observer);			
		}
		return status;
	}
	
	// TODO: write comments
	public static SVMChannel[] getFileChannelArray() {

		return (channelManager != null) ? channelManager.getFileChannelArray() : null;
	}
	
	// TODO: write comments
	public static ArrayList<SVMChannel> getFileChannelArrayList() {

		return (channelManager != null) ? channelManager.getFileChannelArrayList() : null;
	}

	// TODO: write comments
	public static SVMStatus addFileChannelObserver(String channelName, ISVMFileObserver observer) {

		// check input
		SVMStatus status;
		if (channelName == null) {
			status = new SVMStatus("invalid file channel given");
		}
		else if (observer == null) {
			status = new SVMStatus("invalid file channel observer given");
		}
		else if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot add file channel observer");
			status = new SVMStatus("StadiumVision Mobile SDK is not running; cannot add file channel observer");
		}
		else {		
			if (channelManager != null) {
				status = channelManager.addFileChannelObserver(channelName, observer);				
			} 
			else {			
				Log.d(TAG, "Cannot add file channel observer; channel manager not initialized");
				status = new SVMStatus("Cannot add file channel observer; channel manager not initialized");
			}
		}		
		return status;
	}

	// TODO: write comments
	public static SVMStatus removeFileChannelObserver(String channelName, ISVMFileObserver observer) {

		// check input
		SVMStatus status;		
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot remove file channel observer");
			status = new SVMStatus("StadiumVision Mobile SDK is not running; cannot remove file channel observer");
		}
		else {	
			if (channelManager != null) {
				status = channelManager.removeFileChannelObserver(channelName, observer);				
			} 
			else {			
				Log.d(TAG, "Cannot remove file channel observer; channel manager not yet initialized");
				status = new SVMStatus("Cannot remove file channel observer; channel manager not yet initialized");
			}
		}
		return status;
	}
	
	// convenience function for above
	public static SVMStatus addFileChannelObserver(SVMChannel channel, ISVMFileObserver observer) {

		// check input
		SVMStatus status;
		if (channel == null) {
			status = new SVMStatus("invalid file channel given");
		}
		else if (observer == null) {
			status = new SVMStatus("invalid file channel observer given");
		}
		else if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot add file channel observer");
			status = new SVMStatus("StadiumVision Mobile SDK is not running; cannot add file channel observer");
		}
		else {		
			String channelName = channel.name;
			status = addFileChannelObserver(channelName, observer); 
		}		
		return status;
	}
	
	// convenience function for above
	public static SVMStatus removeFileChannelObserver(SVMChannel channel, ISVMFileObserver observer) {

		// check input
		SVMStatus status;		
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot remove file channel observer");
			status = new SVMStatus("StadiumVision Mobile SDK is not running; cannot remove file channel observer");
		}
		else {
			String channelName = channel.name;
			status = removeFileChannelObserver(channelName, observer);			
		}
		return status;
	}
	
	// given a uri and a supported file distribution service channel, returns the
	// local filename from the file distribution table
	public static String getFileDistributionLocalFilename(String uri, String channel) {

		// check inputs
		String fileName = "";
		if (uri == null) {
			Log.i(TAG, "URI can not be null");
		}
		else if (channel == null) {
			Log.i(TAG, "channel can not be null");
		}
		else if (!isRunning) {
			Log.i(TAG, "StadiumVision Mobile SDK is not running; cannot add file channel observer");
		}
		else {
			fileName = channelManager.getFileDistributionLocalFilename(uri, channel);
		}	
		return fileName;
	}

	// Given a channel, return the entire file distribution table
	public static HashMap<String, Object> getFileDistributionTable(SVMChannel channel) {

		// Returns null on a null channel or when the SDK is not running.
		HashMap<String, Object> fileDistTable = null;
	    if (channel == null) {
	        Log.i(TAG, "channel can not be null");
        } else if (!isRunning) {
            Log.i(TAG, "StadiumVision Mobile SDK is not running; cannot get FDT");
        } else {
            fileDistTable = channelManager.getFileDistributionTable(channel);
        }
        return fileDistTable;
	}
	
    // Given a channel name, return the entire file distribution table
	   
    public static HashMap<String, Object> getFileDistributionTable(String channelName) {
    	
        HashMap<String, Object> fileDistTable = null;
        
        if (channelName == null) {
            Log.i(TAG, "channel can not be null");
        } else if (!isRunning) {
            Log.i(TAG, "StadiumVision Mobile SDK is not running; cannot get FDT");
        } else {
            fileDistTable = channelManager.getFileDistributionTable(channelName);
        }
        return fileDistTable;
    }
	
	// Returns the streamer list
	public static SVMStreamer[] getStreamerArray() {
		
		SVMStreamer[] streamerArray;
		
		if (!isRunning || inventoryManager == null) {
			Log.i(TAG, "StadiumVision Mobile SDK is not running; cannot get streamer array");
			// An empty array is returned rather than null, so callers can iterate without a null
			// check.
			streamerArray = new SVMStreamer[0]; // return a "list" of 0
		}
		else {
			streamerArray = inventoryManager.getStreamerArray();
		}
		
		// prevent a null pointer
		return streamerArray;
	}
	
	// Returns the streamer list
	public static ArrayList<SVMStreamer> getStreamerArrayList() {
		
		ArrayList<SVMStreamer> streamerArrayList;
		
		if (!isRunning || inventoryManager == null) {
			Log.i(TAG, "StadiumVision Mobile SDK is not running; cannot get streamer list");
			streamerArrayList = new ArrayList<SVMStreamer>();
		}
		else {
			streamerArrayList = inventoryManager.getStreamerArrayList();
		}
		
		// prevent a null pointer
		return streamerArrayList;
	}
	
	// Allows the given Streamers to be in the current inventory
	public static SVMStatus allowStreamers(ArrayList<SVMStreamer> streamers) {

		// check inputs
		SVMStatus status;
		if (!isRunning) {
			status = new SVMStatus("SVM SDK is not running; cannot set to allow Streamers");
		}
		else if (inventoryManager == null) {
			status = new SVMStatus("Internal error; Inventory Manager is not running");
		}
		else if (streamers == null) {
			status = new SVMStatus("Invalid streamer list given: cannot set to allow all Streamers");
		}
		else {
			// set the streamers as allowed
			status = inventoryManager.allowStreamers(streamers);
		}
		return status;
	}
	
	// Allows all Streamers in the current inventory
	public static SVMStatus allowAllStreamers() {

		// check inputs
		SVMStatus status;
		if (!isRunning) {
			status = new SVMStatus("SVM SDK is not running; cannot set to allow all Streamers");
		}
		else if (inventoryManager == null) {
			status = new SVMStatus("Internal error; Inventory Manager is not running");
		}
		else {
			// set all streamers as allowed
			status = inventoryManager.allowAllStreamers();
		}
		return status;
	}
	
	// Returns true if the Streamer is in the allowed list
	public static boolean isStreamerAllowed(SVMStreamer streamer) {
		
		// check inputs
		boolean streamerIsAllowed = false;
		// Unlike most accessors, this is not gated on isRunning; it answers from the inventory
		// manager whenever one has been constructed.
		if (inventoryManager != null) {
			streamerIsAllowed = inventoryManager.isStreamerAllowed(streamer);
		}
		return streamerIsAllowed;
	}
	
	// Returns true if the Streamer by IP address is in the allowed list
	public static boolean isStreamerAllowed(String streamerIpAddress) {
		
		// check inputs
		boolean streamerIsAllowed = false;
		if (inventoryManager != null) {
			streamerIsAllowed = inventoryManager.isStreamerAllowed(streamerIpAddress);
		}
		return streamerIsAllowed;
	}
	
	// Returns the reporter URLs of the allowed Streamers
	public static ArrayList<String> getAllowedReporterUrls() {
		
		ArrayList<String> reporterUrls;
		
		if (!isRunning || inventoryManager == null) {
			reporterUrls = new ArrayList<String>();
		}
		else {
			reporterUrls = inventoryManager.getAllowedReporterUrls();
		}
		return reporterUrls;
	}
	
	// Returns the native player ID
	public static int getNativePlayerId() {
		return nativePlayerId;
	}
	
	// Returns an array list of log components (can be given to setLogLevel to set the log level 
	// of a component).
	public static ArrayList<String> getLogComponentArrayList() {
		
		ArrayList<String> logComponentList;
		
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot get array list of log components");
			// An empty list is returned when the SDK is stopped, because the native side may
			// already have been destroyed.
			logComponentList = new ArrayList<String>(); // return a list of 0 so we don't get a null pointer
		}
		else {	
			String[] logComponentArray = nativeAPI.getLogComponentArray();
			logComponentList = new ArrayList<String>(Arrays.asList(logComponentArray));
		}		
		return logComponentList;
	}	
	// Returns an array of log components (can be given to setLogLevel to set the log level 
	// of a component)
	public static String[] getLogComponentArray() {
		
		String[] logComponentArray;
		
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot get array of log components");
			logComponentArray = new String[0]; // return an array of 0 so we don't get a null pointer
		}
		else {		
			logComponentArray = nativeAPI.getLogComponentArray();
		}	
		return logComponentArray;
	}
	
	// Returns an array list of the log levels. These are the only general levels that can be given to 
	// setLogLevel, which sets the global log level for the SDK.
	public static ArrayList<String> getLogLevelArrayList() {
		
		ArrayList<String> logLevelList;
		
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot get array list of log components");
			logLevelList = new ArrayList<String>(); // return a list of 0 so we don't get a null pointer
		}
		else {		
			String[] logLevelArray = nativeAPI.getLogLevelArray();
			logLevelList = new ArrayList<String>(Arrays.asList(logLevelArray));
		}		
		return logLevelList;
	}
	
	// returns an array of the log levels
	public static String[] getLogLevelArray() {
		
		String[] logLevelArray;
		
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot get array of log level");
			logLevelArray = new String[0]; // return an array of 0 so we don't get a null pointer
		}
		else {		
			logLevelArray = nativeAPI.getLogLevelArray();
		}	
		return logLevelArray;
	}
	
	// Sets the global log level for the entire SDK by log level enum.
	public static SVMStatus setLogLevel(LogLevel level) {
		
		SVMStatus setLogLevelStatus = new SVMStatus();
		
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot set log level");
			setLogLevelStatus.setError("StadiumVision Mobile SDK is not running; cannot set log level");
		}
		else {		
			// Only takes effect while running. A level set here is replaced by INFO on the next
			// start().
			nativeAPI.setLogLevel(level.ordinal());
		}
		return setLogLevelStatus;
	}

	// Sets the log level for the given component by log component enum.
	public static SVMStatus setLogLevel(LogComponent component, LogLevel level) {
		
		SVMStatus setLevelStatus = new SVMStatus();
		
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot set log level for component");
			setLevelStatus.setError("StadiumVision Mobile SDK is not running; cannot set log level for component");
		}
		else {		
			nativeAPI.setComponentLogLevel(component.ordinal(), level.ordinal());
		}	
		return setLevelStatus;
	}
	
	// Returns the local IP address in string format
	public static String getLocalIpAddress() {
		return SVMNetUtils.getLocalIpAddress();
	}

	// Returns the stats of the stats manager and the channel manager
	public static HashMap<String, String> getStats() {

		HashMap<String, String> stats = new HashMap<String, String>();
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot get stats");
		}
		else {
			HashMap<String, String> statsStats = statsManager.getStats();
			HashMap<String, String> channelStats = channelManager.getStats();
			// Channel stats are added after the stats manager's stats, so on a duplicate key the
			// channel manager's value wins.
			stats.putAll(statsStats);
			stats.putAll(channelStats);
		}
		return stats;
	}
	
	// Enable stats collection
	public static SVMStatus enableStatsCollection() {
		
		SVMStatus status = new SVMStatus();
		if (!isRunning) {
			Log.d(TAG, "StadiumVision Mobile SDK is not running; cannot enable stats collecting");
			status.setError("StadiumVision Mobile SDK is not running; cannot enable stats collecting");
		}
		else {
			// enable stats and start
			isStatsCollectionEnabled = true;
			statsManager.start();
		}
		return status;
	}
		
	// Disable stats collection
	public static SVMStatus disableStatsCollection() {
		
		SVMStatus status = new SVMStatus();
		if (!isRunning) {
			Log.d(TAG,  "StadiumVision Mobile SDK is not running; cannot disable stats collecting");
			status.setError("StadiumVision Mobile SDK is not running; cannot disable stats collecting");
		}
		else {		
			// disable stats and stop
			isStatsCollectionEnabled = false;
			statsManager.stop();
		}
		return status;
	}
	
	// Starts the inactivity timer to shut down the SDK. Called when application enters background.
	private static void startInactivityTimer() {
		
		// just in case
		cancelInactivityTimer();
		
		// Zero or negative timeouts fall back to the 10000 ms default. The corrected value is
		// stored, so getInactivityTimeoutMs reports it afterwards.
		if (inactivityTimeoutMs <= 0) {
			inactivityTimeoutMs = SVM_DEFAULT_INACTIVITY_TIMEOUT_MS;
		}
		
		inactivityTimeoutTimer = new Timer();
		// The task runs once, after the delay, on the Timer's own background thread, not on the
		// main thread.
		inactivityTimeoutTimer.schedule(new InactivityTimerTask(), inactivityTimeoutMs);
	}
	
	// Cancel the inactivity timer. Use in the event we return to the foreground before the timer has expired.
	private static void cancelInactivityTimer() {
		
		if (inactivityTimeoutTimer != null) {
			inactivityTimeoutTimer.cancel();
			inactivityTimeoutTimer = null;
		}	
	}
	
	/**
	 * Returns application SDK shutdown inactivity timeout in ms. If background audio is enabled and active, 
	 * the SDK keeps running when the app is backgrounded.
	 */
	public static int getInactivityTimeoutMs() {
		return inactivityTimeoutMs;
	}
	
	/**
	 * Sets the application SDK shutdown inactivity timeout in ms (default = 10000). If background audio is 
	 * enabled and active, the SDK keeps running when the app is backgrounded. 
	 */
	public static void setInactivityTimeoutMs(int ms) {
		// The value is not validated here. A non-positive value is replaced with the default when
		// the timer starts, and start() resets it to the default.
		inactivityTimeoutMs = ms;
	}
	
	// Application has returned to the foreground, restarts the SDK and cancels the inactivity timer
	public static void onResume() {		
		Log.d(TAG, "********* StadiumVisionMobile: onResume *********");
		
		if (isPaused) {
			Log.d(TAG, "********* StadiumVisionMobile: onResume - WAS PAUSED*********");
		}
		isPaused = false;	
		
		// Start all components
		start();
		
		// In the event the timer has not expired
		cancelInactivityTimer();
	}
	
	// Application has moved to the background, starts timer for auto teardown of SDK
	// unless audio is active... in which case the application can run indefinitely 
	// in the background
	public static void onPause() {
		
		Log.d(TAG, "********* StadiumVisionMobile: onPause *********");

		if (isPaused) {
			Log.d(TAG, "********* StadiumVisionMobile: onPause - WAS PAUSED*********");
		}			
		isPaused = true;
		
		// IF audio is enabled in the background AND active, continue to run
		if (audioManager != null && (audioManager.isBackgroundAudioEnabled() && audioManager.isAudioActive())) {
			Log.d(TAG, "+++***DEBUG****+++ Leave SVM SDK application running to continue background audio!");
			return;
		}
		startInactivityTimer(); // start timer to shutdown SDK if audio is not active
	}

	/**
	 * Retrieve the StadiumVisionMobile shared preferences object.
	 * 
	 * @return (SharedPreferences) object to read/write preferences, or null if no context is set.
	 */
	public static SharedPreferences getSharedPreferences(){
		
		SharedPreferences sharedPrefs;
		
		if (context == null) {
			Log.d(TAG, "No context given to StadiumVisionMobile: cannot get shared preferences");
			sharedPrefs = null;
		}
		else {
			// MODE_PRIVATE is inherited from Context through Application.
			sharedPrefs = context.getSharedPreferences(SVM_SHARED_PREFS_TAG, MODE_PRIVATE);
		}
			
		return sharedPrefs;
	}	
	
	/**
	 * Retrieve the device UUID in string format.
	 */
	public static String getDeviceUUID() {
		
		// This is null until start() has run once.
		return deviceUUID;
	}
	
	/**
	 * Returns the currently generated UUID for this application session. 
	 */	
	public static String getAppSessionUUID() {
		return appSessionUUID;
	}
	
    public static SVMStatus enableQualityMonitoring() {
            
        SVMStatus enableStatus = new SVMStatus();
        if (!isRunning) {
            Log.d(TAG, "SVM SDK not running; cannot enable quality monitor");
            enableStatus.setError("SVM SDK not running; cannot enable quality monitor");
        }
        else if (channelManager == null) {
            Log.d(TAG, "Internal error; Channel Manager not valid");
            enableStatus.setError("Internal error; Channel Manager not valid");
        }
        else {
            enableStatus = channelManager.enableQualityMonitoring();
        }
        return enableStatus;
    }
    
  
    public static SVMStatus disableQualityMonitoring() {
        
        SVMStatus disableStatus = new SVMStatus();
        if (!isRunning) {
            Log.d(TAG, "SVM SDK not running; cannot disable quality monitor");
            disableStatus.setError("SVM SDK not running; cannot disable quality monitor");
        }
        else if (channelManager == null) {
            Log.d(TAG, "Internal error; Channel Manager not valid");
            disableStatus.setError("Internal error; Channel Manager not valid");
        }
        else {
            disableStatus = channelManager.disableQualityMonitoring();
        }
        return disableStatus;
    }

    public static SVMWifiInfo

    getWifiInfo() {
        
        SVMWifiInfo wifiInfo;
        if (!isRunning || networkManager == null) {
            Log.i(TAG, "StadiumVision Mobile SDK is not running; cannot get wifi info");
            wifiInfo = new SVMWifiInfo();
        }
        else {
            // fetch the wifi information from the network manager
            wifiInfo = networkManager.wifiInfo;
        }
        return wifiInfo;
    }

    public static SVMLocation getCurrentLocation() {
        
        SVMLocation currentLocation;
        
        if (!isRunning || locationManager == null) {
            Log.i(TAG, "StadiumVision Mobile SDK is not running; cannot get location info");
            currentLocation = new SVMLocation();
        }
        else {
            // fetch the current location information
            currentLocation = locationManager.currentLocation;
        }
        return currentLocation;
    }

    public static SVMBatteryInfo getBatteryInfo() {
            
        SVMBatteryInfo batteryInfo;
        if (!isRunning || deviceManager == null) {
            Log.i(TAG, "StadiumVision Mobile SDK is not running; cannot get battery info");
            batteryInfo = new SVMBatteryInfo();
        }
        else {
            batteryInfo = deviceManager.batteryInfo;
        }
        return batteryInfo;
    }
    
    public static SVMStatsManagerStats

    getStatsManagerStats() {
        
        // The null start value is always replaced; callers get an empty object when the SDK is
        // stopped.
        SVMStatsManagerStats statsManagerStats = null;
        if (!isRunning || statsManager == null) {
            Log.i(TAG, "StadiumVision Mobile SDK is not running; cannot get stats manager info");
            statsManagerStats = new SVMStatsManagerStats();
        }
        else {
            statsManagerStats = statsManager.statsManagerStats;
        }
        return statsManagerStats;
    }

	// ---------------------------------------------------------------------------
    // Accessors for the framework managers
    // ---------------------------------------------------------------------------
	
	public static SVMAudioManager getAudioManager() {
		return audioManager;
	}
	
	public static SVMChannelManager getChannelManager() {
		return channelManager;
	}

	public static SVMInventoryManager getInventoryManager() {
		return inventoryManager;
	}
	
	// Displays a short toast message
	public static void displayMessage(String message) {
		
		// Without a context, the message is only logged.
		if (context == null) {
			Log.d(TAG, "No context given to StadiumVisionMobile: cannot display message");
		}
		else {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	// ------------------------------------------------------------------------------
	// ------ PRIVATE CLASSES ------------------------------------------------------
	// ------------------------------------------------------------------------------
	
    // Timer Task to handle shutting down the SDK after the inactivity timeout
    static class InactivityTimerTask extends TimerTask {
	    /**
	     * This runs on the Timer thread, so shutdown happens off the main thread.
	     */
	    @Override
	    public void run() {
	    	Log.d(TAG, "********* SVM INACTIVITY TIMEOUT EXPIRED *********");
	    	// Cancelling the timer from inside its own task lets this run finish and then ends the
	    	// Timer's thread.
	    	inactivityTimeoutTimer.cancel(); // shutdown timer
	    	// If the SDK was already shut down, this only returns an error status.
	    	shutdown();
	    }	    	
	}
}
