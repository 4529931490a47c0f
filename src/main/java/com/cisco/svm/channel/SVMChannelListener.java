/*
 * Runs a thread that listens on a multicast group for channel announcements and keeps five channel
 * lists (video, data, file, audio, probe) up to date. The run loop joins the group, retrying every
 * 3 seconds until that succeeds, then receives datagrams with a 5-second timeout. Each packet goes
 * to the subclass's parseAnnouncement, and after every receive or timeout broadcastChannelLists
 * prunes the channels that have expired. A channel lives on as long as announcements from its
 * source with the same message sequence number keep refreshing its timestamp, and only licensed
 * channels are refreshed. When quit is set the lists are cleared, the group is left and onStop
 * runs; onStart and onStop are hooks for subclasses around the loop.
 */
package com.cisco.svm.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.helpers.StringHelper;
import com.cisco.svm.thread.SVMRunnable;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//------------------------------------------------------------------------------------------------------------
// Base SVM Channel Listener Thread
//------------------------------------------------------------------------------------------------------------
public abstract class SVMChannelListener extends SVMRunnable {
	protected static final String TAG = "CISCO-NET-CHANNEL-LISTENER";

	/**
	 * 65536 bytes covers the largest possible UDP payload, so no datagram is truncated on receipt.
	 */
	protected static final int MAX_PACKET_SIZE = 64*1024;

	/**
	 * Used as a float so the missed-announcement count in updateAnnouncementTimestamp divides
	 * without integer truncation.
	 */
	public static final float SVM_CHANNEL_ANNOUNCEMENT_INTERVAL_MS = 2000.0f;				// default service announcement interval, in milliseconds
	/**
	 * A channel whose last refresh is more than this many ms old is removed on the next
	 * broadcastChannelLists pass.
	 */
	public static final long  SVM_DEFAULT_CHANNEL_PRUNE_TIMEOUT_MS = 30000L;					// default prune timeout (disconnect timeout), in milliseconds
	/**
	 * Wait between failed joinMulticastGroup attempts in the run loop.
	 */
	public static final long  SVM_CREATE_MCAST_SOCKET_RETRY_INTERVAL_MS = 3000L; 				// interval used to retry creating the multicast socket if it fails, in milliseconds

	public static String SVM_VIDEO_CHANNEL_LIST = "com.cisco.sv.VIDEO_CHANNELS";  		// video channel list Intent name
	public static String SVM_DATA_CHANNEL_LIST = "com.cisco.sv.DATA_CHANNELS";  			// data channel list Intent name
	public static String SVM_FILE_CHANNEL_LIST = "com.cisco.sv.FILE_CHANNELS";  			// file channel list Intent name
	public static String SVM_AUDIO_CHANNEL_LIST = "com.cisco.sv.AUDIO_CHANNELS";  		// audio channel list Intent name
	public static String SVM_PROBE_CHANNEL_LIST = "com.cisco.sv.PROBE_CHANNELS";  		// probe channel list Intent name

	/**
	 * Public and changeable while the thread runs; the new value applies from the next prune pass.
	 */
	public long channelPruneTimeoutMs;
	
	protected ArrayList<SVMChannel> videoChannels;										// list of currently available video channels
	protected ArrayList<SVMChannel> dataChannels;										// list of currently available data channels
	protected ArrayList<SVMChannel> fileChannels;										// list of currently available file channels
	protected ArrayList<SVMChannel> audioChannels;										// list of currently available audio channels
	protected ArrayList<SVMChannel> probeChannels;										// list of currently available probe channels

	/**
	 * Keyed by announcing host and holding the last receive time in epoch ms; used only to count
	 * gaps between announcements.
	 */
	protected HashMap<String,Long> announcementTimestamps;								// multicast announcement timestamp records (by host)
	protected SVMChannelListenerStats stats; 											// channel listener statistics
	
	/**
	 * Null until a join succeeds; the run loop tests it to choose between retrying the join and
	 * receiving.
	 */
	protected MulticastSocket socket = null;

	protected Context context;															// application context

	protected String mcastHost;															// multicast host for the announcement service
	protected int mcastPort;															// multicast port for the announcement service
	
	protected Comparator<SVMChannel> channelComparator;									// channel comparator

	/**
	 * Start as empty strings and are filled with SHA-1 hex digests of fixed marker strings in the
	 * constructor.
	 */
	protected String venueNameHash;
	protected String contentOwnerHash;
	protected String appDeveloperHash;
	
	/**
	 * Result type that subclass parsers return from parseAnnouncement.
	 */
	public enum ParseStatus { OK, ERROR };

	/**
	 * Protocol limits kept for subclass parsers; the supported announcement versions run from 0x01
	 * to 0x02.
	 */
	public static final int SVM_ANNOUNCEMENT_HEADER_SIZE = 4;								// channel listener announcement message header size
	public static final int SVM_MAX_ANNOUNCEMENT_SIZE = 64*1024;							// channel listener announcement maximum size
	public static final int SVM_MIN_ANNOUNCEMENT_VERSION_SUPPORTED = 0x01;					// minimum supported announcement version (version 1)	
	public static final int SVM_MAX_ANNOUNCEMENT_VERSION_SUPPORTED = 0x02;					// maximum supported announcement version (version 2)
	
	//------------------------------------------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------------------------------------------
	public SVMChannelListener(Context context, String mcastHost, int mcastPort) {
		// Only stores settings; no socket is opened until run joins the group.
		this.context = context;
		this.mcastHost = mcastHost;
		this.mcastPort = mcastPort;
		
		// Starts at 30000 ms; setChannelPruneTimeoutMs can change it later.
		channelPruneTimeoutMs = SVM_DEFAULT_CHANNEL_PRUNE_TIMEOUT_MS;
		videoChannels = new ArrayList<SVMChannel>();
		dataChannels = new ArrayList<SVMChannel>();
		fileChannels = new ArrayList<SVMChannel>();
		audioChannels = new ArrayList<SVMChannel>();
		probeChannels = new ArrayList<SVMChannel>();

		announcementTimestamps = new HashMap<String,Long>();

		stats = new SVMChannelListenerStats();
		
		// The fields are set to empty strings first so they stay non-null if hashing throws below.
		venueNameHash = "";
		contentOwnerHash = "";
		appDeveloperHash = "";
		try {
			venueNameHash = StringHelper.sha1("[CISCO-SVM-VENUE-NAME]");
			contentOwnerHash = StringHelper.sha1("[CISCO-SVM-CONTENT-OWNER]");
			appDeveloperHash = StringHelper.sha1("[CISCO-SVM-APP-DEVELOPER]");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------------------------------------------------------
	// Get the channel prune timeout (property)
	//------------------------------------------------------------------------------------------------------------
	public long getChannelPruneTimeoutMs() {
		// Milliseconds of silence allowed before a channel is pruned.
		return channelPruneTimeoutMs;
	}

	//------------------------------------------------------------------------------------------------------------
	// Set the channel prune timeout (property)
	//------------------------------------------------------------------------------------------------------------
	public void setChannelPruneTimeoutMs(long channelPruneTimeoutMs) {
		// No range check: zero or a negative value makes every channel expire on the next pass,
		// because the prune test is delta > timeout.
		this.channelPruneTimeoutMs = channelPruneTimeoutMs;
	}	

	//------------------------------------------------------------------------------------------------------------
	// Run the channel listener thread
	//------------------------------------------------------------------------------------------------------------
	@Override
	public void run() {
		// SVMRunnable's own run work happens before the loop starts.
		super.run();
		
		Log.i(TAG,"Multicast channel listener thread started");
		
		// One buffer and packet are reused for every receive, so parseAnnouncement must finish
		// with the data before the next receive overwrites it.
		byte[] buffer = new byte[MAX_PACKET_SIZE];					// byte buffer to receive the datagrams
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		
		// Called on the listener thread before any socket is opened.
		onStart();
		
		// quit is checked once per pass; the 5 s socket timeout bounds how long a blocked receive
		// can delay shutdown.
		while (!quit) {
			if (socket == null) {
				// Retried every pass while it fails, e.g. with no network: the join fails, the
				// thread sleeps 3000 ms, then tries again.
				socket = joinMulticastGroup(mcastHost,mcastPort);
				if (socket == null) {
					Log.d(TAG,"could not start the multicast channel announcement socket; retrying");
					
					try {
						Thread.sleep(SVM_CREATE_MCAST_SOCKET_RETRY_INTERVAL_MS);
					} catch (InterruptedException e) {
						Log.d(TAG,"channel announcement socket timer interrupted; quitting channel listener thread");
						// An interrupt during the retry sleep is treated as a request to shut
						// down.
						quit = true;
					}
				}
			} else {
				// Distinguishes a receive timeout, which has no new data, from a real packet.
				boolean timeout = false;

				try {
					// receive shrinks the packet length to the size of the last datagram, so the
					// length is reset to the full buffer; without this a larger later datagram
					// would be truncated.
					packet.setLength(buffer.length);
					// Blocks for at most the 5000 ms SO_TIMEOUT set in joinMulticastGroup.
					socket.receive(packet);
				} catch (InterruptedIOException iioe) {
					// SO_TIMEOUT timeout elapsed
					timeout = true;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				// SocketTimeoutException is a subclass of InterruptedIOException, so a timeout
				// lands in the first catch block.
				if (timeout) {
					Log.d(TAG,"mcast channel announcement receive timeout");
				} else {
					// The parse status is discarded; the subclass updates the lists and timestamps
					// itself.
					parseAnnouncement(packet);
				}

				// Runs after every packet and every timeout, so with silence a channel is pruned
				// at most about 5 s after its prune timeout passes.
				broadcastChannelLists();
			}
		}
		
		Log.d(TAG,"shutting down channel listener thread");

		// Lists are emptied on the listener thread once the loop has ended; no final broadcast is
		// sent for the cleared lists.
		videoChannels.clear();
		dataChannels.clear();
		fileChannels.clear();
		audioChannels.clear();
		probeChannels.clear();
		announcementTimestamps.clear();
		
		// Leaving the group runs only if a join ever succeeded.
		if (socket != null) {
			try {
				socket.leaveGroup(InetAddress.getByName(mcastHost));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Runs last, after the lists and timestamps are cleared.
		onStop();
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Everything to do when the thread starts
	//------------------------------------------------------------------------------------------------------------
	protected void onStart() { }
	
	//------------------------------------------------------------------------------------------------------------
	// Everything to do before the thread stops
	//------------------------------------------------------------------------------------------------------------
	protected void onStop() { }
	
	//------------------------------------------------------------------------------------------------------------
	// Join the multicast group and return the Multicast Socket
	//------------------------------------------------------------------------------------------------------------
	private MulticastSocket joinMulticastGroup(String host, int port) {
		// Returns null on any failure so that the caller's retry loop can try again.
		MulticastSocket socket = null;
		
		Log.i(TAG,"Joining multicast group " + host + ":" + Integer.toString(port));
		
		try {
			// Binds to the announcement port on all interfaces, then joins the group address.
			socket = new MulticastSocket(port);
			socket.joinGroup(InetAddress.getByName(host));
			// 5000 ms bounds each receive so the run loop can prune and check quit even when no
			// announcements arrive.
			int socketTimeoutMs = 5000;
			try {
				socket.setSoTimeout(socketTimeoutMs);
			} catch (SocketException e) {
				e.printStackTrace();
				// A socket that cannot time out would block the loop forever, so it is closed and
				// treated as a failed join.
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Closes a socket that was created but failed to join, then reports failure.
			if (socket != null) socket.close();
			socket = null;
		}

		return socket;
	}

	//------------------------------------------------------------------------------------------------------------
	// Update the announcement timestamp for the given host
	//------------------------------------------------------------------------------------------------------------
	protected void updateAnnouncementTimestamp(String host) {
		// Null or empty hosts are logged and ignored without touching the map.
		if (host == null || host.equals("")) {
			Log.e(TAG,"Could not update announcement timestamp; invalid host given");
			return;
		}
		
		// Wall-clock time; if the clock steps backwards the delta test below skips the missed
		// check.
		long newTimeStamp = System.currentTimeMillis();
		
		// A null value means this is the first announcement from this host, so there is nothing to
		// compare.
		Long oldTimestamp = announcementTimestamps.get(host);
		
		if (oldTimestamp != null) {
			// check for missed announcements
			if (newTimeStamp > oldTimestamp) {
				// Example: a gap of 6000 ms against a 2000 ms interval gives 6000/2000 = 3, round
				// 3, minus 1 = 2 missed.
				float delta = newTimeStamp - oldTimestamp;
				// Rounding tolerates jitter: 2900 ms gives 1.45, rounds to 1, so 0 missed; 3000 ms
				// gives 1.5, rounds to 2, so 1 missed.
				int numMissedAnnouncements = Math.round(delta / SVM_CHANNEL_ANNOUNCEMENT_INTERVAL_MS) - 1;
				// Counts gap events, not announcements: the 2-missed gap above adds 1 to the
				// counter.
				if (numMissedAnnouncements > 0) stats.numAnnouncementsMissed++;
			}
		}
		
		// Always stored, including on the first announcement, so the next call has a baseline.
		announcementTimestamps.put(host, newTimeStamp);
	}
	
	
	//------------------------------------------------------------------------------------------------------------
	// Refresh the timestamp of all channels with given message sequence number from the given source
	//------------------------------------------------------------------------------------------------------------
	protected void refreshChannelTimestamps(int msgSeqNum, String sourceId) {
		// One timestamp is taken for all five lists so that every refreshed channel shares it.
		long timestampMs = System.currentTimeMillis();
		
		refreshChannelsInList(videoChannels,msgSeqNum,sourceId,timestampMs);	// update channel timestamps in each of the five main channel lists
		refreshChannelsInList(dataChannels,msgSeqNum,sourceId,timestampMs);
		refreshChannelsInList(fileChannels,msgSeqNum,sourceId,timestampMs);
		refreshChannelsInList(audioChannels,msgSeqNum,sourceId,timestampMs);
		refreshChannelsInList(probeChannels,msgSeqNum,sourceId,timestampMs);
	}

	//------------------------------------------------------------------------------------------------------------
	// Refresh the timestamp of all licensed channels from the given source (and with the matching message sequence number) in the given channel list
	//------------------------------------------------------------------------------------------------------------
	protected void refreshChannelsInList(ArrayList<SVMChannel> channels, int msgSeqNum, String sourceId, long timestampMs) {
		// The license is read from the app config on every call; if it is missing or unreadable no
		// channel is refreshed, and every channel then ages toward pruning.
		JSONObject config = StadiumVisionMobile.getConfig();
		JSONObject license = null;
		try {
			// getJSONObject throws when the key is absent, leaving license null.
			license = config.getJSONObject("license");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A channel is refreshed only if it is licensed and its msgSeqNum and sourceId both match
		// the announcement; e.g. a channel with sequence 7 is not refreshed by an announcement
		// with sequence 8 and expires after the prune timeout.
		if (license != null) {
			for (SVMChannel channel : channels)
				if (SVMChannelUtils.isChannelLicensed(channel,license))
					if (channel.msgSeqNum == msgSeqNum && channel.sourceId.equals(sourceId)) channel.timestampMs = timestampMs;
		}
	}

	//------------------------------------------------------------------------------------------------------------
	// Parse the given SDK configuration JSON object for the given license field
	//------------------------------------------------------------------------------------------------------------
	protected String getLicenseField(JSONObject license, String field) {
		// Returns null when the field is absent or not readable, and returns the value itself,
		// possibly "", otherwise; callers must check for both null and empty.
		String value = null;

		// Make sure the license contains the required field
		if (!license.has(field)) {
			Log.d(TAG,"license object does not contain '" + field + "' property; ignoring channel");
		} else {
			try {
				// getString converts non-string JSON values to text and throws if the value is
				// null.
				value = license.getString(field);
			} catch (JSONException e) {
				e.printStackTrace();
				return value;
			}

			// An empty value is only logged; the empty string is still returned.
			if (value == null || value.equals("")) {
				Log.d(TAG,"ERROR: '" + field + "' not included in license object; ignoring channel");
			}
		}
		
		// Example: a license without "venueName" returns null; one with "venueName": "" returns
		// "".
		return value;
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Parse this received packet for an SVM channel announcement message
	//------------------------------------------------------------------------------------------------------------
	protected abstract ParseStatus parseAnnouncement(DatagramPacket packet);
	
	//------------------------------------------------------------------------------------------------------------
	// Broadcast the channel lists (and prune any expired channels)
	//------------------------------------------------------------------------------------------------------------
	protected ArrayList<SVMChannel> broadcastChannelLists() {
		// A single clock reading keeps all five lists on the same cutoff within one pass.
		long currentTimeMs = System.currentTimeMillis();  // get the current time stamp (once for all list checks)

		// Prune expired channels from each of the five channel lists
		ArrayList<SVMChannel> expiredVideoChannels = pruneExpiredChannels(videoChannels,currentTimeMs);
		// Each call removes that list's expired channels in place and returns them.
		ArrayList<SVMChannel> expiredDataChannels = pruneExpiredChannels(dataChannels,currentTimeMs);
		ArrayList<SVMChannel> expiredFileChannels = pruneExpiredChannels(fileChannels,currentTimeMs);
		ArrayList<SVMChannel> expiredAudioChannels = pruneExpiredChannels(audioChannels,currentTimeMs);
		ArrayList<SVMChannel> expiredProbeChannels = pruneExpiredChannels(probeChannels,currentTimeMs);
		
		// Send channel list broadcast for each channel list only if items were pruned
		if (expiredVideoChannels.size() > 0) broadcastVideoChannels();
		if (expiredDataChannels.size() > 0) broadcastDataChannels();
		if (expiredFileChannels.size() > 0) broadcastFileChannels();
		if (expiredAudioChannels.size() > 0) broadcastAudioChannels();
		if (expiredProbeChannels.size() > 0) broadcastProbeChannels();
		
		// Combined in the fixed order video, data, file, audio, probe for the caller.
		ArrayList<SVMChannel> expiredChannels = new ArrayList<SVMChannel>();
		expiredChannels.addAll(expiredVideoChannels);
		expiredChannels.addAll(expiredDataChannels);
		expiredChannels.addAll(expiredFileChannels);
		expiredChannels.addAll(expiredAudioChannels);
		expiredChannels.addAll(expiredProbeChannels);
		
		// The run loop ignores this value; it is for subclass overrides or callers that want the
		// removed channels.
		return expiredChannels;
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Prune expired channels from the given channel list and return a list of the removed channels
	//------------------------------------------------------------------------------------------------------------
	protected ArrayList<SVMChannel> pruneExpiredChannels(ArrayList<SVMChannel> channels, long currentTimeMs) {
		// Run through the channel list and get a list of expired channels, then remove the expired channels from the main 
		// channel list, then return the list of expired channels
		
		ArrayList<SVMChannel> expiredChannels = new ArrayList<SVMChannel>();
		
		// Declared outside the loop and reused for each index.
		SVMChannel channel;
		long delta;
		boolean expired;

		// Iterates from the end so that remove(idx) does not shift channels that have not been
		// examined yet.
		for (int idx = channels.size()-1; idx >= 0; idx--) {
			channel = channels.get(idx);
			
			expired = false;
			
			// Test if the current channel has expired
			delta = currentTimeMs - channel.timestampMs;
			// Strictly greater: with a 30000 ms timeout, a delta of 30000 is kept and 30001
			// expires; e.g. timestampMs 100000 at current 131000 gives 31000 and expires.
			if (delta > channelPruneTimeoutMs) {
				Log.d(TAG,"Channel '" + channel.name + "' timed-out and removed from the channel list");
				expired = true;
				// A channel that has both timed out and been disallowed adds 2 to this counter but
				// is removed once.
				stats.numChannelsPruned++;
			}

			// If the streamer is no longer in the allowed streamers list, then we expired it
			if (!StadiumVisionMobile.isStreamerAllowed(channel.sourceId)) {
				// The allowed-streamer check runs on every pass, so removing a source from the
				// allowed set drops its channels at the next receive or timeout.
				Log.d(TAG,"Channel '" + channel.name + "' no longer allowed so is removed from the channel list");
				expired = true;
				stats.numChannelsPruned++;
			}
			
			// Collected and removed in the same step, so the returned list holds exactly the
			// channels removed from the main list.
			if (expired) {
				// Add the expired channel to list, and remove the expired channel from the main channel list
				expiredChannels.add(channel);
				// Removing by index is the list's int overload, not the object overload.
				channels.remove(idx);
			}
		}
		
		// Returned in reverse list order because of the backward scan.
		return expiredChannels;
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Broadcast the video channel list
	//------------------------------------------------------------------------------------------------------------
	protected void broadcastVideoChannels() {
		// Each broadcast helper sends the current list under that type's intent name; listeners
		// tell types apart by the action.
		sendChannelListBroadcast(videoChannels,SVM_VIDEO_CHANNEL_LIST);
	}

	//------------------------------------------------------------------------------------------------------------
	// Broadcast the data channel list
	//------------------------------------------------------------------------------------------------------------
	protected void broadcastDataChannels() {
		sendChannelListBroadcast(dataChannels,SVM_DATA_CHANNEL_LIST);
	}

	//------------------------------------------------------------------------------------------------------------
	// Broadcast the file channel list
	//------------------------------------------------------------------------------------------------------------
	protected void broadcastFileChannels() {
		sendChannelListBroadcast(fileChannels,SVM_FILE_CHANNEL_LIST);
	}

	//------------------------------------------------------------------------------------------------------------
	// Broadcast the audio channel list
	//------------------------------------------------------------------------------------------------------------
	protected void broadcastAudioChannels() {
		sendChannelListBroadcast(audioChannels,SVM_AUDIO_CHANNEL_LIST);		
	}

	//------------------------------------------------------------------------------------------------------------
	// Broadcast the probe channel list
	//------------------------------------------------------------------------------------------------------------
	protected void broadcastProbeChannels() {
		sendChannelListBroadcast(probeChannels,SVM_PROBE_CHANNEL_LIST);		
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Send the channel list broadcast for the given channel list (on Intent name)
	//------------------------------------------------------------------------------------------------------------
	protected void sendChannelListBroadcast(ArrayList<SVMChannel> channels, String intentName) {
		// A new list is built so that sorting below does not reorder the live channel list.
		SVMChannelList channelList = new SVMChannelList();
		
		for (SVMChannel channel : channels)
			channelList.add(channel);
			
		// Sorts by SVMChannel's natural ordering, so receivers always get a stable order whatever
		// order the announcements arrived in.
		Collections.sort(channelList);
		// The list travels as a Parcelable under the key "channelList".
		Bundle bundle = new Bundle();
		bundle.putParcelable("channelList", channelList);	
		
		// Send notification of channel list change
		Intent intent = new Intent(intentName);
		// context must be non-null here; unlike the audio manager, this method does not check it.
		intent.putExtras(bundle);
		// An empty list is still sent, which tells receivers that every channel of that type is
		// gone.
		context.sendBroadcast(intent);
	}
}
