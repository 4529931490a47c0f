/*
 * Listens for two app-local broadcasts. Each stats event becomes a Jackson ObjectNode with a
 * server-adjusted timestamp and is appended to an in-memory list. PLAYER or AUDIO events of type
 * PLAYING or CLOSED start or end a video or audio session, each with its own channel, start time
 * and random UUID. A second broadcast updates the server timestamp offset that later events are
 * stamped with. Callers read the list, per-channel snapshots and player stats strings, and clear
 * the list with resetEventList; the remaining getters pass through to StadiumVisionMobile.
 */
package com.cisco.svm.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.app.StadiumVisionMobile.StatsComponent;
import com.cisco.svm.app.StadiumVisionMobileHelper;
import com.cisco.svm.channel.SVMChannel;
import com.cisco.svm.channel.SVMChannelManager;
import com.cisco.svm.device.SVMBatteryInfo;
import com.cisco.svm.location.SVMLocation;
import com.cisco.svm.net.SVMWifiInfo;
import com.cisco.svm.time.SVMTimeUtils;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.json.JSONObject;

/**
 * 
 * The SVMStatsDataSource implements the ISVMStatsDataSource interface.  It collects stats events
 * broadcast by the SDK, tracks the video and audio channel playback sessions and the server
 * timestamp offset, and captures the native player stats strings while video or audio is playing.
 * 
 *
 */
public class SVMStatsDataSource implements ISVMStatsDataSource {

	/**
	 * Offset in milliseconds taken from the timestamp broadcast; it stays 0 until the first one
	 * arrives, so earlier events are stamped with offset 0.
	 */
	private long serverTimestampOffset;
	
	private BroadcastReceiver timestampReceiver;
	private BroadcastReceiver statsEventReceiver;

	private SVMStatsVideoPlayerInfo videoPlayerInfo;

	/**
	 * Grows with every stats event until resetEventList is called; getEventList hands out this
	 * same list, not a copy.
	 */
	private ArrayList<ObjectNode> eventList;
	private ObjectMapper mapper;

	private SVMChannel videoChannel;
	private String videoState;
	private long videoStartTimeMs;
	/**
	 * Set true on a PLAYER PLAYING event and false on PLAYER CLOSED; together with audioPlaying it
	 * decides whether getVideoPlayerInfo queries native stats.
	 */
	boolean videoPlaying;
	private String videoSessionUUID;

	private SVMChannel audioChannel;
	private String audioState;
	private long audioStartTimeMs;
	boolean audioPlaying;
	private String audioSessionUUID;

	/**
	 * Receivers are registered here, so events broadcast before an instance exists are not
	 * recorded.
	 */
	public SVMStatsDataSource(Context appContext) {
		videoPlayerInfo = new SVMStatsVideoPlayerInfo();
		videoPlaying = false;
		serverTimestampOffset = 0;
		eventList = new ArrayList<ObjectNode>();
		mapper = new ObjectMapper();
		registerReceivers(appContext);
	}

	public ArrayList<ObjectNode> getEventList() {
		return eventList;
	}
	
	public void resetEventList() {
		eventList.clear();
	}
	
	/**
	 * Builds a new snapshot on each call; after CLOSED the channel is null, the UUID empty and the
	 * uptime 0, while before any event the state and UUID are still null.
	 */
	public SVMStatsChannelInfo getVideoChannelInfo() {
		SVMStatsChannelInfo channelInfo = new SVMStatsChannelInfo();
		channelInfo.channel = videoChannel;
		channelInfo.state = videoState;
		channelInfo.sessionUUID = videoSessionUUID;
		channelInfo.sessionUptimeSecs = getVideoUptimeSecs();	
		return channelInfo;
	}
	
	public SVMStatsChannelInfo getAudioChannelInfo() {
		SVMStatsChannelInfo channelInfo = new SVMStatsChannelInfo();
		channelInfo.channel = audioChannel;
		channelInfo.state = audioState;
		channelInfo.sessionUUID = audioSessionUUID;
		channelInfo.sessionUptimeSecs = getAudioUptimeSecs();	
		return channelInfo;
	}
	
	public String getAppSessionUUID() {
		return StadiumVisionMobile.appSessionUUID;
	}
	
	public String getSdkVersion() {
		return StadiumVisionMobile.sdkVersion;
	}
	
	public JSONObject getLicenseConfig() {
		return StadiumVisionMobile.getConfig();
	}
	
	public String getDeviceUUID() {
		return StadiumVisionMobile.deviceUUID;
	}
	
	public SVMWifiInfo getWifiInfo() {
		return StadiumVisionMobile.getWifiInfo();
	}
	
	public SVMBatteryInfo getBatteryInfo() {
		return StadiumVisionMobile.getBatteryInfo();
	}
	
	public SVMLocation getCurrentLocation() {
		return StadiumVisionMobile.getCurrentLocation();
	}
	
	public SVMStatsManagerStats getStatsManagerStats() {
		return StadiumVisionMobile.getStatsManagerStats();
	}
	
	public SVMChannelManager getChannelManager() {
		return StadiumVisionMobile.getChannelManager();
	}
	
	public long getServerTimestampOffset() {
		return serverTimestampOffset;
	}
	
	/**
	 * Reuses one SVMStatsVideoPlayerInfo instance and overwrites its three strings on each call:
	 * from the helper if video or audio is playing, otherwise empty strings.
	 */
	public SVMStatsVideoPlayerInfo getVideoPlayerInfo() {
		if(videoPlaying || audioPlaying) {
			videoPlayerInfo.playerStats = StadiumVisionMobileHelper.getStatsString(StatsComponent.PLAYER);
			videoPlayerInfo.svsrStats = StadiumVisionMobileHelper.getStatsString(StatsComponent.SVSR);
			videoPlayerInfo.decoderStats = StadiumVisionMobileHelper.getStatsString(StatsComponent.DECODER);
		}
		else {
			videoPlayerInfo.playerStats = "";
			videoPlayerInfo.svsrStats = "";
			videoPlayerInfo.decoderStats = "";
		}
		return videoPlayerInfo;
	}

	private void registerReceivers(Context appContext) {
		
		statsEventReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				
				//grab the stats event and add it to the internal list
				recordEvent(bundle);
				
				// recordEvent has already stored the event, so every category, including ones not
				// handled below, ends up in the list. getString returns null for a missing key, so
				// an event without category, or a PLAYER or AUDIO event without type, throws a
				// NullPointerException here.
				String category = bundle.getString("category");
				if(category.equals("PLAYER")) {
					String type = bundle.getString("type");
					if(type.equals("PLAYING")) {
						videoChannel = bundle.getParcelable("channel");
						videoState = type;
						// Wall-clock start time used by getVideoUptimeSecs, where 0 means no
						// session.
						videoStartTimeMs = System.currentTimeMillis();
						// A fresh UUID on each PLAYING event, so a second PLAYING without a CLOSED
						// starts a new session and restarts the uptime.
						videoSessionUUID = UUID.randomUUID().toString();
						videoPlaying = true;
					}
					else if(type.equals("CLOSED")) {
						videoChannel = null;
						videoState = type;
						videoStartTimeMs = 0;
						videoSessionUUID = "";
						videoPlaying = false;
					}
				}
				else if(category.equals("AUDIO")){
					String type = bundle.getString("type");
					if(type.equals("PLAYING")) {
						audioChannel = bundle.getParcelable("channel");
						audioState = type;
						audioStartTimeMs = System.currentTimeMillis();
						audioSessionUUID = UUID.randomUUID().toString();
						audioPlaying = true;
					}
					else if(type.equals("CLOSED")) {
						audioChannel = null;
						audioState = type;
						audioStartTimeMs = 0;
						audioSessionUUID = "";
						audioPlaying = false;
					}
				}

			}
		};
		IntentFilter statsEventFilter = new IntentFilter();
		statsEventFilter.addAction("com.cisco.svm.STATS_LOG_EVENT");
		// From Android 13 (API 33) the receiver is registered as not exported; on older versions
		// only senders holding the package name plus the SVM permission suffix reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(statsEventReceiver, statsEventFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(statsEventReceiver, statsEventFilter, appContext.getPackageName() + StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX, null);
		}

		timestampReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				// getLong returns 0 when the key is absent, which resets the offset.
				serverTimestampOffset = bundle.getLong("timestampOffsetMs");
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cisco.svm.UPDATED_SERVER_TIMESTAMP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(timestampReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(timestampReceiver, filter, appContext.getPackageName() + StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX, null);
		}

	}

	private void addEvent(ObjectNode eventNode) {
		if(eventList != null) {
			eventList.add(eventNode);
		}
	}
	
	/**
	 * Every non-null extra is stored as its toString() value, so numbers and parcelables such as
	 * the channel become strings, and null-valued keys are dropped. The nested timestamp object is
	 * put last and replaces any extra that is also named timestamp.
	 */
	private void recordEvent(Bundle bundle) {
		Set<String> keySet = bundle.keySet();
		ObjectNode objNode = mapper.createObjectNode();
		Object obj;
		for(String key : keySet) {
			obj = bundle.get(key);
			if(obj != null) {
				objNode.put(key, obj.toString());
			}
		}
		ObjectNode timestampObjNode = objNode.putObject("timestamp");
		SVMTimeUtils.buildJsonTimestampObjWithOffset(timestampObjNode, serverTimestampOffset);
		
		addEvent(objNode);
	}
	
	/**
	 * Whole seconds since PLAYING, truncated: a start 12,900 ms ago gives 12. It returns 0 when no
	 * session is open.
	 */
	private int getVideoUptimeSecs() {
		if(videoStartTimeMs != 0) {
			return (int)((System.currentTimeMillis() - videoStartTimeMs)/1000);
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Mirrors the video uptime, using the audio start time.
	 */
	private int getAudioUptimeSecs() {
		if(audioStartTimeMs != 0) {
			return (int)((System.currentTimeMillis() - audioStartTimeMs)/1000);
		}
		else {
			return 0;
		}
	}
	
}
