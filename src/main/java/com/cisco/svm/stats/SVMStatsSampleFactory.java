package com.cisco.svm.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.app.StadiumVisionMobileHelper;
import com.cisco.svm.channel.SVMChannel;
import com.cisco.svm.device.SVMBatteryInfo;
import com.cisco.svm.location.SVMLocation;
import com.cisco.svm.net.SVMWifiInfo;
import com.cisco.svm.time.SVMTimeUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a sample of statistics in JSON format
 *
 */
public class SVMStatsSampleFactory {

	private static final String TAG = "SVM-STATS-SAMPLE-FACTORY";
	private static final long CPU_REFRESH_INTERVAL_MS = 10000;
	
	private ObjectMapper mapper;
	private Context context;
	private ObjectNode sampleNode;
	private ISVMStatsDataSource dataSource;
	private SVMStatsCpuLoadInfo cpuLoadInfo;
	private long prevCpuTotal;
	private long prevCpuIdle;
	private long lastCpuSampleTime;
	
	/**
	 * Constructor for SVMStatsSampleFactory
	 *
	 * @param c the context
	 * @param dataSource the source of the stats data
	 */
	public SVMStatsSampleFactory(Context c, ISVMStatsDataSource dataSource) {
		context = c;
		this.dataSource = dataSource;
		mapper = new ObjectMapper();
		cpuLoadInfo = new SVMStatsCpuLoadInfo();
		prevCpuTotal = 0;
		prevCpuIdle = 0;
		lastCpuSampleTime = 0;
	}
	
	/**
	 * Generate a stats sample and return it.
	 * @return the new stats sample
	 */
	public SVMStatsSample createStatsSample() {
		
		// create placeholder for output
		SVMStatsSample sample = new SVMStatsSample();
		sample.json = mapper.createObjectNode();
		
		// work directly with JsonNodes
		if (dataSource != null) {
			// Kept in a field so toString() can serialize the most recent sample; without a data
			// source the sample is an empty object.
			sampleNode = sample.json;
		
			// start adding info to JSON object here...
			addAppInfo(sampleNode);
			addSdkVersion(sampleNode);
			addTimestamp(sampleNode);
			addLicenseInfo(sampleNode);
			addDeviceInfo(sampleNode);
			// All four channel kinds go into one shared "channels" array in this order: video,
			// audio, data, file.
			ArrayNode channelsArrayNode = sampleNode.putArray("channels");
			addAllVideoChannelsToList(channelsArrayNode);
			addAllAudioChannelsToList(channelsArrayNode);
			addAllDataChannelsToList(channelsArrayNode);
			addAllFileChannelsToList(channelsArrayNode);
			addCpuStats(sampleNode);
			addWifiInfo(sampleNode);
			addBatteryInfo(sampleNode);
			addLocation(sampleNode);
			addStatsManagerStats(sampleNode);
			addChannelManagerStats(sampleNode);
			// Events are added last because addEvents() clears the data source's list after
			// copying it.
			addEvents(sampleNode);
		}
		
		return sample;
	}
	
	/**
	 * Add various events to the JSON data object
	 */
	private void addEvents(ObjectNode rootNode) {
		
		// get list of events
		ArrayList<ObjectNode> events = dataSource.getEventList();
		if (events == null)
			return;
		
		// get number of events
		int size = events.size();
		if (size <= 0)
			return;
		
		// add each event to the list
		ArrayNode eventArray = mapper.createArrayNode();
		// The "events" key appears only when at least one event is pending.
		rootNode.put("events", eventArray);

		for (int i=0; i<size; i++) {
			eventArray.add(events.get(i));
		}
		
		// reset events in the data source
		dataSource.resetEventList();		
	}

	/**
	 * A channel entry is written only when channelInfo carries a channel; player, streamer and
	 * decoder stats are attached to that entry.
	 */
	private void addChannel(ArrayNode channelsArrayNode,
			SVMStatsChannelInfo channelInfo, String channelType) {
		
		SVMChannel channel = channelInfo.channel;
		if(channel != null){
			ObjectNode channelNode = channelsArrayNode.addObject();
			channelNode.put("name", channel.name);
			channelNode.put("channelType", channelType);
			channelNode.put("sessionNum", channel.sessionNum);
			channelNode.put("bandwidthKbps", channel.bandwidthKbps);
			channelNode.put("state", channelInfo.state);
			channelNode.put("sessionUUID", channelInfo.sessionUUID);
			channelNode.put("sessionUptimeSecs", channelInfo.sessionUptimeSecs);
			this.addPlayerStats(channelNode);
		}
	}
	
	public void addAllVideoChannelsToList(ArrayNode channelsArrayNode){

		// Video channels (type 1)
		SVMStatsChannelInfo videoChannel = dataSource.getVideoChannelInfo();
		// getVideoChannelInfo() must not return null; only a channel of type 1 is reported as
		// video.
		if(videoChannel.channel != null){
			if(videoChannel.channel.type == 1){
				addChannel(channelsArrayNode, videoChannel, "VIDEO");
			}
		}
	}
	
	public void addAllAudioChannelsToList(ArrayNode channelsArrayNode){

		// Audio channels (type 3)
		SVMStatsChannelInfo audioChannel = dataSource.getAudioChannelInfo();
		if(audioChannel.channel != null){
			// Only a channel of type 3 is reported as audio.
			if(audioChannel.channel.type == 3){
				addChannel(channelsArrayNode, audioChannel, "AUDIO");
			}
		}
	}
	
	public void addAllDataChannelsToList(ArrayNode channelsArrayNode){
		JsonNode channels = null;
		String dataServiceStatsString = StadiumVisionMobileHelper.getStatsString(StadiumVisionMobile.StatsComponent.DATA_SERVICE);
		
		// Parse the data service stats into JsonNodes
		try{
			// A parse failure leaves channels null and adds nothing; a stopped manager returns
			// "{}", which is not an array and is ignored.
			channels = mapper.readTree(dataServiceStatsString);
		}catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Add the data services stats to the channels list
		if(channels != null){
			// Each array element is added as its own channel entry, not nested.
			if(channels.isArray()){
				Iterator<JsonNode> channelsIter = channels.getElements();
				while(channelsIter.hasNext()){
					channelsArrayNode.add((JsonNode)channelsIter.next());
				}
			}
		}
	}
	
	public void addAllFileChannelsToList(ArrayNode channelsArrayNode){
		JsonNode channels = null;
		String fileServiceStatsString = StadiumVisionMobileHelper.getStatsString(StadiumVisionMobile.StatsComponent.FILE_SERVICE);
		
		// Parse the file service stats into JsonNodes
		try{
			channels = mapper.readTree(fileServiceStatsString);
		}catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Add the file services stats to the channels list
		if(channels != null){
			if(channels.isArray()){
				Iterator<JsonNode> channelsIter = channels.getElements();
				while(channelsIter.hasNext()){
					channelsArrayNode.add((JsonNode)channelsIter.next());
				}
			}
		}
	}
	
	private void addAppInfo(ObjectNode rootNode) {
		rootNode.put("appSessionUUID", dataSource.getAppSessionUUID());
		
		// get app package name and version string
		String pkgName = "";
		String vname = "";

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pkgName = pInfo.packageName;
			vname = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		ObjectNode appNode = rootNode.putObject("app");
		appNode.put("name", pkgName);
		appNode.put("version", vname);		
	}
	
	private void addSdkVersion(ObjectNode rootNode) {
		ObjectNode verNode = rootNode.putObject("version");
		verNode.put("sdk", dataSource.getSdkVersion());
	}
	
	private void addTimestamp(ObjectNode rootNode) {
		long serverTimeOffset = dataSource.getServerTimestampOffset();
		ObjectNode tsNode = rootNode.putObject("timestamp");
		SVMTimeUtils.buildJsonTimestampObjWithOffset(tsNode, serverTimeOffset);
	}
	
	private boolean addLicenseInfo(ObjectNode rootNode) {
		boolean licenseObjectIncluded = false;
		// The "license" object is always created, even when empty; the return value tells whether
		// license data was read.
		ObjectNode licenseObject = rootNode.putObject("license");
		JSONObject appConfig = dataSource.getLicenseConfig();
		
		if (appConfig == null) {
			Log.d(TAG, "ERROR: app configuration not available; not adding license info to stats");
		} else if (!appConfig.has("license")) {
			Log.d(TAG, "ERROR: Licensing information not included in app configuration; ignoring channel");
		} else {
			
			// add license-specific stats
			try {
				
				JSONObject license = appConfig.getJSONObject("license");
				String str;

				// Venue Name (leave field out if not available)
				str = getLicenseString(license, "venueName");
				// Missing or empty license strings are left out of the sample rather than sent as
				// empty values.
				if (str != null && !str.equals("")) {
					licenseObject.put("venueName", str);
				}
				// Owner Name
				str = getLicenseString(license, "contentOwner");
				if (str != null && !str.equals("")) {
					licenseObject.put("contentOwner", str);
				}
				// App Developer Name
				str = getLicenseString(license, "appDeveloper");
				if (str != null && !str.equals("")) {
					licenseObject.put("appDeveloper", str);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			licenseObjectIncluded = true;
		}
		
		return licenseObjectIncluded;
	}
	
	private void addDeviceInfo(ObjectNode rootNode) {
		ObjectNode devNode = rootNode.putObject("device");
		devNode.put("uuid", dataSource.getDeviceUUID());
		devNode.put("osType", "android");
		devNode.put("osVersion", Build.VERSION.RELEASE);
		devNode.put("osSdk", Build.VERSION.SDK);
		devNode.put("brand", Build.BRAND);
		devNode.put("manufacturer", Build.MANUFACTURER);
		devNode.put("model", Build.MODEL);
		devNode.put("cpuABI", Build.CPU_ABI);
	}
	
	private void addCpuStats(ObjectNode rootNode) { 
		
		// determine whether we should update the CPU sample now
		long now = System.currentTimeMillis();
		// /proc/stat is read at most once per 10 s; samples in between reuse the last CPU figures.
		if (now - lastCpuSampleTime > CPU_REFRESH_INTERVAL_MS) {
			lastCpuSampleTime = now;
			updateCpuLoad();
		}
		
		// convert cpu load object to JSON, using an intermediate Map as a conversion proxy
		HashMap<String,Object> mappings = cpuLoadInfo.getStats();
		// Conversion failure leaves "cpu" out of the sample.
		ObjectMapper m = new ObjectMapper();
	    JsonNode jNode;
	    
		try {
			jNode = m.<JsonNode>convertValue(mappings , JsonNode.class);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		}

		// put the cpu stats into the JSON doc
		rootNode.put("cpu", jNode);
	}
	
	/**
	 * Add the wifi information to the provided JSON object
	 * @param rootNode the JSON node to hold the wifi info object
	 */
	private void addWifiInfo(ObjectNode rootNode) {
		ObjectNode wifiObject = rootNode.putObject("wifi");
		SVMWifiInfo wifiInfo = dataSource.getWifiInfo();
		// getWifiInfo() must not return null; each field is copied as it stands.
		wifiObject.put("status", wifiInfo.isWifiUp ? "UP" : "DOWN");
		wifiObject.put("sessionUUID", wifiInfo.sessionUUID);
		wifiObject.put("sessionUptimeMs", wifiInfo.getSessionUptimeMs());
		wifiObject.put("ssid", wifiInfo.ssid);
		wifiObject.put("bssId", wifiInfo.bssId);
		wifiObject.put("apName", wifiInfo.apName);
		wifiObject.put("linkSpeed", wifiInfo.linkSpeed);
		wifiObject.put("linkSpeedUnits", wifiInfo.linkSpeedUnits);
		wifiObject.put("frequency", wifiInfo.frequency);
		wifiObject.put("wifiChannel", wifiInfo.channel);
		wifiObject.put("rssi", wifiInfo.rssi);
		wifiObject.put("rssiUnits", "dBm");
		wifiObject.put("ipAddress", wifiInfo.ipAddress);
		wifiObject.put("macAddress", wifiInfo.macAddress);
		wifiObject.put("rssiSignalLevel", wifiInfo.rssiSignalLevel);
		wifiObject.put("networkId", wifiInfo.networkId);
		wifiObject.put("isWifiSsidHidden", wifiInfo.isWifiSsidHidden ? "YES" : "NO");
		wifiObject.put("wifiUpEvents", wifiInfo.numWifiUp);
		wifiObject.put("wifiDownEvents", wifiInfo.numWifiDown);
		wifiObject.put("wifiBssidChangedEvents", wifiInfo.numBssIdChange);
	}
	
	/**
	 * Add the battery information to the provided JSON object
	 * @param rootNode the JSON node to hold the battery info object
	 */
	private void addBatteryInfo(ObjectNode rootNode) {
		ObjectNode batteryObject = rootNode.putObject("battery");
		SVMBatteryInfo batteryInfo = dataSource.getBatteryInfo();
		// The charge percentage is truncated toward zero, e.g. 87.9 becomes 87.
		batteryObject.put("percentCharged", (int)batteryInfo.percentCharged);
		batteryObject.put("state", batteryInfo.isCharging ? "CHARGING" : "UNPLUGGED");
	}
	
	/**
	 * Add the player stats to the provided JSON object
	 * @param channelNode the JSON node to hold the player/decoder/svsr stats
	 */
	private void addPlayerStats(ObjectNode channelNode) {
		JsonNode playerNode = null;
		JsonNode svsrNode = null;
		JsonNode decoderNode = null;
		
		// fetch player stats, translate into JSON objects
		SVMStatsVideoPlayerInfo playerInfo = dataSource.getVideoPlayerInfo();
		// Any empty stats string skips all three; a null stats string is skipped on its own
		// below.
		if (playerInfo == null || "".equals(playerInfo.getPlayerStats()) || 
				"".equals(playerInfo.getSvsrStats()) || "".equals(playerInfo.getDecoderStats())) { 
			Log.i(TAG, "No player stats, returning");
			return;
		}
		
		// Parse the player stats into JsonNodes
		try {
			playerNode = (playerInfo.getPlayerStats() != null) ? mapper.readTree(playerInfo.getPlayerStats()) : null;
			svsrNode = (playerInfo.getSvsrStats() != null) ? mapper.readTree(playerInfo.getSvsrStats()) : null;
			decoderNode = (playerInfo.getDecoderStats() != null) ? mapper.readTree(playerInfo.getDecoderStats()) : null;
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// add player stats to root node
		if (playerNode != null) {	
			channelNode.put("player", playerNode);
		}
		if (svsrNode != null) {	
			channelNode.put("streamer", svsrNode);			
		}
		if (decoderNode != null) {	
			channelNode.put("decoder", decoderNode);			
		}
	}
	
	private void addLocation(ObjectNode rootNode) {
		SVMLocation loc = dataSource.getCurrentLocation();
		
		// leave this info out if latitude and longitude aren't non-zero
		if (loc == null || loc.latitude == 0 || loc.longitude == 0) {
			return;
		}
		
		ObjectNode locObj = rootNode.putObject("location");
		locObj.put("latitude", loc.latitude);
		locObj.put("longitude", loc.longitude);		
	}
	
	private void addStatsManagerStats(ObjectNode rootNode) {
		SVMStatsManagerStats statsManagerStats = dataSource.getStatsManagerStats();

		// convert the stats object into a JSON object, 
		// using an intermediate Map as a conversion proxy
		HashMap<String,Object> mappings = statsManagerStats.getStats();
		ObjectMapper m = new ObjectMapper();
	    JsonNode jNode;
	    
		try {
			jNode = m.<JsonNode>convertValue(mappings , JsonNode.class);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		}

		// put the stats manager stats into the JSON doc
		rootNode.put("statsManager", jNode);
	}
	
	private void addChannelManagerStats(ObjectNode rootNode) {

		// convert the stats object into a JSON object, 
		// using an intermediate Map as a conversion proxy
		HashMap<String,Object> mappings = dataSource.getChannelManager().getStatsObject();
		ObjectMapper m = new ObjectMapper();
	    JsonNode jNode;
	    
		try {
			jNode = m.<JsonNode>convertValue(mappings , JsonNode.class);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		}

		// put the channel manager stats into the JSON doc
		rootNode.put("channelManager", jNode);
	}
	
	/**
	 * Returns a String attribute from the license object
	 *
	 * @param license the license object from the app configuration
	 * @param fieldname the name of the license string
	 * @return the string value, or null if not found
	 */
	private String getLicenseString(JSONObject license, String fieldname) {
		String value = null;

		// Returns null when the field is absent or unreadable, and the stored value (possibly
		// empty) otherwise.
		if (!license.has(fieldname)) {
			Log.d(TAG, "license object does not contain '" + fieldname + "' property; ignoring channel");

		} else {
			try {
				value = license.getString(fieldname);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			if (value == null || value.equals("")) {
				Log.d(TAG, "ERROR: '" + fieldname + "' not included in license object; ignoring channel");
			}
		}

		return value;
	}
	
	/**
	 * Convert the most recent stats sample <code>sampleNode</code> to JSON format
	 * and return it
	 * @return sampleString JSON format 
	 */
	@Override
	public String toString() {
		// Returns null if serialization fails; before any sample, sampleNode is null.
		String sampleString = null;
		try {
			sampleString = mapper.writeValueAsString(sampleNode);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sampleString;
	}
	
	private void updateCpuLoad() {
		float cpuLoadPercentage;
		RandomAccessFile reader = null;

		// update average CPU load from /proc/stat
		try {
			reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			// Splitting on a single space relies on the two spaces after "cpu" in the first line,
			// which puts user time at index 2 and idle at index 5.
			String[] toks = load.split(" ");
			long idle1 = Long.parseLong(toks[5]);
			long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
			// The first reading only sets the baseline; the load percentage needs two readings.
			if (prevCpuIdle != 0 && prevCpuTotal != 0) {
				// Example: busy goes 1000 to 1300 and idle 5000 to 5700, so load is 300 / 1000 =
				// 0.3, stored as 30.
				cpuLoadPercentage = ((float)(cpu1 - prevCpuTotal))  / (cpu1 + idle1 - (prevCpuTotal + prevCpuIdle));
				cpuLoadInfo.cpuLoadPercentage = (int)(cpuLoadPercentage*100);
			}
			prevCpuIdle = idle1;
			prevCpuTotal = cpu1;

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// update 1, 5, 15 min CPU load averages from /proc/loadavg
		try {
			reader = new RandomAccessFile("/proc/loadavg", "r");
			String avgLoad = reader.readLine();
			String[] avgToks = avgLoad.split(" ");

			try {
				// round to 2 decimal precision
				cpuLoadInfo.avgCpuLoad1Min = (float)Math.round(Float.parseFloat(avgToks[0])*100)/100;
			} catch (NumberFormatException e) {
				cpuLoadInfo.avgCpuLoad1Min = 0;
			}
			try {
				// round to 2 decimal precision
				cpuLoadInfo.avgCpuLoad5Min = (float)Math.round(Float.parseFloat(avgToks[1])*100)/100;
			} catch (NumberFormatException e) {
				cpuLoadInfo.avgCpuLoad5Min = 0;
			}
			try {
				// round to 2 decimal precision
				cpuLoadInfo.avgCpuLoad15Min = (float)Math.round(Float.parseFloat(avgToks[2])*100)/100;
			} catch (NumberFormatException e) {
				cpuLoadInfo.avgCpuLoad15Min = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
	}
}
