/*
 * Decides whether the service is reported up or down, combining Wi-Fi broadcasts, channel list
 * broadcasts, playback state and quality callbacks from a native player library. start and enable
 * create the native quality monitor, a Handler for its callbacks and three broadcast receivers.
 * stop and disable close every monitored channel, destroy the native monitor and unregister the
 * receivers. While nothing is playing and Wi-Fi is up, at most one channel at a time is handed to
 * the native monitor: a ready probe channel if there is one, otherwise a ready video channel. Each
 * input ends in refreshServiceState, which broadcasts only when the state actually flips between
 * up and down.
 */
package com.cisco.svm.quality;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.channel.SVMChannel;
import com.cisco.svm.channel.SVMChannelList;
import com.cisco.svm.channel.SVMChannelListener;
import com.cisco.svm.channel.SVMChannelUtils;
import com.cisco.svm.media.NativePlayer;

import java.util.HashMap;

public class SVMQualityMonitorManager {
	
	public static final int SVM_SERVICE_DOWN_DEBOUNCE_TIME_SECS = 3;
	public static final int SVM_SERVICE_DOWN_DEBOUNCE_TIME_MS = 1000;

	public static final String TAG = "QUALITY-MON";

	/**
	 * Status codes received in quality callbacks. Only GOOD and DOWN are tested in the shown
	 * logic, so a BAD status neither raises nor clears the down state.
	 */
	public static final int SVM_QUALITY_MON_CHANNEL_STATUS_GOOD = 0;
	public static final int SVM_QUALITY_MON_CHANNEL_STATUS_BAD = 1;
	public static final int SVM_QUALITY_MON_CHANNEL_STATUS_DOWN = 2;
	public static final int SVM_QUALITY_MON_DELAYED_START_MS = 4000;

	public static final int SVM_QUALITY_WIFI_DOWN = 0;
	public static final int SVM_QUALITY_WIFI_UP = 1;

	private Context context;

	/**
	 * Static, so the player instance and the monitor handle below are shared by every instance of
	 * this class.
	 */
	private static NativePlayer nativeAPI = null;

	private BroadcastReceiver channelReceiver;
	private BroadcastReceiver wifiStatusReceiver;
	private BroadcastReceiver channelStateReceiver;

	private StadiumVisionMobile.SVMServiceState serviceState;
	/**
	 * started records the caller's request to run, enabled is a switch that can veto it, and
	 * isRunning says the native monitor and receivers actually exist. disable keeps started, so a
	 * later enable can restart monitoring.
	 */
	private boolean started;
	private boolean enabled;

	private boolean isRunning;
	/**
	 * True between a PLAYING and a CLOSED channel state broadcast. While it is set, no channel is
	 * opened for monitoring.
	 */
	private boolean channelPlaying;

	private SVMChannelList videoChannelList;
	private SVMChannelList dataChannelList;
	private SVMChannelList probeChannelList;
	/**
	 * Channels currently opened on the native monitor. monitorFirstReadyChannel adds at most one
	 * entry per call.
	 */
	private SVMChannelList monitoredChannels;

	/**
	 * Most recent status from any channel. It is also passed as the starting status when a new
	 * channel is opened.
	 */
	private int lastChannelStatus;
	private int wifiUp;
	private static int monitorHandle;
	private Handler handler;

	public SVMQualityMonitorManager(Context deviceContext) {
		this.context = deviceContext;
		this.started = false;
		this.enabled = true;
		this.serviceState = StadiumVisionMobile.SVMServiceState.SVM_SERVICE_STATE_UP;

		videoChannelList = new SVMChannelList();
		dataChannelList = new SVMChannelList();
		probeChannelList = new SVMChannelList();
		monitoredChannels = new SVMChannelList();
		channelStatuses = new HashMap<String, Integer>();

		lastChannelStatus = SVM_QUALITY_MON_CHANNEL_STATUS_GOOD;

		// pessimism
		wifiUp = SVM_QUALITY_WIFI_DOWN;
	}

	private void startQualityMonitor() {

		// Repeated starts are ignored while running, so the handler, native monitor and receivers
		// are created once per run.
		if (enabled && !isRunning) {
			
			isRunning = true;
			channelPlaying = false;

			// pessimism
			serviceState = StadiumVisionMobile.SVMServiceState.SVM_SERVICE_STATE_DOWN;
			setServiceStateUp();

			nativeAPI = NativePlayer.getInstance();

			// register for quality monitoring callbacks
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					handleQualityCallback(msg);
				}
			};
			nativeAPI.registerQualityCallback(handler);

			// create the quality monitor component in the library
			monitorHandle = nativeAPI.qualityMonitorCreate();

			// register for WiFi, channel list and channel state broadcasts
			registerReceivers();
		}

		// re-initial wifiUp status
		wifiUp = StadiumVisionMobile.getWifiInfo().isWifiUp() ? SVM_QUALITY_WIFI_UP : SVM_QUALITY_WIFI_DOWN;
	}

	private void stopQualityMonitor() {

		if (isRunning) {
			isRunning = false;

			// Channels are closed before the handle is destroyed, because each close call uses
			// that handle.
			stopMonitoringChannels();

			nativeAPI.qualityMonitorDestroy(monitorHandle);

			unregisterReceivers();
		}
	}

	public void start() {
		this.started = true;
		startQualityMonitor();
	}

	public void stop() {
		this.started = false;
		stopQualityMonitor();
	}
	public void enable() {
		this.enabled = true;
		if (started && !isRunning) {
			start();
			// startQualityMonitor does not choose a channel, so one is picked here from the lists
			// kept from before the disable.
			monitorFirstEnabledChannel();
		}
	}

	public void disable() {
		this.enabled = false;
		if (isRunning) {
			stopQualityMonitor();
		}
	}

	private HashMap<String, Integer> channelStatuses;

	/**
	 * Records the status for the URI and as the overall last status, then re-evaluates the service
	 * state outside the lock. Example: a DOWN status (2) with Wi-Fi up gives down reasons 8, and
	 * the service goes down.
	 */
	public void updateChannelQualityStatus(String channelUri, int status) {

		Log.i(TAG, "updateChannelQualityStatus " + channelUri + " to " + Integer.toString(status));

		synchronized (this) {

			channelStatuses.put(channelUri, status);
			lastChannelStatus = status;
		}

		refreshServiceState();
	}

	public StadiumVisionMobile.SVMServiceState getServiceState() {
		return serviceState;
	}

	private void registerReceivers() {

		channelReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Bundle data = intent.getExtras();
				if (action.equals(SVMChannelListener.SVM_VIDEO_CHANNEL_LIST)) {
					// Every channel list broadcast carries its list under the same "channelList"
					// extra.
					SVMChannelList channelList = (SVMChannelList) data.get("channelList");
					onVideoChannelList(channelList);
				}
				if (action.equals(SVMChannelListener.SVM_DATA_CHANNEL_LIST)) {
					SVMChannelList channelList = (SVMChannelList) data.get("channelList");
					onDataChannelList(channelList);
				}
				if (action.equals(SVMChannelListener.SVM_PROBE_CHANNEL_LIST)) {
					SVMChannelList channelList = (SVMChannelList) data.get("channelList");
					onProbeChannelList(channelList);
				}
			}
		};

		IntentFilter channelFilter = new IntentFilter();
		channelFilter.addAction(SVMChannelListener.SVM_VIDEO_CHANNEL_LIST);
		channelFilter.addAction(SVMChannelListener.SVM_DATA_CHANNEL_LIST);
		channelFilter.addAction(SVMChannelListener.SVM_PROBE_CHANNEL_LIST);

		registerAppReceiver(channelReceiver, channelFilter);

		wifiStatusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.cisco.svm.action.PRIVATE_WIFI_NETWORK_UP")) {
					wifiUp = SVM_QUALITY_WIFI_UP;

					// Wi-Fi coming up may allow a channel to be opened. Wi-Fi going down closes
					// all of them, because monitorFirstEnabledChannel refuses to monitor without
					// Wi-Fi.
					monitorFirstEnabledChannel();

				} else if (action.equals("com.cisco.svm.action.PRIVATE_WIFI_NETWORK_DOWN")) {
					wifiUp = SVM_QUALITY_WIFI_DOWN;

					stopMonitoringChannels();
				}

				refreshServiceState();
			}
		};

		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction("com.cisco.svm.action.PRIVATE_WIFI_NETWORK_UP");
		wifiFilter.addAction("com.cisco.svm.action.PRIVATE_WIFI_NETWORK_DOWN");
		registerAppReceiver(wifiStatusReceiver, wifiFilter);

		// to manage when we're monitoring probe channels
		channelStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Bundle data = intent.getExtras();

				if (action.equals("com.cisco.svm.CHANNEL_STATE_CHANGED")) {
					onChannelStateChanged(data);
				}
			}
		};

		IntentFilter channelStateFilter = new IntentFilter();
		channelStateFilter.addAction("com.cisco.svm.CHANNEL_STATE_CHANGED");

		registerAppReceiver(channelStateReceiver, channelStateFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			// A non-exported receiver accepts broadcasts only from this app.
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// before API 33, only senders holding the app's signature permission reach them
			context.registerReceiver(receiver, filter, context.getPackageName() + StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX, null);
		}
	}

	private void unregisterReceivers() {
		// Each unregister has its own try, so a receiver that was never registered, which makes
		// unregisterReceiver throw IllegalArgumentException, does not stop the others from being
		// removed.
		try {
			context.unregisterReceiver(wifiStatusReceiver);
		} catch (Exception rx) {
			Log.d(TAG, "could not unregister wifiStatusReceiver; exception");
		}

		try {
			context.unregisterReceiver(channelReceiver);
		} catch (Exception rx) {
			Log.d(TAG, "could not unregister channelReceiver; exception");
		}

		try {
			context.unregisterReceiver(channelStateReceiver);
		} catch (Exception rx) {
			Log.d(TAG, "could not unregister channelStateReceiver; exception");
		}
	}

	private void handleQualityCallback(Message msg) {

		Bundle data = msg.getData();
		String callbackChannelUri = data.getString("channelName");
		// Bundle.getInt returns 0 for a missing key, which reads as GOOD.
		int receivedChannelStatus = data.getInt("qualityStatus");

		if (callbackChannelUri == null) {
			Log.d(TAG, "ERROR: could not process callback data; invalid channel name given");
			return;
		}

		updateChannelQualityStatus(callbackChannelUri, receivedChannelStatus);
	}

	private void onVideoChannelList(SVMChannelList channelList) {

		if (!isRunning) {
			Log.e(TAG, "Quality Monitor cannot process updated channel list; not running");
			return;
		}

		synchronized (this) {

			videoChannelList = channelList;

			// The video list changed, so monitored channels that are no longer listed are closed
			// and a replacement may be picked.
			pruneMonitoredChannels();
		}

		refreshServiceState();
	}

	//
	// bracket start or stop of a video playback - logic to stop and start monitor for probes
	//
	
	private void onChannelStateChanged(Bundle data) {

		// Only PLAYING and CLOSED are acted on; any other state leaves the monitor unchanged.
		String state = (String) data.get("channelState");
		String uri = (String) data.get("channelName");

		synchronized (this) {

			SVMChannel videoChannel = SVMChannelUtils.findChannelByNameInList(uri, videoChannelList);
			boolean inMonitorList = SVMChannelUtils.isChannelNameInList(uri, monitoredChannels);

			if (state.equals("PLAYING")) {

				// while playing, we are not doing probe monitoring 
				channelPlaying = true;
				stopMonitoringChannels();
			}
			else if (state.equals("CLOSED")) {
				channelPlaying = false;

				// if we were monitoring a probe associated with this device instance, remove it
				if (inMonitorList && videoChannel != null) {
					// The channel is closed only if it is both being monitored and present in the
					// current video list.
					closeMonitorChannelInList(videoChannel, monitoredChannels);
				}
				
				// after removing this channel, if there is nothing left on the list, the quality is
				// good, and the service state follows the remaining down reasons (Wi-Fi)
				if (monitoredChannels.size() == 0) {
					
					Log.i(TAG, "onVideoChannelStateChanged - stopping playback with no channels to monitor - refresh service state " + uri);
					
					// Resetting to GOOD lets refreshServiceState bring the service back up when
					// Wi-Fi is the only remaining factor.
					lastChannelStatus = SVM_QUALITY_MON_CHANNEL_STATUS_GOOD;

					refreshServiceState();
				}
					
				// initiate probes if configured/enabled for this instance
				monitorFirstEnabledChannel();
			}
		}
	}

	private void onDataChannelList(SVMChannelList channelList) {

		if (!isRunning) {
			Log.e(TAG, "Quality Monitor cannot process updated channel list; not running");
			return;
		}

		synchronized (this) {

			// The data list is stored only. It is not used to choose monitored channels, so no
			// pruning follows.
			dataChannelList = channelList;
		}

		refreshServiceState();
	}

	private void onProbeChannelList(SVMChannelList channelList) {

		if (!isRunning) {
			Log.e(TAG, "Quality Monitor cannot process updated channel list; not running");
			return;
		}

		synchronized (this) {

			probeChannelList = channelList;

			pruneMonitoredChannels();
		}

		refreshServiceState();
	}

	private void refreshServiceState() {

		int downReasons = computeDownReasons();

		// if there is NOTHING going wrong, then the service must be up
		// otherwise, set the service state down
		
		if (downReasons == 0 && lastChannelStatus == SVM_QUALITY_MON_CHANNEL_STATUS_GOOD) {
			setServiceStateUp();
		}
		
		if (downReasons != 0) {
			setServiceStateDown(downReasons);
		}
	}
	
	private int computeDownReasons() {

		int downReasons = 0;

		// When not running, the result is 0, so refreshServiceState can only move the service up
		// and never down.
		if (isRunning) {
			// the monitored channel configuration does not affect the down reasons
			if (!SVMChannelUtils.isQualityMonitoredChannelInList(videoChannelList)
					&& SVMChannelUtils.isQualityMonitoredChannelInList(probeChannelList)) {
			}
		
			// if no monitor is running, we have a loose end
			if (!isRunning) {
				downReasons |= 1;
			}

			// wifi is down
			if (wifiUp == SVM_QUALITY_WIFI_DOWN) {
				// Bits combine: Wi-Fi down with a DOWN channel status gives 2 | 8 = 10, which is
				// broadcast as the reasons value.
				downReasons |= 2;
			}

			// the last reported channel status is down
			if (lastChannelStatus == SVM_QUALITY_MON_CHANNEL_STATUS_DOWN) {
				downReasons |= 8;
			}
		} 

		return downReasons;
	}
	
	private void setServiceStateUp() {

		synchronized (this) {
			// Acting only on a transition keeps repeated refreshes from sending duplicate
			// broadcasts.
			if (serviceState == StadiumVisionMobile.SVMServiceState.SVM_SERVICE_STATE_DOWN) {
				Log.i(TAG, "###### SERVICE STATE 'UP'");
				serviceState = StadiumVisionMobile.SVMServiceState.SVM_SERVICE_STATE_UP;
				notifyServiceState(StadiumVisionMobile.SVMServiceState.SVM_SERVICE_STATE_UP);
			}
		}
	}

	private void setServiceStateDown(int downReasons) {

		synchronized (this) {
			if (serviceState == StadiumVisionMobile.SVMServiceState.SVM_SERVICE_STATE_UP) {
				Log.i(TAG, "###### SERVICE STATE 'DOWN': reasons = " + downReasons);
				serviceState = StadiumVisionMobile.SVMServiceState.SVM_SERVICE_STATE_DOWN;
				broadcastServiceState(StadiumVisionMobile.SVMServiceState.SVM_SERVICE_STATE_DOWN, downReasons);
			}
		}
	}

	private void notifyServiceState(StadiumVisionMobile.SVMServiceState state) {
		// An UP notification always carries reasons 0.
		broadcastServiceState(state, 0);
	}
	
	private void broadcastServiceState(StadiumVisionMobile.SVMServiceState state, int downReasons) {
		Intent intent = new Intent("com.cisco.svm.SERVICE_STATE_CHANGED");
		intent.putExtra("serviceState", state);
		intent.putExtra("serviceStateChangedReasons", downReasons);
		context.sendBroadcast(intent);
	}
	
	private void pruneMonitoredChannels() {
		
		// Walks backward because closeMonitorChannelInList removes entries from the list being
		// iterated.
		for (int i = monitoredChannels.size() - 1; i >= 0; i--) {
			SVMChannel c = monitoredChannels.get(i);
			// A channel is kept if its name appears in either the video or the probe list.
			SVMChannel found = SVMChannelUtils.findChannelByNameInList(c.name, videoChannelList);

			if (found == null) {
				found = SVMChannelUtils.findChannelByNameInList(c.name, probeChannelList);
			}

			// if we did not find the channel in the latest video list, or the latest probe list, close it
			if (found == null) {
				closeMonitorChannelInList(c, monitoredChannels);
			}
		}
		
		monitorFirstEnabledChannel();
	}

	private void monitorFirstEnabledChannel() {

		// operation gated 
		
		if (channelPlaying) {
			Log.i(TAG, "monitorFirstEnabledChannel: playing video, will not monitor");
			return;
		}

		// 0 is SVM_QUALITY_WIFI_DOWN.
		if (wifiUp == 0) {
			Log.i(TAG, "monitorFirstEnabledChannel: WIFI DOWN, will not monitor");
			return;
		}

		int readyProbeChannelCount = 0;
		for (SVMChannel c : probeChannelList) {
			if (c.qualityMonitoringLevel > 1) {
				readyProbeChannelCount++;
			}
		}

		int activeProbeChannelCount = 0;
		int activeVideoChannelCount = 0;

		for (SVMChannel c : monitoredChannels) {
			// Monitored channels of type 1 count as video and type 5 as probe. Other types are
			// counted in neither.
			if (c.type == 1) {
				activeVideoChannelCount++;
			} else
				if (c.type == 5) {
				activeProbeChannelCount++;
			}
		}

		Log.i(TAG, String.format("monitorFirstEnabledChannel: %d active probe, %d active video, %d ready probe", activeProbeChannelCount, activeVideoChannelCount,
			readyProbeChannelCount));

		// if we are doing video but probes are ready to go, switch back to probes
		// stop unconditionally, which will turn off either video or probe monitoring
		
		if (activeVideoChannelCount > 0 && readyProbeChannelCount > 0) {
			stopMonitoringChannels();
		}

		// if we not doing probes and there are probes available, start monitoring the probe list 
		if (monitoredChannels.size() == 0) {
			monitorFirstReadyChannel(probeChannelList);
		}

		// if we are not doing a video or a probe, then try video
		if (monitoredChannels.size() == 0) {
			monitorFirstReadyChannel(videoChannelList);
		}
	}

	private void monitorFirstReadyChannel(SVMChannelList channels) {

		for (SVMChannel channel : channels) {

			// skip channels whose quality monitoring level is too low
			if (channel.qualityMonitoringLevel > 1) {
				startMonitoringChannel(channel);
				break;
			}
		}
	}

	private void startMonitoringChannel(SVMChannel channel) {
		monitoredChannels.add(channel);

		// The native monitor identifies channels by their body text, and lastChannelStatus seeds
		// the new channel's status.
		nativeAPI.qualityMonitorOpen(monitorHandle, channel.bodyText, lastChannelStatus);
	}

	private void stopMonitoringChannels() {

		// walk backward to allow removal of channel j 
		for (int j = monitoredChannels.size() - 1; j >= 0; j--) {
			// Each pass closes the current last element, so the list is empty when the loop ends.
			closeMonitorChannelInList(monitoredChannels.get(j), monitoredChannels);
		}
	}

	public void closeMonitorChannelInList(SVMChannel channel, SVMChannelList channelList) {
		
		// The native close comes before removal from the list, using the same body text that was
		// used to open the channel.
		nativeAPI.qualityMonitorClose(monitorHandle, channel.bodyText);
		channelList.remove(channel);
	}
}
