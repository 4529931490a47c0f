package com.cisco.svm.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.cisco.svm.app.SVMStatus;
import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.channel.SVMChannel;
import com.cisco.svm.channel.SVMChannelManager;
import com.cisco.svm.media.NativePlayer;
import com.telvinex.vome.vomeplayer;

//------------------------------------------------------------------------------------------------------------
// This class is used to manage the channel's audio stream(s).
//------------------------------------------------------------------------------------------------------------
public class SVMAudioManager {
	public static final String TAG = "AudioChannelManager";
	
	private Context context;
	
	private SVMChannel currentChannel = null;	// current streaming channel (if null, then not streaming)
	
	private vomeplayer voDecoder = null;
	private NativePlayer nativePlayer;
	private SVMChannelManager channelManager;


	PowerManager.WakeLock wakeLock = null;
	
	public boolean isBackgroundAudioEnabled = false;
	
	//------------------------------------------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------------------------------------------
	public SVMAudioManager(Context context) {
		this.context = context;
		
		nativePlayer = NativePlayer.getInstance();
		channelManager = StadiumVisionMobile.getChannelManager();
			
		Log.d(TAG, "create wakelock");
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SVM Audio");
		
		Log.i(TAG, "***SVMAudioManager - START***");
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Destroys the audio manager
	//------------------------------------------------------------------------------------------------------------
	public void destroy() {
		Log.i(TAG, "destroy audio manager");
		
		if (isAudioActive()) stopAudioChannel();  // stop the audio if currently active
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Start the audio channel 
	//------------------------------------------------------------------------------------------------------------
	public SVMStatus startAudioChannel(SVMChannel channel) {
		SVMStatus status;
		
		if (isAudioActive()) stopAudioChannel();  // stop the audio if currently active

		Log.i(TAG, "Start Audio Channel = '" + channel.name);	
		if (isBackgroundAudioEnabled() && null != wakeLock) {
			wakeLock.acquire();
			Log.d(TAG, "acquire wakelock");
		}
		
		Log.v(TAG, "initializing video decoder");
		if (null == voDecoder) {
			Log.d(TAG, "create voDecoder");
			voDecoder = new vomeplayer();
			voDecoder.setAudioStreamType(AudioManager.STREAM_MUSIC);
			voDecoder.setVolume(100, 100);
			Log.v(TAG, "created voDecoder");
			
			voDecoder.setCiscoBufCb(nativePlayer.ciscoSetCallbacksFuncAddr);
			try {
				voDecoder.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d(TAG, "start voDecoder");
			voDecoder.start();
		}

		Log.v(TAG, "opening channel: " + channel.bodyText);
		nativePlayer.open(channel.bodyText, channel.bandwidthKbps);
		nativePlayer.play();
		
		currentChannel = channel;  	// set the active audio stream
		
		// Set our channel state to "playing"
		notifyStateChanged("PLAYING");
		
		status = new SVMStatus();
		
		return status;
	}	
	
	//------------------------------------------------------------------------------------------------------------
	// Start the audio channel by name
	//------------------------------------------------------------------------------------------------------------
	public SVMStatus startAudioChannel(String audioChannelName) {
		SVMStatus status;
		Log.i(TAG, "Start Audio Channel by name = '" + audioChannelName + "'");

		SVMChannel channel = channelManager.findAudioChannel(audioChannelName);  // search the audio channel lists for this channel name
		
		// If the channel is valid, start it
		if (channel == null) {
			Log.e(TAG, "Can not find audio channel = '" + audioChannelName);
			status = new SVMStatus("Null channel");
		} else status = startAudioChannel(channel);

		return status;
	}	

	//------------------------------------------------------------------------------------------------------------
	// Stop the audio stream
	//------------------------------------------------------------------------------------------------------------
	public SVMStatus stopAudioChannel()	{
		SVMStatus status;
		
    	if (currentChannel == null) {           
    		Log.i(TAG, "Stop Audio Channel when not active");
    		status = new SVMStatus("Stop Audio Channel when not active");
    	}
    	else {
    		Log.i(TAG, "Stop Audio Channel = '" + currentChannel.name);
    		
    		// Stop the audio player
    		nativePlayer.close();
			if (null == voDecoder) {
				status = new SVMStatus("Null voDecoder");
			} else {
				Log.d(TAG, "stop voDecoder");
				voDecoder.stop();
				Log.d(TAG, "release voDecoder");
				voDecoder.release();
				Log.d(TAG, "close voDecoder");
				voDecoder.close();
				voDecoder = null;
				if (isBackgroundAudioEnabled() && wakeLock.isHeld()) {
					Log.i(TAG, "release wakelock");
					wakeLock.release();
				}
    		
				// set the channel state to "stopped" while the channel is still the active one
				notifyStateChanged("STOPPED");
    		
				currentChannel = null;	// turn off active channel
				status = new SVMStatus();
				Log.i(TAG, "Finished stopping Audio Channel");
			}
    	}
    	
		return status;
	}

	//------------------------------------------------------------------------------------------------------------
	// Enable background audio
	//------------------------------------------------------------------------------------------------------------
	public void enableBackgroundAudio() {
		Log.d(TAG, "Enable background audio");
		isBackgroundAudioEnabled = true;
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Disable background audio
	//------------------------------------------------------------------------------------------------------------
	public void disableBackgroundAudio() {
		Log.d(TAG, "Disable background audio");
		if (isBackgroundAudioEnabled() && isAudioActive() && wakeLock.isHeld()) {
			Log.i(TAG, "release wakelock");
			wakeLock.release();
		}
		isBackgroundAudioEnabled = false;
	}

	//------------------------------------------------------------------------------------------------------------
	// Returns true if background audio is enabled
	//------------------------------------------------------------------------------------------------------------
	public boolean isBackgroundAudioEnabled() {
		return isBackgroundAudioEnabled;
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Returns true if the SVM audio player is currently active
	//------------------------------------------------------------------------------------------------------------
	public boolean isAudioActive() {
		return (currentChannel != null);
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Returns true if the SVM audio player is currently active with the passed-in SVM Channel
	//------------------------------------------------------------------------------------------------------------
	public boolean isAudioActive(SVMChannel channel) {
		return (currentChannel != null && currentChannel.equals(channel));
	}

	//------------------------------------------------------------------------------------------------------------
	// Returns true if the SVM audio player is currently active with an audio channel with the given channel name
	//------------------------------------------------------------------------------------------------------------
	public boolean isAudioActive(String audioChannelName) {
		return (currentChannel != null && currentChannel.name.equals(audioChannelName));
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Get the currently active SVMChannel (if the player is not active, will return null)
	//------------------------------------------------------------------------------------------------------------
	public SVMChannel getActiveAudioChannel() {
		return currentChannel;
	}

	//------------------------------------------------------------------------------------------------------------
	// Notify application of a change in the audio media player (or on the stream channel)
	//------------------------------------------------------------------------------------------------------------
	private void notifyStateChanged(String state) {
		// Send the appropriate broadcast messages, if active channel is anything but null
		sendStatsLogEvent(state);			// log this event with the Stats component just prior to sending the broadcast
		sendChannelStateBroadcast(state);	// broadcast receivers to notify the channel state
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Send the stats log event broadcast
	//------------------------------------------------------------------------------------------------------------
	private void sendStatsLogEvent(String state) {
		if (null == context || null == currentChannel)
			return;
		
		Intent intent = new Intent("com.cisco.svm.STATS_LOG_EVENT");
		
		Bundle bundle = new Bundle();
		bundle.putString("category", "AUDIO");
		bundle.putString("type", state);
		bundle.putParcelable("channel", currentChannel);
		
		intent.putExtras(bundle);
		
		context.sendBroadcast(intent);
	}
		
	//------------------------------------------------------------------------------------------------------------
	// Send the channel state broadcast
	//------------------------------------------------------------------------------------------------------------
	private void sendChannelStateBroadcast(String state) {
		// Send a channel state intent if the active channel is not null
		if (context == null || currentChannel == null) return;	

		Intent intent = new Intent("com.cisco.svm.CHANNEL_STATE_CHANGED");
		intent.putExtra("channelName", currentChannel.name);
		intent.putExtra("channelState", state);
		
		context.sendBroadcast(intent);
	}
}
