/*
 * Tracks the channels a venue announces over multicast and connects app observers to the native
 * data and file services. start() registers in-app broadcast receivers, creates the native data
 * and file services with Handler callbacks, starts the quality monitor and launches an
 * announcement listener thread; stop() closes channels, destroys the services and unregisters the
 * receivers. Channel-list broadcasts replace the five per-type lists, and Wi-Fi up/down broadcasts
 * start or stop the listener; both can run the registry passes that open or close channels, and
 * both re-evaluate whether the venue counts as connected. Observers are kept per channel name in
 * two registries. An entry is opened natively only once its name appears in the matching announced
 * list, and each native callback is passed to every observer of that name.
 */
package com.cisco.svm.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cisco.svm.app.SVMStatus;
import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.app.StadiumVisionMobile.SVMServiceState;
import com.cisco.svm.channel.json.SVMJsonChannelListener;
import com.cisco.svm.data.ISVMDataObserver;
import com.cisco.svm.data.SVMDataChannelState;
import com.cisco.svm.data.SVMDataRegistryEntry;
import com.cisco.svm.file.ISVMFileObserver;
import com.cisco.svm.file.SVMFileChannelState;
import com.cisco.svm.file.SVMFileRegistryEntry;
import com.cisco.svm.media.NativePlayer;
import com.cisco.svm.quality.SVMQualityMonitorManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

//============================================================================

public class SVMChannelManager 
{
	/**
	 * Multicast group the announcement listener joins; createAnnouncementThread always passes it
	 * as is, while the port can come from config.
	 */
	public static final String SVM_DEFAULT_CHANNEL_LISTENER_IP_ADDR = "239.100.255.255";
	/**
	 * Fallback announcement port, passed as the default for the "announce_port" config lookup.
	 */
	public static final int SVM_DEFAULT_CHANNEL_LISTENER_PORT = 5432;
	
	/**
	 * Used to register and unregister receivers, send the venue broadcasts and find the cache
	 * directory for received files.
	 */
	private Context context;
	/**
	 * Supplies the service state while running; the channel getters return nothing unless it
	 * reports SVM_SERVICE_STATE_UP.
	 */
	private SVMQualityMonitorManager qualityMonitor;
	/**
	 * Guards start() and stop() so repeated calls do nothing; getServiceState reports DOWN while
	 * this is false.
	 */
	private boolean isRunning = false;
	/**
	 * Set while an announcement listener is meant to run, so a repeated start() or Wi-Fi up does
	 * not launch a second thread while one is active.
	 */
	private boolean listenerStarted = false;
	/**
	 * Read once in start() and then updated by the Wi-Fi receiver; one of the two conditions for a
	 * venue connection.
	 */
	private boolean isWifiUp;
	/**
	 * Last venue state broadcast; updateVenueConnection compares against it so VENUE_CONNECTED and
	 * VENUE_DISCONNECTED go out only on a change.
	 */
	private boolean connectedToVenue;
	
	/**
	 * Created fresh in registerReceivers on each start() and unregistered in stop().
	 */
	private BroadcastReceiver serviceStateReceiver;
	private BroadcastReceiver wifiStatusReceiver;
	private BroadcastReceiver channelListReceiver;
	
	public static String TAG = "CISCO-CHANNEL-MANAGER";
									
	/**
	 * Announced channels per type; the channel-list receiver replaces each reference wholesale
	 * with the list carried in the broadcast, and the find methods search them by name.
	 */
	private SVMChannelList videoChannels;
	private SVMChannelList dataChannels;
	private SVMChannelList fileChannels;
	private SVMChannelList audioChannels;
	private SVMChannelList probeChannels;
	
	/**
	 * Observer registries keyed by channel name; an entry is created with its first observer,
	 * tracks whether its channel is open natively, and is removed after the last observer leaves
	 * and the channel is closed.
	 */
	private HashMap<String,SVMDataRegistryEntry> dataRegistry;
	private HashMap<String,SVMFileRegistryEntry> fileRegistry;
	
	/**
	 * Handles returned by dataServiceCreate and fileServiceCreate and passed to every native
	 * channel call; being static, all instances share the values from the latest start().
	 */
	private static int dataServiceHandle;
	private static int fileServiceHandle;
	
	/**
	 * Null until start() fetches the singleton, so start() must run before any method that reaches
	 * the native calls.
	 */
	private static NativePlayer nativeAPI;
		
	/**
	 * Created with the no-argument Handler constructor, so callbacks are handled on the looper of
	 * the thread that called start(), which must have one.
	 */
	private Handler dataHandler;
	private Handler fileHandler;
	
	/**
	 * Thread running the current channelListener; replaced on each listener start.
	 */
	private Thread announceThread;
	/**
	 * Null until the first listener start and again after a stop; while null, getStats and
	 * getStatsObject return empty maps.
	 */
	private SVMChannelListener channelListener = null;
	
	
	//------------------------------------------------------------------------
	
	public SVMChannelManager(Context context)
	{
		// Only allocates state: no receivers, native services or threads exist until start(). All
		// lists start empty, so the venue reads as disconnected until announcements arrive.
		this.context = context;
		qualityMonitor = new SVMQualityMonitorManager(context);
		
		videoChannels = new SVMChannelList();
		dataChannels = new SVMChannelList();
		fileChannels = new SVMChannelList();
		audioChannels = new SVMChannelList();
		probeChannels = new SVMChannelList();
		
		dataRegistry = new HashMap<String,SVMDataRegistryEntry>();
		fileRegistry = new HashMap<String,SVMFileRegistryEntry>();
		
		isWifiUp = false;
		connectedToVenue = false;
	}
	
	//------------------------------------------------------------------------
	
	public void start()
	{
		// A second start() while running is ignored; stop() clears the flag so the manager can be
		// started again.
		if (!isRunning)
		{
			isRunning = true;
		
			registerReceivers();

			// get up  to date status at startup
				
			isWifiUp = StadiumVisionMobile.getWifiInfo().isWifiUp(); // get state at startup
			// Reset before the check so a restart re-broadcasts: after stop() the lists are kept,
			// so with Wi-Fi up and, say, 3 video channels left from before, updateVenueConnection
			// flips this from false to true and sends VENUE_CONNECTED.
			connectedToVenue = false;
			updateVenueConnection();
		
			// grab the API, setup the data client callback (for forwarding data), and create data service 
			
			nativeAPI = NativePlayer.getInstance();
			// Each native data callback arrives as a Message and is routed to onDataMessage; the
			// Handler has to exist before registerDataCallback receives it.
			dataHandler = new Handler() 
			{
				@Override
				public void handleMessage(android.os.Message message) 
				{
					onDataMessage(message);
				}
			};
			
			nativeAPI.registerDataCallback(dataHandler);
			// Kept for every later data channel call and for dataServiceDestroy in stop().
			dataServiceHandle = nativeAPI.dataServiceCreate();
			
			// setup the file client callback (for forwarding files), and create file service 
			
			fileHandler = new Handler() 
			{
				@Override
				public void handleMessage(android.os.Message message) 
				{
					onFileMessage(message);
				}
			};
			
			// Same pattern as the data path: callbacks go to onFileMessage, and the handle is kept
			// for file channel calls and fileServiceDestroy.
			nativeAPI.registerFileCallback(fileHandler);
			fileServiceHandle = nativeAPI.fileServiceCreate();
				
			
			// now start the quality monitor
		
			qualityMonitor.start();	
		
			// start the announcement listener, then open data and file channels
		
			startAnnouncementListener();
			
			// This runs after the listener starts. Channels are opened here only if a channel list
			// has already arrived; the rest open later when observers are added, a channel list
			// arrives or Wi-Fi comes up.
			openDataChannels();
			
			// Only registry entries added before start(), or kept from an earlier run, can open
			// here, and only those whose names are in the current file list.
			openFileChannels();
		
		}
	}
	
	//------------------------------------------------------------------------
	
	public void stop()
	{
		// Does nothing unless running. Each service's channels are closed while its handle is
		// still live, and only then is the service destroyed.
		if (isRunning)
		{
			isRunning = false;
			
			// close channels and destroy the native services
	
			closeDataChannels();
		
			nativeAPI.dataServiceDestroy(dataServiceHandle);
			
			closeFileChannels();
		
			nativeAPI.fileServiceDestroy(fileServiceHandle);
					
			qualityMonitor.stop();
		
			stopAnnouncementListener();
			
			// The announced lists and observer registries are not cleared, so a later start()
			// reopens registered channels that are still announced.
			unregisterReceivers();
		}
	}
	
	//------------------------------------------------------------------------
	
	public SVMServiceState getServiceState()
	{
		// DOWN is the default whenever the manager is not running; otherwise the quality monitor
		// decides.
		SVMServiceState serviceState = SVMServiceState.SVM_SERVICE_STATE_DOWN;
		
		if (isRunning && (qualityMonitor != null))
		{
			serviceState = qualityMonitor.getServiceState();
		}
		
		return(serviceState);
	}
	
	//------------------------------------------------------------------------

	public boolean isConnectedToVenue()
	{
		// Changed only by updateVenueConnection, so it reflects the last Wi-Fi or channel-list
		// event rather than a live check.
		return(connectedToVenue);
	}
	//------------------------------------------------------------------------

	public SVMChannel[] getVideoChannelArray()
	{
		// Shares the lock on this with the other getters and isChannelValid; the array form
		// returns a fresh array, empty unless the service is up.
		synchronized(this)
		{
			return(videoChannelArrayInternal());
		}
	}
	
	//------------------------------------------------------------------------
	
	public ArrayList<SVMChannel> getVideoChannelArrayList()
	{
		// Unlike the array form, this returns the manager's own list object when the service is
		// up, so the caller sees in-place changes but keeps the old list once a broadcast replaces
		// the reference.
		synchronized(this)
		{
			return(videoChannelListInternal());
		}
	}
	
	//------------------------------------------------------------------------
	
	public SVMChannel[] getDataChannelArray()
	{
		// Same rules as the video getters, applied to the announced data channels.
		synchronized(this)
		{
			return(dataChannelArrayInternal());
		}
	}

	//------------------------------------------------------------------------
	
	public ArrayList<SVMChannel> getDataChannelArrayList()
	{
		synchronized(this)
		{
			return(dataChannelListInternal());
		}
	}
	
	//------------------------------------------------------------------------
	
	public SVMChannel[] getFileChannelArray()
	{
		synchronized(this)
		{
			return(fileChannelArrayInternal());
		}
	}
	
	//------------------------------------------------------------------------
	
	public ArrayList<SVMChannel> getFileChannelArrayList()
	{
		synchronized(this)
		{
			return(fileChannelListInternal());
		}
	}

	//------------------------------------------------------------------------
	
	public SVMChannel[] getAudioChannelArray()
	{
		// Same rules again for audio; probe channels have no public getter.
		synchronized(this)
		{
			return(audioChannelArrayInternal());
		}
	}
	
	//------------------------------------------------------------------------
	
	public ArrayList<SVMChannel> getAudioChannelArrayList()
	{
		synchronized(this)
		{
			return(audioChannelListInternal());
		}
	}
	
	//------------------------------------------------------------------------
	
	public SVMStatus addDataChannelObserver(String channelName, ISVMDataObserver observer)
	{
		// A name need not be announced yet; such an entry waits in CLOSED until a data channel
		// list containing it arrives.
		SVMDataRegistryEntry entry = dataRegistry.get(channelName);
		
		// If this (named) channel does not yet exist in the registry, then
		// create it and add the observer; otherwise, just add the observer
		
		if (entry == null)
		{
			entry = new SVMDataRegistryEntry();
			
			entry.channelName = channelName;
			entry.observers.add(observer);
			entry.state = SVMDataChannelState.CLOSED;
			
			dataRegistry.put(channelName, entry);
		}
		else
		{
			if (entry.containsObserver(observer))
			{
				// A duplicate is rejected and the registry left unchanged, so an observer is
				// registered at most once per channel.
				return(new SVMStatus("Could not add data observer; observer already registered"));
			}
			
			entry.observers.add(observer);
		}
		
		// Try to open the data channel now -- note it will be opened only
		// if the channel is known (i.e. announced)
		
		openDataChannels();
		
		// openDataChannels walks the whole registry, so this can also open other waiting entries;
		// success is reported even if this channel stays closed because it is not announced.
		return(new SVMStatus());
	}

	//------------------------------------------------------------------------

	
	public SVMStatus removeDataChannelObserver(String channelName, ISVMDataObserver observer)
	{
		// Both arguments are checked before the lookup; each failure returns a status with a
		// message instead of throwing.
		if (channelName == null)
		{
			return(new SVMStatus("Could not remove data observer; invalid channel name given"));
		}
		
		if (observer == null)
		{
			return(new SVMStatus("Could not remove data observer; invalid observer given"));
		}
		
		SVMDataRegistryEntry entry = dataRegistry.get(channelName);
		
		// If this (named) channel does not exist in the registry or
		// the given observer is not on its list of observers, error;
		// otherwise, just remove the given observer
		
		if (entry == null)
		{
			return(new SVMStatus("Could not remove data observer; data channel not registered"));
		}
		else if (!entry.containsObserver(observer))
		{
			return(new SVMStatus("Could not remove data observer; observer not registered"));
		}
		else
		{
			entry.observers.remove(observer);
			
			// Once the last observer has been removed, close the channel
			// and remove it from the registry
			
			if (entry.observers.size() == 0)
			{
				// The native close needs the announced channel's bodyText, not its name, so the
				// channel is looked up in the current data list; the registry entry is removed
				// only after the native close call.
				SVMChannel channel = findDataChannel(channelName);
				
				if (channel == null)
				{
					return(new SVMStatus("Could not close data channel; could not find observed data channel"));
				}
				
				nativeAPI.dataChannelClose(dataServiceHandle, channel.bodyText);

				dataRegistry.remove(channelName);
			}
		}
		
		return(new SVMStatus());
	}

	//------------------------------------------------------------------------
	
	public SVMStatus addFileChannelObserver(String channelName, ISVMFileObserver observer)
	{
		// Mirrors the data path: an unannounced name waits in CLOSED until a file channel list
		// containing it arrives.
		SVMFileRegistryEntry entry = fileRegistry.get(channelName);
		
		// If this (named) channel does not yet exist in the registry, then
		// create it and add the observer; otherwise, just add the observer
		
		if (entry == null)
		{
			entry = new SVMFileRegistryEntry();
			
			entry.channelName = channelName;
			entry.observers.add(observer);
			entry.state = SVMFileChannelState.CLOSED;
			
			fileRegistry.put(channelName, entry);
		}
		else
		{
			if (entry.containsObserver(observer))
			{
				// A repeated observer is rejected before any channel is touched.
				return(new SVMStatus("Could not add file observer; observer already registered"));
			}
			
			entry.observers.add(observer);
		}
		
		// Try to open the file channel now -- note it will be opened only
		// if the channel is known (i.e. announced)
		
		openFileChannels();
		
		// Success means the observer is registered; the channel may still be closed if it is not
		// in the file list.
		return(new SVMStatus());
	}

	//------------------------------------------------------------------------
	
	public SVMStatus removeFileChannelObserver(String channelName, ISVMFileObserver observer)
	{
		// Same checks in the same order as removeDataChannelObserver, against the file registry.
		if (channelName == null)
		{
			return(new SVMStatus("Could not remove file observer; invalid channel name given"));
		}
		
		if (observer == null)
		{
			return(new SVMStatus("Could not remove file observer; invalid observer given"));
		}
		
		SVMFileRegistryEntry entry = fileRegistry.get(channelName);
		
		// If this (named) channel does not exist in the registry or
		// the given observer is not on its list of observers, error;
		// otherwise, just remove the given observer
		
		if (entry == null)
		{
			return(new SVMStatus("Could not remove file observer; file channel not registered"));
		}
		else if (!entry.containsObserver(observer))
		{
			return(new SVMStatus("Could not remove file observer; observer not registered"));
		}
		else
		{
			entry.observers.remove(observer);
			
			// Once the last observer has been removed, close the channel
			// and remove it from the registry
			
			if (entry.observers.size() == 0)
			{
				// Only when the last observer leaves is the channel looked up for its bodyText;
				// the registry entry goes only after the native close.
				SVMChannel channel = findFileChannel(channelName);
				
				if (channel == null)
				{
					return(new SVMStatus("Could not close file channel; could not find observed file channel"));
				}
				
				nativeAPI.fileChannelClose(fileServiceHandle, channel.bodyText);

				fileRegistry.remove(channelName);
			}
		}
		
		return(new SVMStatus());
	}

	//------------------------------------------------------------------------

	public String getFileDistributionLocalFilename(SVMChannel fileChannel, String uri)
	{
		String localFilename;
		
		// Each failure path logs and returns an empty string rather than null, so callers test for
		// emptiness.
		if (fileChannel == null)
		{
			Log.i(TAG, "Could not find file channel");
			localFilename = "";
		}
		else if (uri == null)
		{
			Log.i(TAG, "Missing URI");
			localFilename = "";
		}
		else
		{
			// The native file service maps the channel's bodyText and the URI to a local file
			// name, returned unchanged.
			localFilename = nativeAPI.fileChannelGetLocalFilename(fileServiceHandle, fileChannel.bodyText, uri);
		}
		
		return(localFilename);
	}
	
	//------------------------------------------------------------------------
	
	public String getFileDistributionLocalFilename(String channelName, String uri)
	{
		// An unknown or unannounced name gives a null channel, which the overload above turns into
		// an empty string.
		SVMChannel fileChannel = findFileChannel(channelName);
		
		return(getFileDistributionLocalFilename(fileChannel, uri));
	}
	
	//------------------------------------------------------------------------
	
	@SuppressWarnings("unchecked")
	public HashMap<String,Object> getFileDistributionTable(SVMChannel fileChannel)
	{
		// Null is returned for a null channel, a null path from the native side, or any read or
		// parse failure.
		HashMap<String,Object> distributionMap = null;
		
		if (fileChannel != null)
		{
			// The native call yields the path of a JSON file, not the table itself; the file is
			// parsed here.
			String filePath = nativeAPI.getFileDistributionTable(fileServiceHandle, fileChannel.bodyText);
			
			if (filePath != null)
			{
				File distTableFile = new File(filePath);
				
				try 
				{
					// Jackson maps the JSON object into a raw HashMap, so nested values arrive as
					// plain maps, lists, strings, numbers and booleans; hence the suppressed
					// unchecked warning.
					ObjectMapper mapper = new ObjectMapper();
					
		            distributionMap = mapper.readValue(distTableFile, HashMap.class);
		        } 
				catch (JsonGenerationException e) 
				{
					// Both Jackson exceptions are IOException subclasses, so they have to be
					// caught before IOException to compile; all three paths end the same way.
					distributionMap = null;
		            e.printStackTrace();
		        } 
				catch (JsonMappingException e) 
				{
					distributionMap = null;
		            e.printStackTrace();
		        } 
				catch (IOException e) 
				{
					distributionMap = null;
		            e.printStackTrace();
		        }
			}
		}
		
		return(distributionMap);
	}
	
	//------------------------------------------------------------------------
	
	public HashMap<String,Object> getFileDistributionTable(String channelName)
	{
		// Resolves the name in the announced file list first; an unknown name yields null.
		return(getFileDistributionTable(findFileChannel(channelName)));
	}
    
	//------------------------------------------------------------------------
	
	public boolean isChannelValid(SVMChannel channel)
	{
		// Starts false, so any failed check leaves the channel invalid.
		boolean isValid = false;
		
		synchronized(this)
		{
			// the channel must be allowed, present in one of the lists, and licensed
			
			if (channel != null)
			{
				// Checked in order: streamer allowed by source id, name present in any of the five
				// announced lists, then licensed. Lists are matched by name only, so a channel
				// object from an older list passes while its name is still announced.
				if (StadiumVisionMobile.isStreamerAllowed(channel.sourceId))
				{
					if (SVMChannelUtils.isChannelNameInList(channel.name, videoChannels) ||
						SVMChannelUtils.isChannelNameInList(channel.name, dataChannels) ||
						SVMChannelUtils.isChannelNameInList(channel.name, fileChannels) ||
						SVMChannelUtils.isChannelNameInList(channel.name, audioChannels) ||
						SVMChannelUtils.isChannelNameInList(channel.name, probeChannels))
					{
						if (SVMChannelUtils.isChannelLicensed(channel))
						{
							isValid = true;
						}
					}
				}
			}
		}
		
		return(isValid);
	}
	
	//------------------------------------------------------------------------

	public SVMStatus enableQualityMonitoring()
	{
		// Always returns a status without a message; a null monitor is skipped.
		SVMStatus status = new SVMStatus();
		
		if (qualityMonitor != null)
		{
			qualityMonitor.enable();
		}
		
		return(status);
	}
	
	//------------------------------------------------------------------------

	public SVMStatus disableQualityMonitoring()
	{
		// Same as enable: the returned status never carries an error message.
		SVMStatus status = new SVMStatus();
		
		if (qualityMonitor != null)
		{
			qualityMonitor.disable();
		}
		
		return(status);
	}
	
	//------------------------------------------------------------------------
	
	public HashMap<String,String> getStats()
	{
		// Empty when no listener exists, as before start() or after Wi-Fi down; otherwise the
		// twelve counters are written as decimal strings.
		HashMap<String,String> stats = new HashMap<String,String>();
		
		if (channelListener != null)
		{
			SVMChannelListenerStats listenerStats = channelListener.stats;
			
			if (listenerStats != null)
			{
				stats.put("announcementsReceived", Integer.toString(listenerStats.numReceivedMessages));
				stats.put("announcementsMissed", Integer.toString(listenerStats.numAnnouncementsMissed));
				stats.put("announcementsMalformed", Integer.toString(listenerStats.numMalformedPackets));
				stats.put("ipv4Announcements", Integer.toString(listenerStats.numIpv4Messages));
				stats.put("ipv6Announcements", Integer.toString(listenerStats.numIpv6Messages));
				stats.put("announcementsNotAllowed", Integer.toString(listenerStats.numStreamerNotAllowedMessages));
				stats.put("compressedChannelAnnouncementsReceived", Integer.toString(listenerStats.numCompressedMessages));
				stats.put("invalidJsonAnnouncements", Integer.toString(listenerStats.numInvalidJsonMessages));
				stats.put("versionMismatchAnnouncements", Integer.toString(listenerStats.numAnnouncementVersionMismatches));
				stats.put("licenseMismatchAnnouncements", Integer.toString(listenerStats.numLicenseKeyMismatches));
				stats.put("channelsAdded", Integer.toString(listenerStats.numChannelsAdded));
				stats.put("channelsPruned", Integer.toString(listenerStats.numChannelsPruned));
			}
		}
		
		return(stats);
	}
	
	//------------------------------------------------------------------------
	
	public HashMap<String,Object> getStatsObject()
	{
		// Same twelve keys as getStats, but the values are kept as numbers rather than strings.
		HashMap<String,Object> stats = new HashMap<String,Object>();
		
		if (channelListener != null)
		{
			SVMChannelListenerStats listenerStats = channelListener.stats;
			
			if (listenerStats != null)
			{
				stats.put("announcementsReceived", listenerStats.numReceivedMessages);
				stats.put("announcementsMissed", listenerStats.numAnnouncementsMissed);
				stats.put("announcementsMalformed", listenerStats.numMalformedPackets);
				stats.put("ipv4Announcements", listenerStats.numIpv4Messages);
				stats.put("ipv6Announcements", listenerStats.numIpv6Messages);
				stats.put("announcementsNotAllowed", listenerStats.numStreamerNotAllowedMessages);
				stats.put("compressedChannelAnnouncementsReceived", listenerStats.numCompressedMessages);
				stats.put("invalidJsonAnnouncements", listenerStats.numInvalidJsonMessages);
				stats.put("versionMismatchAnnouncements", listenerStats.numAnnouncementVersionMismatches);
				stats.put("licenseMismatchAnnouncements", listenerStats.numLicenseKeyMismatches);
				stats.put("channelsAdded", listenerStats.numChannelsAdded);
				stats.put("channelsPruned", listenerStats.numChannelsPruned);
			}
		}
		
		return(stats);
	}
	
	//------------------------------------------------------------------------
	
	// internal (non public) methods
	
	//------------------------------------------------------------------------
	
	private SVMChannel[] videoChannelArrayInternal()
	{
		// Called with the lock held by the public getter; starts as a zero-length array so callers
		// never get null.
		SVMChannel channel[] = new SVMChannel[0];
		
		if (getServiceState() == SVMServiceState.SVM_SERVICE_STATE_UP)
		{
			channel = new SVMChannel[videoChannels.size()];
			// toArray fills the presized array, giving the caller a snapshot of the list at this
			// moment.
			channel = videoChannels.toArray(channel);
		}
		
		return(channel);
	}
	
	//------------------------------------------------------------------------
	
	private ArrayList<SVMChannel> videoChannelListInternal()
	{
		// A new empty list when the service is not up, the stored list itself otherwise.
		ArrayList<SVMChannel> channelList = new ArrayList<SVMChannel>();
		
		if (getServiceState() == SVMServiceState.SVM_SERVICE_STATE_UP)
		{
			channelList = videoChannels;
		}
		
		return(channelList);
	}
	
	//------------------------------------------------------------------------
	
	private SVMChannel[] dataChannelArrayInternal()
	{
		SVMChannel channel[] = new SVMChannel[0];
		
		if (getServiceState() == SVMServiceState.SVM_SERVICE_STATE_UP)
		{
			channel = new SVMChannel[dataChannels.size()];
			channel = dataChannels.toArray(channel);
		}
		
		return(channel);
	}
	
	//------------------------------------------------------------------------
	
	private ArrayList<SVMChannel> dataChannelListInternal()
	{
		ArrayList<SVMChannel> channelList = new ArrayList<SVMChannel>();
		
		if (getServiceState() == SVMServiceState.SVM_SERVICE_STATE_UP)
		{
			channelList = dataChannels;
		}
		
		return(channelList);
	}
	
	//------------------------------------------------------------------------
	
	private SVMChannel[] fileChannelArrayInternal()
	{
		SVMChannel channel[] = new SVMChannel[0];
		
		if (getServiceState() == SVMServiceState.SVM_SERVICE_STATE_UP)
		{
			channel = new SVMChannel[fileChannels.size()];
			channel = fileChannels.toArray(channel);
		}
		
		return(channel);
	}
	
	//------------------------------------------------------------------------
	
	private ArrayList<SVMChannel> fileChannelListInternal()
	{
		ArrayList<SVMChannel> channelList = new ArrayList<SVMChannel>();
		
		if (getServiceState() == SVMServiceState.SVM_SERVICE_STATE_UP)
		{
			channelList = fileChannels;
		}
		
		return(channelList);
	}
	
	//------------------------------------------------------------------------
	
	private SVMChannel[] audioChannelArrayInternal()
	{
		SVMChannel channel[] = new SVMChannel[0];
		
		if (getServiceState() == SVMServiceState.SVM_SERVICE_STATE_UP)
		{
			channel = new SVMChannel[audioChannels.size()];
			channel = audioChannels.toArray(channel);
		}
		
		return(channel);
	}
	
	//------------------------------------------------------------------------
	
	private ArrayList<SVMChannel> audioChannelListInternal()
	{
		ArrayList<SVMChannel> channelList = new ArrayList<SVMChannel>();
		
		if (getServiceState() == SVMServiceState.SVM_SERVICE_STATE_UP)
		{
			channelList = audioChannels;
		}
		
		return(channelList);
	}
	
	//------------------------------------------------------------------------
	
	@SuppressWarnings("unused")
	private SVMChannel[] probeChannelArrayInternal()
	{
		// Probe channels follow the same service-state rule, though they do not count toward the
		// venue connection.
		SVMChannel channel[] = new SVMChannel[0];
		
		if (getServiceState() == SVMServiceState.SVM_SERVICE_STATE_UP)
		{
			channel = new SVMChannel[probeChannels.size()];
			channel = probeChannels.toArray(channel);
		}
		
		return(channel);
	}
	
	//------------------------------------------------------------------------
	
	@SuppressWarnings("unused")
	private ArrayList<SVMChannel> probeChannelListInternal()
	{
		ArrayList<SVMChannel> channelList = new ArrayList<SVMChannel>();
		
		if (getServiceState() == SVMServiceState.SVM_SERVICE_STATE_UP)
		{
			channelList = probeChannels;
		}
		
		return(channelList);
	}
	
	
	//------------------------------------------------------------------------
	
	private void onDataMessage(Message message)
	{
		// Runs on dataHandler's thread and reads the channel name and payload from the bundle keys
		// "channelName" and "dataBytes".
		Bundle data = message.getData();
		
		String channelName = data.getString("channelName");
		byte dataBytes[] = data.getByteArray("dataBytes");
	
		if (channelName == null)
		{
			Log.d(TAG, "ERROR: could not process callback data; invalid channel name given");
		}
		else if ((dataBytes == null) || (dataBytes.length == 0))
		{
			// An empty payload is dropped like a missing one, so observers never receive zero
			// bytes.
			Log.d(TAG, "ERROR: could not process callback data; invalid data bytes given");
		}
		else
		{
			// Data for a name with no registry entry, for example after its last observer was
			// removed, is logged and dropped.
			SVMDataRegistryEntry entry = dataRegistry.get(channelName);
			
			if (entry != null)
			{
				for (ISVMDataObserver observer : entry.observers)
				{
					if (observer == null)
					{
						Log.d(TAG, "WARN: could not process forward callback data; invalid observer");
					}
					else
					{
						// Every observer is handed the same byte array object, so changes one
						// observer makes are seen by those called after it.
						observer.onData(channelName, dataBytes);
					}
				}
			}
			else
			{
				Log.d(TAG, "ERROR: could not process data callback; data channel '" + channelName + "' not registered");
			}
		}
	}
	
	//------------------------------------------------------------------------
	
	private void onFileMessage(Message message)
	{
		// Mirrors onDataMessage for files, reading the bundle keys "channelName" and "fileName".
		Bundle data = message.getData();
	
		// forward the received file to every observer registered on its channel
		
		String channelName = data.getString("channelName");
		String fileName = data.getString("fileName"); 
		
		if (channelName == null)
		{
			Log.d(TAG, "ERROR: could not process callback file; invalid channel name given");
		}
		else if (fileName == null)
		{
			// Only null is rejected; an empty file name still reaches observers.
			Log.d(TAG, "ERROR: could not process callback file; invalid file name given");
		}
		else
		{
			SVMFileRegistryEntry entry = fileRegistry.get(channelName);
			
			if (entry != null)
			{
				for (ISVMFileObserver observer : entry.observers)
				{
					if (observer == null)
					{
						Log.d(TAG, "WARN: could not process forward callback file; invalid observer");
					}
					else
					{
						// Each non-null observer is called in turn on this handler's thread, with
						// the name exactly as the native service reported it.
						observer.onFile(channelName, fileName);
					}
				}
			}
			else
			{
				Log.d(TAG, "ERROR: could not process file callback; file channel '" + channelName + "' not registered");
			}
		}
	}
	
	
	//------------------------------------------------------------------------
	
	private void registerReceivers()
	{
		// register for channel list changes
		
		channelListReceiver = new BroadcastReceiver() 
		{
	        @Override
	        public void onReceive(Context context, Intent intent) 
	        {
	            // registerReceiver is given no Handler, so this runs on the app's main thread.
	            String action = intent.getAction();
	            
	            Bundle streamData = intent.getExtras();
	            
	            if (action.equals(SVMChannelListener.SVM_VIDEO_CHANNEL_LIST))
	            {
	            	// Each branch swaps in the broadcast's list object, so lists handed out
	            	// earlier by the list getters keep pointing at the old one.
	            	videoChannels = (SVMChannelList) streamData.get("channelList");
	            }
	            else if (action.equals(SVMChannelListener.SVM_DATA_CHANNEL_LIST))
	            {
	            	dataChannels = (SVMChannelList) streamData.get("channelList");
	            	
	            	// Only data and file lists trigger an open pass, because only they have
	            	// observer registries; waiting entries whose names just appeared open here.
	            	openDataChannels();
	            }
	            else if (action.equals(SVMChannelListener.SVM_FILE_CHANNEL_LIST))
	            {
	            	fileChannels = (SVMChannelList) streamData.get("channelList");
	            	
	            	openFileChannels();
	            }
	            else if (action.equals(SVMChannelListener.SVM_AUDIO_CHANNEL_LIST))
	            {
	            	audioChannels = (SVMChannelList) streamData.get("channelList");
	            }
	            else if (action.equals(SVMChannelListener.SVM_PROBE_CHANNEL_LIST))
	            {
	            	probeChannels = (SVMChannelList) streamData.get("channelList");
	            }
	            
	            // the channel lists changed, so re-evaluate the venue connection
	            
	            updateVenueConnection();
	        }
	    };
	
	    // One receiver covers all five list actions; the action string picks which list to
	    // replace.
	    IntentFilter channelListChangedFilter = new IntentFilter();
	    
	    channelListChangedFilter.addAction(SVMChannelListener.SVM_VIDEO_CHANNEL_LIST);
	    channelListChangedFilter.addAction(SVMChannelListener.SVM_DATA_CHANNEL_LIST);
	    channelListChangedFilter.addAction(SVMChannelListener.SVM_FILE_CHANNEL_LIST);
	    channelListChangedFilter.addAction(SVMChannelListener.SVM_AUDIO_CHANNEL_LIST);
	    channelListChangedFilter.addAction(SVMChannelListener.SVM_PROBE_CHANNEL_LIST);
	    
	    // Registers the receiver so that we will listen for
	    // broadcasts (e.g. channel list changes)
	    
	    registerAppReceiver(channelListReceiver, channelListChangedFilter);
	    
		// register for Wi-Fi status changes
		
		wifiStatusReceiver = new BroadcastReceiver() 
		{
	        @Override
	        public void onReceive(Context context, Intent intent) 
	        {
	            String action = intent.getAction();
	            
	            // Wi-Fi up starts a new listener thread and opens waiting channels; Wi-Fi down
	            // stops the listener and closes open channels but leaves the announced lists as
	            // they were.
	            if (action.equals("com.cisco.svm.action.PRIVATE_WIFI_NETWORK_UP"))
	            {
	            	// Wi-Fi network up
	            	Log.i(TAG, "wifi up: starting channel announcement listener");
	            	isWifiUp = true;

	        		startAnnouncementListener();
	        		
	        		openDataChannels();
        			
        			openFileChannels();
	            }
	            else if (action.equals("com.cisco.svm.action.PRIVATE_WIFI_NETWORK_DOWN"))
	            {
	            	// Wi-Fi network down
	            	Log.i(TAG, "wifi down: stopping channel announcement listener");
	            	isWifiUp = false;

	        		stopAnnouncementListener();
	        		
	        		closeDataChannels();
	        		
	        		closeFileChannels();
	            }
	            
	            // Runs for either action: Wi-Fi down forces disconnected even with channels still
	            // listed, while Wi-Fi up with lists left from before reconnects at once.
	            updateVenueConnection();
	        }
	    };
	
	    IntentFilter wifiStatusFilter = new IntentFilter();
	    
	    wifiStatusFilter.addAction("com.cisco.svm.action.PRIVATE_WIFI_NETWORK_UP");
	    wifiStatusFilter.addAction("com.cisco.svm.action.PRIVATE_WIFI_NETWORK_DOWN");
		
	    // Registers the receiver so that we will listen for
	    // broadcasts (e.g. Wi-Fi down/up)
	    
	    registerAppReceiver(wifiStatusReceiver, wifiStatusFilter);
			    
	    // Only logs the state carried in the "serviceState" extra; nothing in the manager changes
	    // because of it.
	    serviceStateReceiver = new BroadcastReceiver() 
		{
	        @Override
	        public void onReceive(Context context, Intent intent) 
	        {
	            SVMServiceState serviceState;
	            
	            Bundle stateData = intent.getExtras();
	           
	            // log the new service state
	            
	            serviceState = (SVMServiceState) stateData.get("serviceState");
	            
	            if (serviceState == SVMServiceState.SVM_SERVICE_STATE_UP)
	            {
	            	Log.i(TAG, "###### APP SERVICE STATE UP");
	            }
	            else if (serviceState == SVMServiceState.SVM_SERVICE_STATE_DOWN)
	            {
	            	Log.i(TAG, "###### APP SERVICE STATE DOWN");
	            }
	        }
	    };
	
	    IntentFilter serviceStateFilter = new IntentFilter();
	    
	    serviceStateFilter.addAction("com.cisco.svm.SERVICE_STATE_CHANGED");
	    
	    // Registers the receiver so that we will listen for
	    // broadcasts (e.g. service down/up)
	    
	    registerAppReceiver(serviceStateReceiver, serviceStateFilter);
	}
	
	//------------------------------------------------------------------------
	
	// Registers a receiver that only accepts broadcasts sent from within this app
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// On API 33 and later the platform flag stops other apps from delivering broadcasts to the
		// receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			// Before Android 13 the flag does not exist, so the receiver asks senders for the app's
			// own signature permission instead.
			context.registerReceiver(receiver, filter, context.getPackageName() + StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX, null);
		}
	}
	
	//------------------------------------------------------------------------
	
	private void unregisterReceivers()
	{
		// Each receiver is unregistered in its own try, so one failure does not skip the others;
		// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		try
		{
			context.unregisterReceiver(wifiStatusReceiver);
		}
		catch (Exception e)
		{
			Log.d(TAG, "could not unregister wifiStatusReceiver; exception");
		}
		
		try
		{
			context.unregisterReceiver(channelListReceiver);
		}
		catch (Exception e)
		{
			Log.d(TAG, "could not unregister channelReceiver; exception");
		}
		
		try
		{
			context.unregisterReceiver(serviceStateReceiver);
		}
		catch (Exception e)
		{
			Log.d(TAG, "could not unregister serviceStateReceiver; exception");
		}
	}
	
	//------------------------------------------------------------------------
	
	private void openDataChannels()
	{
		// For each closed data channel in the data registry, open it once
		// the channel has been announced (i.e. is in the data channel list)
		// and record it as opened
		
		for (SVMDataRegistryEntry entry : dataRegistry.values())
		{
			// A null entry is only logged and skipped.
			if (entry == null)
			{
				Log.e(TAG, "ERROR: Could not close open data channel; invalid registry entry");
			}
			else
			{
				if (entry.state == SVMDataChannelState.CLOSED)
				{
					// An entry whose name is not in the current data list stays CLOSED and is
					// retried on the next pass, run by an observer add, a data list broadcast,
					// Wi-Fi up or start().
					SVMChannel channel = findDataChannel(entry.channelName);
					
					if (channel == null)
					{
						Log.e(TAG, "ERROR: Could not close open data channel; could not find data channel: '" + entry.channelName + "'");
					}
					else
					{
						// Opened by the announced bodyText; the state flips to OPENED after the
						// call without checking a result, and OPENED entries are skipped by later
						// passes, so none is opened twice.
						nativeAPI.dataChannelOpen(dataServiceHandle, channel.bodyText);
						
						// Now record the fact that the channel has been opened
						
						entry.state = SVMDataChannelState.OPENED;
					}
				}
			}
		}
	}
	
	//------------------------------------------------------------------------
	
	private void closeDataChannels()
	{
		// For each of the data channels in the data registry, close it
		// only if the channel is currently open
		
		for (SVMDataRegistryEntry entry : dataRegistry.values())
		{
			if (entry == null)
			{
				Log.e(TAG, "ERROR: Could not close open data channel; invalid registry entry");
			}
			else
			{
				if (entry.state == SVMDataChannelState.OPENED)
				{
					// Only OPENED entries are closed; if the name has since left the data list, no
					// bodyText is found and the entry keeps its OPENED state.
					SVMChannel channel = findDataChannel(entry.channelName);
					
					if (channel == null)
					{
						Log.e(TAG, "ERROR: Could not close open data channel; could not find data channel: '" + entry.channelName + "'");
					}
					else
					{
						// Entries go back to CLOSED rather than leaving the registry, so the next
						// open pass reopens them for the same observers.
						nativeAPI.dataChannelClose(dataServiceHandle, channel.bodyText);
						
						// Now record the fact that the channel has been closed
						
						entry.state = SVMDataChannelState.CLOSED;
					}
				}
			}
		}
	}
	
	//------------------------------------------------------------------------
	
	private void openFileChannels()
	{
		// For each closed file channel in the file registry, open it once
		// the channel has been announced (i.e. is in the file channel list),
		// point received files at the cache directory and record it as opened
		
		for (SVMFileRegistryEntry entry : fileRegistry.values())
		{
			if (entry == null)
			{
				Log.e(TAG, "ERROR: Could not close open file channel; invalid registry entry");
			}
			else
			{
				if (entry.state == SVMFileChannelState.CLOSED)
				{
					SVMChannel channel = findFileChannel(entry.channelName);
					
					if (channel == null)
					{
						Log.e(TAG, "ERROR: Could not close open file channel; could not find file channel: '" + entry.channelName + "'");
					}
					else
					{
						// After each open the receive path is set to the app cache directory; the
						// call takes only the service handle, so it applies to the file service as
						// a whole.
						nativeAPI.fileChannelOpen(fileServiceHandle, channel.bodyText);
						nativeAPI.fileChannelSet_rxfile_path(fileServiceHandle, context.getCacheDir().getAbsolutePath());
						
						// Now record the fact that the channel has been opened
						
						entry.state = SVMFileChannelState.OPENED;
					}
				}
			}
		}
	}
	
	//------------------------------------------------------------------------
	
	private void closeFileChannels()
	{
		// For each of the file channels in the file registry, close it
		// only if the channel is currently open
		
		for (SVMFileRegistryEntry entry : fileRegistry.values())
		{
			// Same rules as closeDataChannels, for the file registry; entries stay registered as
			// CLOSED.
			if (entry == null)
			{
				Log.e(TAG, "ERROR: Could not close open file channel; invalid registry entry");
			}
			else
			{
				if (entry.state == SVMFileChannelState.OPENED)
				{
					SVMChannel channel = findFileChannel(entry.channelName);
					
					if (channel == null)
					{
						Log.e(TAG, "ERROR: Could not close open file channel; could not find file channel: '" + entry.channelName + "'");
					}
					else
					{
						nativeAPI.fileChannelClose(fileServiceHandle, channel.bodyText);
						
						// Now record the fact that the channel has been closed
					
						entry.state = SVMFileChannelState.CLOSED;
					}
				}
			}
		}
	}
	
	//------------------------------------------------------------------------
	
	private void startAnnouncementListener()
	{
		// start() and Wi-Fi up both call this; only the first does work until a stop clears the
		// flag.
		if (!listenerStarted)
		{
			listenerStarted = true;
		
			announceThread = createAnnouncementThread();
			announceThread.setPriority(Thread.MIN_PRIORITY);
			announceThread.start();
		}
	}
	
	//------------------------------------------------------------------------
	
	// Note: the listener thread is not joined; it is only told to quit
	// and exits on its own.
	
	private void stopAnnouncementListener()
	{
		if (listenerStarted)
		{
			listenerStarted = false;
			
			// The quit flag tells the listener's own loop to end; dropping the reference makes the
			// stats methods return empty maps at once, and the next start builds a new listener.
			channelListener.quit = true;
			channelListener = null;
		}
	}

	//------------------------------------------------------------------------

	private Thread createAnnouncementThread()
	{
		Thread announceThread = null;

		// The config lookup for "announce_port" is given SVM_DEFAULT_CHANNEL_LISTENER_PORT as its
		// default.
		int announcePort = StadiumVisionMobile.getConfig().optInt("announce_port", SVM_DEFAULT_CHANNEL_LISTENER_PORT);
		
		// Each call builds a new JSON listener and stores it in channelListener, replacing any
		// earlier one.
		channelListener = new SVMJsonChannelListener(context, SVM_DEFAULT_CHANNEL_LISTENER_IP_ADDR, announcePort);
		announceThread = new Thread(channelListener);

		return (announceThread);
	}

	//------------------------------------------------------------------------

	// NOTE: the venue is never considered connected with no video, data, file
	// or audio channels announced.
	
	private void updateVenueConnection()
	{
		// Probe channels are left out of this test. Example: Wi-Fi up with video 0, data 2, file
		// 0, audio 0 gives connected; the same lists with Wi-Fi down give disconnected.
		if (isWifiUp && ((videoChannels.size() > 0) || (dataChannels.size() > 0) || (fileChannels.size() > 0) || (audioChannels.size() > 0)))
		{
			// If you are connected to the Wi-Fi network AND are receiving channel 
			// announcements, then you are considered to be "connected to the venue" 
			
			if (connectedToVenue == false)
			{
				connectedToVenue = true;

				// Sent only on the change from false to true, so further list updates while
				// connected send nothing.
				Intent intent = new Intent("com.cisco.svm.VENUE_CONNECTED");
				
				context.sendBroadcast(intent);
			}
		}
		else
		{
			if (connectedToVenue == true)
			{
				connectedToVenue = false;
				
				// Sent once per disconnect; a manager that was never connected sends nothing here.
				Intent intent = new Intent("com.cisco.svm.VENUE_DISCONNECTED");
				
				context.sendBroadcast(intent);
			}     		
		}
	}

	//------------------------------------------------------------------------
	
	SVMChannel findVideoChannel(String channelName)
	{
		// All finders share findChannelInList; findAudioChannel alone is public, the others
		// package-private.
		return(findChannelInList(channelName, videoChannels));
	}
	
	//------------------------------------------------------------------------
	
	SVMChannel findDataChannel(String channelName)
	{
		return(findChannelInList(channelName, dataChannels));
	}
	
	//------------------------------------------------------------------------

	SVMChannel findFileChannel(String channelName)
	{
		return(findChannelInList(channelName, fileChannels));
	}

	//------------------------------------------------------------------------

	public SVMChannel findAudioChannel(String channelName)
	{
		return(findChannelInList(channelName, audioChannels));
	}

	//------------------------------------------------------------------------

	SVMChannel findProbeChannel(String channelName)
	{
		return(findChannelInList(channelName, probeChannels));
	}

	//------------------------------------------------------------------------
	
	SVMChannel findChannelInList(String channelName, SVMChannelList channelList)
	{
		// A linear scan returning the first channel whose name equals the argument exactly; a null
		// or unknown name yields null, and a later channel with the same name is never returned.
		SVMChannel match = null;
		
		for (SVMChannel channel : channelList)
		{
			if (channel.name.equals(channelName))
			{
				match = channel;
				break;
			}
		}
		
		return(match);
	}
}
