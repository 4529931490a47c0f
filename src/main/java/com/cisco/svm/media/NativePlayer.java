package com.cisco.svm.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;

/**
 * The Java wrapper for the StadiumVision C SDK implemented in native C.
 * This class contains native methods to call out to the SDK and should be loaded,
 * initialized, and destroyed by the StadiumVisionMobile application object.
 */
public class NativePlayer {

	/**
	 * Tag shared by every log line from this wrapper.
	 */
	public static final String TAG = "CISCO-NATIVE-PLAYER";
	
	/**
	 * Most wrapper methods return SVM_OK whatever the native call returned, so callers cannot
	 * detect native failures through them.
	 */
	public static final int SVM_OK = 0;
	public static final int SVM_ERROR = 1;
	
	// load the native SDK library
	static {
		// Runs when the class loads, before any instance exists, so the native methods below are
		// bound before the field initializers call them.
		System.loadLibrary("vojni_svmobile");		
	}
	
	
	/**
	 * Index values passed to native_get_stats_string; each must match the component order the
	 * native layer expects.
	 */
	private static final int STATS_INDEX_PLAYER = 0;
	private static final int STATS_INDEX_SVSR = 1;
	private static final int STATS_INDEX_DECODER = 2;
	private static final int STATS_INDEX_DATA_SERVICE = 3;
	private static final int STATS_INDEX_FILE_SERVICE = 4;
	
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static NativePlayer instance = null;
	
	private NativePlayer() {
	}
	
	/**
	 * Gets an instance of the NativePlayer class and creates one if it doesn't exist. 
	 */
	public static NativePlayer getInstance() {
		// The check and the assignment are not synchronized, so only one thread should make the
		// first call.
		if(instance == null) {
			instance = new NativePlayer();
		}
		return instance;
	}
	
	/**
	 * Stays -1 until createVideoPlayerInstance runs, and every player call passes this handle as
	 * it is.
	 */
	private int videoPlayerHandle = -1;	
	
	//Function address to send to the SDK to set callbacks to us
	public int ciscoSetCallbacksFuncAddr = native_video_player_get_callback_function_address();
	
	/**
	 * Makes native JNI calls out to initialize the SDK.
	 */
	public int init() {
		
		//Initialize the SDK
		native_init();
		
		return SVM_OK;
	}
	
	public String getSdkVersion() {
		return native_get_version();
	}
	
	
	//////////////////////////////////////////////////////////////////
	// VIDEO PLAYER SERVICE FUNCTIONS
	//////////////////////////////////////////////////////////////////
	
	public int createVideoPlayerInstance() {
		// The handle is kept here, so a second create replaces the one that open, play and the
		// others use.
		videoPlayerHandle = native_video_player_create(); 
		return videoPlayerHandle;
	}

	public String[] getLogComponentArray() {
		return native_get_component_list();
	}
	
	public String[] getLogLevelArray() {
		return native_get_log_level_list();
	}
	
	public void setLogLevel(int logLevel) {
		native_set_log_level(logLevel);
	}
	
	public void setComponentLogLevel(int logComponent, int logLevel) {
		native_set_component_log_level(logComponent, logLevel);
	}
	
	/**
	 * Initializes a session for playing a video.
	 */
	public int open(String channelInetSocketAddr, int initialVideoQuality) {
		native_video_player_open(videoPlayerHandle, channelInetSocketAddr, initialVideoQuality);
		return SVM_OK;
	}
	
	/**
	 * Sends the command down to the Video Player to start playing the allocated video.
	 */
	public int play() {
		native_video_player_play(videoPlayerHandle);
		return SVM_OK;
	}
	
	/**
	 * Sends the command down to the Video Player to pause the playing video.
	 */
	public int pause() {
		native_video_player_pause(videoPlayerHandle);
		return SVM_OK;
	}
	
	/**
	 * Sends command to the Video Player to stop playing the video.
	 */
	public int stop() {
		native_video_player_stop(videoPlayerHandle);
		return SVM_OK;
	}
	
	/**
	 * Seeks to the given position within the streaming video from the current position.
	 * 
	 * @param timeMs The amount of time to seek in the stream from the current position.
	 */
	public int seekRelative(int timeMs) {
		// Widening an int to a long cannot overflow; the native side takes a long position.
		long position = (long)timeMs;
		native_video_player_seek_relative(videoPlayerHandle, position);
		return SVM_OK;
	}
	
	/**
	 * Seeks to the given position within the streaming video.
	 * 
	 * @param timeMs The position in the stream to seek to.
	 */
	public int seekAbsolute(int timeMs) {
		long position = (long)timeMs;
		native_video_player_seek_absolute(videoPlayerHandle, position);
		return SVM_OK;
	}
	
	/**
	 * Gets the formatted string of the token name and value pair values that describe the statistics
	 * of the requested component.
	 */
	public String getStatsString(StadiumVisionMobile.StatsComponent statsComponent) {
		// Stays empty when the component has no case below, so callers get "" rather than null for
		// that path.
		String statsStr = "";
		
		switch(statsComponent) {
			case PLAYER:
				statsStr = native_get_stats_string(STATS_INDEX_PLAYER);
				break;
			case SVSR:
				statsStr = native_get_stats_string(STATS_INDEX_SVSR);
				break;
			case DECODER:
				statsStr = native_get_stats_string(STATS_INDEX_DECODER);
				break;
			case DATA_SERVICE:
				statsStr = native_get_stats_string(STATS_INDEX_DATA_SERVICE);
				break;
			case FILE_SERVICE:
				statsStr = native_get_stats_string(STATS_INDEX_FILE_SERVICE);
				break;		
			default:
				Log.e(TAG, "invalid stats component given");
		}
		return statsStr;
	}
	
	/**
	 * Sends the command down to the player to cleanup the current video that was being played.
	 */
	
	public int close() {
		native_video_player_close(videoPlayerHandle);
		return SVM_OK;
	}
	
	/**
	 * Destroys the video player.
	 */
	public int destroy() {
		native_video_player_destroy(videoPlayerHandle);
		return SVM_OK;
	}
	
	//////////////////////////////////////////////////////////////////
	// DATA SERVICE FUNCTIONS
	//////////////////////////////////////////////////////////////////
	
	// Native API
	private native int native_data_service_create();
	/**
	 * Each native_* method must match a function name in the native library, or the first call
	 * throws UnsatisfiedLinkError.
	 */
	private native int native_data_service_open(int dataServiceHandle, String channelBodyText);
	private native int native_data_service_close(int dataServiceHandle, String channelBodyText);
	private native String native_data_service_get_stats_string(String key, int val);
	private native int native_data_service_destroy(int dataServiceHandle);
	
	/**
	 * Sends command to create the data service and returns an integer representing the handle of the data service instance;
	 */
	public int dataServiceCreate() {
		Log.d(TAG, "creating data service instance");
		int dataServiceHandle = native_data_service_create();
		Log.d(TAG, "returning data service handle = " + dataServiceHandle);
		return dataServiceHandle;
	}
	
	/**
	 * Returns the native status unchanged, unlike the video player methods.
	 */
	public int dataChannelOpen(int dataServiceHandle, String channelBodyText) {
		Log.d(TAG, "opening data channel: handle = " + dataServiceHandle + ", channelText = " + channelBodyText);
		int statusResponse = native_data_service_open(dataServiceHandle, channelBodyText);
		Log.d(TAG, "returning status response = " + statusResponse);		
		return statusResponse;
	}
	
	public int dataChannelClose(int dataServiceHandle, String channelBodyText) {
		Log.d(TAG, "closing data channel: handle = " + dataServiceHandle + ", channelText = " + channelBodyText);
		int statusResponse = native_data_service_close(dataServiceHandle, channelBodyText);
		Log.d(TAG, "returning status response = " + statusResponse);		
		return statusResponse;
	}
	
	public int dataServiceDestroy(int dataServiceHandle) {
		Log.d(TAG, "destroying data service: handle = " + dataServiceHandle);
		int statusResponse = native_data_service_destroy(dataServiceHandle);
		Log.d(TAG, "returning status response = " + statusResponse);		
		return statusResponse;
	}
	
	/**
	 * Static because dataCallback is a static method invoked from native code; it holds the last
	 * handler registered.
	 */
	static Handler dataCallbackHandler;
	
	/**
	 * Attaches the handler that receives messages from the JNI data callback method.
	 */
	public void registerDataCallback(Handler ciscoCallbackHandler) {
		// Register before opening a data channel, or callbacks will target whatever handler is set
		// at that time.
		NativePlayer.dataCallbackHandler = ciscoCallbackHandler;
	}
	
	/**
	 * The JNI callback method.  Called from the native layer and uses the message handler in order to send messages
	 * to registered listeners that make use of the handler.
	 */
	public static void dataCallback(String channelName, byte [] data) {
		
	  // Receivers read the keys "channelName" and "dataBytes".
	  Bundle bundle = new Bundle();
	  bundle.putString("channelName", channelName);
      bundle.putByteArray("dataBytes", data);
        
      // Message.obtain reuses a pooled message rather than allocating a new one on every callback.
      Message message = Message.obtain();
      message.setData(bundle);
      // The target must be set before sendToTarget, which posts to the target handler's thread
      // rather than the native caller's thread.
      message.setTarget(dataCallbackHandler);
      message.sendToTarget();
	}
	
	//////////////////////////////////////////////////////////////////
	// FILE SERVICE FUNCTIONS
	//////////////////////////////////////////////////////////////////
	
	// Native API
	private native int native_file_service_create();
	private native int native_file_service_open(int fileServiceHandle, String channelBodyText);
	private native int native_file_service_set_rxfile_path(int fileServiceHandle, String rxFilePath);
	private native String native_file_service_get_fdt_filename(int fileServiceHandle, String tag);
	private native String native_file_service_get_local_filename(int fileServiceHandle, String channelBodyText, String uri);
	private native int native_file_service_close(int fileServiceHandle, String channelBodyText);
	private native String native_file_service_get_stats_string(String key, int val);
	private native int native_file_service_destroy(int fileServiceHandle);
	
	/**
	 * Sends command to create the file service and returns an integer representing the handle of the file service instance;
	 */
	public int fileServiceCreate() {
		Log.d(TAG, "creating file service instance");
		int fileServiceHandle = native_file_service_create();
		Log.d(TAG, "returning file service handle = " + fileServiceHandle);
		return fileServiceHandle;
	}
	
	public int fileChannelOpen(int fileServiceHandle, String channelBodyText) {
		Log.d(TAG, "opening file channel: handle = " + fileServiceHandle + ", channelText = " + channelBodyText);
		int statusResponse = native_file_service_open(fileServiceHandle, channelBodyText);
		Log.d(TAG, "returning status response = " + statusResponse);		
		return statusResponse;
	}
	
	public int fileChannelSet_rxfile_path(int fileServiceHandle, String rxfilePath) {
		Log.d(TAG, "set rxfile path channel: handle = " + fileServiceHandle + ", path = " + rxfilePath);
		int statusResponse = native_file_service_set_rxfile_path(fileServiceHandle, rxfilePath);
		Log.d(TAG, "returning status response = " + statusResponse);		
		return statusResponse;
	}
	
	/**
	 * Passes the tag through to the native lookup and returns its result as given.
	 */
	public String getFileDistributionTable(int fileServiceHandle, String tag) {
		Log.d(TAG, "get local filename for channel");
		String fdt = native_file_service_get_fdt_filename(fileServiceHandle, tag);
		Log.d(TAG, "returning result = " + fdt);
		return fdt;
	}
	
	
	public String fileChannelGetLocalFilename(int fileServiceHandle, String channelBodyText, String uri) {
		Log.d(TAG, "get local filename for channel: " + channelBodyText + ", path = " + uri);
		String channelLocalFilename = native_file_service_get_local_filename(fileServiceHandle, channelBodyText, uri);
		Log.d(TAG, "returning result = " + channelLocalFilename);
		return channelLocalFilename;
	}
	
	public int fileChannelClose(int fileServiceHandle, String channelBodyText) {
		Log.d(TAG, "closing file channel: handle = " + fileServiceHandle + ", channelText = " + channelBodyText);
		int statusResponse = native_file_service_close(fileServiceHandle, channelBodyText);
		Log.d(TAG, "returning status response = " + statusResponse);		
		return statusResponse;
	}
	
	public int fileServiceDestroy(int fileServiceHandle) {
		Log.d(TAG, "destroying file service: handle = " + fileServiceHandle);
		int statusResponse = native_file_service_destroy(fileServiceHandle);
		Log.d(TAG, "returning status response = " + statusResponse);		
		return statusResponse;
	}
	
	
	/**
	 * Holds the last handler passed to registerFileCallback; fileCallback reads it on every call.
	 */
	static Handler fileCallbackHandler;	

	/**
	 * Attaches the handler that receives messages from the JNI file callback method.
	 */
	public void registerFileCallback(Handler ciscoCallbackHandler) {
		NativePlayer.fileCallbackHandler = ciscoCallbackHandler;
	}
	
	/**
	 * The JNI callback method.  Called from the native layer and uses the message handler in order to send messages
	 * to registered listeners that make use of the handler.
	 */
	public static void fileCallback(String channelName, String channelLocalFile) {
		
	  // Receivers read the keys "channelName" and "fileName".
	  Bundle bundle = new Bundle();
	  bundle.putString("channelName", channelName);
      bundle.putString("fileName", channelLocalFile);
        
      Message message = Message.obtain();
      message.setData(bundle);
      message.setTarget(fileCallbackHandler);
      message.sendToTarget();
	}
	
	//////////////////////////////////////////////////////////////////
	// QUALITY MONITOR FUNCTIONS
	//////////////////////////////////////////////////////////////////
	// Native API
	private native int native_quality_monitor_create();
	private native int native_quality_monitor_open(int qualityMonitorHandle, String device, int rateVal);
	private native int native_quality_monitor_close(int qualityMonitorHandle, String device);
	private native int native_quality_monitor_destroy(int qualityMonitorHandle);
	
	/**
	 * Sends command to create the quality monitor and returns an integer representing the handle of the quality monitor instance;
	 */
	public int qualityMonitorCreate() {
		Log.d(TAG, "creating quality monitor instance");
		int qualityMonitorHandle = native_quality_monitor_create();
		Log.d(TAG, "returning quality monitor handle = " + qualityMonitorHandle);
		return qualityMonitorHandle;
	}
	
	/**
	 * rateVal is passed to the native layer unchanged.
	 */
	public int qualityMonitorOpen(int qualityMonitorHandle, String device, int rateVal) {
		Log.d(TAG, "opening quality monitor channel: handle = " + qualityMonitorHandle + ", channelText = " + device);
		int statusResponse = native_quality_monitor_open(qualityMonitorHandle, device, rateVal);
		Log.d(TAG, "returning status response = " + statusResponse);		
		return statusResponse;
	}
	
	public int qualityMonitorClose(int qualityMonitorHandle, String device) {
		Log.d(TAG, "closing quality monitor channel: handle = " + qualityMonitorHandle + ", channelText = " + device);
		int statusResponse = native_quality_monitor_close(qualityMonitorHandle, device);
		Log.d(TAG, "returning status response = " + statusResponse);		
		return statusResponse;
	}
	
	public int qualityMonitorDestroy(int qualityMonitorHandle) {
		Log.d(TAG, "destroying quality monitor: handle = " + qualityMonitorHandle);
		int statusResponse = native_quality_monitor_destroy(qualityMonitorHandle);
		Log.d(TAG, "returning status response = " + statusResponse);		
		return statusResponse;
	}

	/**
	 * Holds the last handler passed to registerQualityCallback.
	 */
	static Handler qualityCallbackHandler;	

	/**
	 * Attaches the handler that receives messages from the JNI quality callback method.
	 */
	public void registerQualityCallback(Handler ciscoQualityCallbackHandler) {
		NativePlayer.qualityCallbackHandler = ciscoQualityCallbackHandler;
	}
	
	/**
	 * The JNI callback method.  Called from the native layer and uses the message handler in order to send messages
	 * to registered listeners that make use of the handler.
	 */
	public static void qualityCallback(String channelName, int qualityStatus) {
		
	  // Logged at info level, so every quality callback shows up in a default log.
	  Log.i(TAG, "RECEIVED QUALITY CALLBACK FROM JNI! channelName = " + channelName + ", qualityStatus = " + qualityStatus);
	  // Receivers read the keys "channelName" and "qualityStatus".
	  Bundle bundle = new Bundle();
	  bundle.putString("channelName", channelName);
      bundle.putInt("qualityStatus", qualityStatus);
        
      Message message = Message.obtain();
      message.setData(bundle);
      message.setTarget(qualityCallbackHandler);
      message.sendToTarget();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// Native SDK calls (to JNI) native_*, These calls must be matched/aligned by
	// corresponding function names in native c/c++ code
	/////////////////////////////////////////////////////////////////////////////////////////
	private native String   native_get_version();
	private native void     native_init();
	private native int      native_video_player_create();
	/**
	 * Called from a field initializer, so it runs each time a NativePlayer is constructed.
	 */
	private native int      native_video_player_get_callback_function_address();
	private native int      native_video_player_open(int playerHandle, String channel, int initialVideoQuality);
	private native int      native_video_player_play(int playerHandle);
	private native int      native_video_player_pause(int playerHandle);
	private native int      native_video_player_stop(int playerHandle);
	/**
	 * Relative offset in milliseconds, passed from seekRelative.
	 */
	private native int      native_video_player_seek_relative(int playerHandle, long lrms);
	private native int      native_video_player_seek_absolute(int playerHandle, long lms);
	private native int      native_video_player_close(int playerHandle);
	private native int      native_video_player_destroy(int playerHandle);
	private native String   native_get_stats_string(int type);
	private native int[] 	native_get_stats_array(int type);
	private native int      native_set_log_level(int time);
	private native int      native_set_component_log_level(int componentNum, int level);
	private native String[]   native_get_component_list();
	private native String[]   native_get_log_level_list();
	private native String   native_get_ip_address();
	private native int		native_get_option(String option);
	private native int		native_set_option(String option, int val);
	
}
