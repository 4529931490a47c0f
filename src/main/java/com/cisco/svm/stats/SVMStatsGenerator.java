package com.cisco.svm.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.app.StadiumVisionMobile.StatsComponent;
import com.cisco.svm.inventory.SVMStreamer;
import com.cisco.svm.inventory.SVMStreamerList;
import com.cisco.svm.media.NativePlayer;
import com.cisco.svm.thread.SVMRunnable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 
 * The SVMStatsGenerator class can be used to periodically generate stats data.  It creates an
 * SVMStatsDataSource and an SVMStatsSampleFactory, and samples stats data at the interval given
 * by the statsSampleIntervalMs parameter.
 * 
 * Samples are written as a single gzipped JSON array into an in-memory buffer.  Once enough
 * samples for one publishing interval (statsPublishIntervalMs) have been collected, the buffer
 * is uploaded to each of the allowed stats reporter urls.  The sample and publishing intervals
 * are updated from the streamer inventory whenever it changes.
 *
 */
public class SVMStatsGenerator extends SVMRunnable {

	public static String TAG = "CISCO-STATS-GENERATOR";
	
	public static int DEFAULT_STATS_POLLING_INTERVAL_MS = 3000;
	public static int DEFAULT_STATS_PUBLISHING_INTERVAL_MS = 60000;
	public static String DEFAULT_STATS_PUBLISHING_URL = "http://203.0.113.10/upload/stats_upload.php";
	public static String DEFAULT_STATS_OUTPUT_SUBDIRECTORY = "svm_stats";

	// stats generation interval parameters
	public int statsSampleIntervalMs;
	
	// stats publishing interval parameters
	public int statsPublishIntervalMs;
		
	// SVM stats output parameters
	public String statsSubDirectoryName;
		
	private Context context;	
	
	// streaming inventory (may contain one or more streamers)
	private SVMStreamerList streamerList;

	private BroadcastReceiver inventoryChangedReceiver;
	
	private File storageRoot;
	
	private ObjectMapper mapper;
	private NativePlayer nativeAPI;
	SVMStatsManagerStats statsManagerStats;
		
	private SVMStatsSampleFactory sampleFactory;
	private ArrayList<SVMStatsSample> pendingSamples;
	private int samplesPerPublish;
	
	private ByteArrayOutputStream outputBuffer;
	private GZIPOutputStream gzipStream;
	private boolean firstSample;
	
	// cached native player stats strings, as returned by the getStatsString() API
	public String jsonPlayerStats;
	public String jsonStreamerStats;
	public String jsonDecoderStats;
	public String jsonDataStats;
	public String jsonFileStats;
	
	// cached and pre-built json nodes for each native player stat set
	public JsonNode jsonPlayerStatsNode;
	public JsonNode jsonStreamerStatsNode;
	public JsonNode jsonDecoderStatsNode;
	public JsonNode jsonDataStatsNode;
	public JsonNode jsonFileStatsNode;
	
	public SVMStatsGenerator(Context appContext) {
		super();

		// cache the application's context
		context = appContext;

		// initialize the sample generation parameters with default values
		storageRoot = Environment.getExternalStorageDirectory();
		statsSampleIntervalMs = DEFAULT_STATS_POLLING_INTERVAL_MS;
		statsPublishIntervalMs = DEFAULT_STATS_PUBLISHING_INTERVAL_MS;		
		samplesPerPublish = statsPublishIntervalMs / statsSampleIntervalMs;
		statsSubDirectoryName = DEFAULT_STATS_OUTPUT_SUBDIRECTORY;
		
		// create a data source and a stats sample factory object reference
		SVMStatsDataSource dataSource = new SVMStatsDataSource(appContext);
		sampleFactory = new SVMStatsSampleFactory(appContext, dataSource);
		
		// cache a set of pending samples as the periodic sample data gets generated
		pendingSamples = new ArrayList<SVMStatsSample>();

		// cache an object mapper reference
		mapper = new ObjectMapper();

		// cache a native player API object reference
		nativeAPI = NativePlayer.getInstance();
		
		// cache a stats manager object reference
		statsManagerStats = StadiumVisionMobile.getStatsManagerStats();
		
		// start with empty json objects until the first stats refresh
		jsonPlayerStats = "{}";
		jsonStreamerStats = "{}";
		jsonDecoderStats = "{}";
		jsonDataStats = "{}";
		jsonFileStats = "{}";
		
		// pre-build json node objects for the cached native player stats
		try {
			this.jsonPlayerStatsNode = mapper.readTree(jsonPlayerStats);
			this.jsonStreamerStatsNode = mapper.readTree(jsonStreamerStats);
			this.jsonDecoderStatsNode = mapper.readTree(jsonDecoderStats);
			this.jsonDataStatsNode = mapper.readTree(jsonDataStats);
			this.jsonFileStatsNode = mapper.readTree(jsonFileStats);
		} catch (IOException e) {
			Log.e(TAG, "ERROR: could not initialize cached json stats objects");
			e.printStackTrace();
		}
		
		// register a receiver to update sample generation / publishing parameters from the streamer inventory
		registerInventoryReceiver();
	}

	@Override
	public void run() {
		super.run();
		Log.i(TAG, "Stats Generator thread started");

		// loop at a regular interval, capturing stats samples (e.g. every 3 seconds)
		while (!quit) {
			refreshNativeStats();
			collectSample();
			try {
				Thread.sleep(statsSampleIntervalMs);
			} catch (InterruptedException e) {
					e.printStackTrace();
			}
		}

		// upload any outstanding samples before exiting
		if(pendingSamples.size() > 0) {
			finishBatch();
		}
		Log.i(TAG, "Stats Generator thread stopped");

	}

	/**
	 * Used to stop the stats generator thread
	 * 
	 */
	public void stop() {
		quit = true;
		// unregister broadcast receivers
		unregisterInventoryReceiver();

	}
	
	/*	Register a custom broadcast receiver to receive the streamer
	 *	list whenever the inventory changes.  The stats generator then
	 *	updates its sample and publishing parameters.
	 */
	private void registerInventoryReceiver() {
		inventoryChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				
				// retrieve the streamer list from the bundle
				streamerList = (SVMStreamerList) bundle.get("com.cisco.sv.INVENTORY_STREAMER_LIST_TAG");
				
				// update upload parameters based on the new streamer inventory
				updateParameters();

			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cisco.sv.INVENTORY_CHANGED");
		// not exported: only this app's own broadcasts reach it
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(inventoryChangedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(inventoryChangedReceiver, intentFilter, context.getPackageName() + StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX, null);
		}
	}
	
	private void unregisterInventoryReceiver() {
		try {
			context.unregisterReceiver(inventoryChangedReceiver);
		} catch (Exception e) {
			Log.d(TAG, "could not unregister inventoryChangedReceiver; exception");
		}
	}
	
	/*	Pick a streamer from the streamer list and, if it carries valid sample and
	 *	publishing intervals, update the local statsSampleIntervalMs and
	 *	statsPublishIntervalMs values and the number of samples per publish.
	 * 
	 */
	private void updateParameters() {
		if(streamerList.size() == 0) {
			Log.e(TAG, "Cannot update sample and publishing parameters: no streamer object available");
			return;
		}
		
		// grab the first streamer in the list 
		SVMStreamer streamerToUse = streamerList.get(0);
		if(streamerToUse == null) {
			Log.e(TAG, "Cannot update sample and publishing parameters: invalid streamer object");
			return;			
		}
				
		// if there is more than one streamer, use the streamer with the smaller ip
		for(int index = 1; index < streamerList.size(); index++) {
			SVMStreamer streamer = streamerList.get(index);
			String lastSelectedStreamerIp = streamerToUse.getIpAddress();
			String streamerIp = streamer.getIpAddress();
			
			if(lastSelectedStreamerIp != null && streamerIp != null) {
				if(lastSelectedStreamerIp.compareTo(streamerIp) > 0) {
					streamerToUse = streamer;
				}
			}			
		}
		
		// update the sample and upload intervals based on the selected streamer
		if(streamerToUse.getStatsSampleIntervalMs() > 0 && streamerToUse.getStatsPublishIntervalMs() > 0) {
			statsSampleIntervalMs = streamerToUse.getStatsSampleIntervalMs();
			statsPublishIntervalMs = streamerToUse.getStatsPublishIntervalMs();
			
			if(statsPublishIntervalMs > statsSampleIntervalMs) {
				samplesPerPublish = statsPublishIntervalMs/statsSampleIntervalMs;
			}
			else {
				samplesPerPublish = 1;
			}
		}
		
	}
	
	/**
	 * Used to create a stats sample object and write it to 
	 * the gzipped output buffer, publishing the batch once it is full.
	 */
	private void collectSample() {
		
		if(pendingSamples.size() == 0) {
			startBatch();
			writeArrayOpen();
		}
		
	    SVMStatsSample statsSample = createStatsSample();
	    writeSample(statsSample);
	    pendingSamples.add(statsSample);
	    
	    if(pendingSamples.size() >= samplesPerPublish) {
	    	finishBatch();
	    	pendingSamples.clear();
	    }

	}

	/**
	 * Used to create and return a stats sample object.
	 * @return {@link SVMStatsSample}
	 */
	private SVMStatsSample createStatsSample() {
		return sampleFactory.createStatsSample();
	}

	/**
	 * Used to update the polled native player stats strings
	 */
	private void refreshNativeStats() {
		try {
			if(nativeAPI == null) {
				Log.e(TAG, "ERROR: invalid native player reference; could not update cached video player stats");
				return;
			}
			jsonPlayerStats = nativeAPI.getStatsString(StatsComponent.PLAYER);
			jsonStreamerStats = nativeAPI.getStatsString(StatsComponent.SVSR);
			jsonDecoderStats = nativeAPI.getStatsString(StatsComponent.DECODER);
			jsonDataStats = nativeAPI.getStatsString(StatsComponent.DATA_SERVICE);
			jsonFileStats = nativeAPI.getStatsString(StatsComponent.FILE_SERVICE);
			
			if(jsonPlayerStats == null) jsonPlayerStats = "{}";
			if(jsonStreamerStats == null) jsonStreamerStats = "{}";
			if(jsonDecoderStats == null) jsonDecoderStats = "{}";
			if(jsonDataStats == null || jsonDataStats.equals("")) jsonDataStats = "{}";
			if(jsonFileStats == null || jsonFileStats.equals("")) jsonFileStats = "{}";
			
			this.jsonPlayerStatsNode = mapper.readTree(jsonPlayerStats);
			this.jsonStreamerStatsNode = mapper.readTree(jsonStreamerStats);
			this.jsonDecoderStatsNode = mapper.readTree(jsonDecoderStats);
			this.jsonDataStatsNode = mapper.readTree(jsonDataStats);
			this.jsonFileStatsNode = mapper.readTree(jsonFileStats);
			
		}
		catch (IOException e) {
			Log.e(TAG, "ERROR: Could not parse cached json video player stats strings");
			e.printStackTrace();
		}

	}
	
	private void startBatch() {
		outputBuffer = new ByteArrayOutputStream();
		try {
			gzipStream = new GZIPOutputStream(outputBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		firstSample = true;
	}
	
	private void finishBatch() {
		
		writeArrayClose();			
		finishGzip();			
		publishBatch();			
		closeStreams();		
	    
	}
	
	private void writeArrayOpen() {
		// write an array open bracket to the output buffer
		String outputStr = "[\n";
		byte[] outputBytes = outputStr.getBytes();
		try {
			gzipStream.write(outputBytes, 0, outputBytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void writeArrayClose() {
		// write an array close bracket to the output buffer
		String outputStr = "\n]\n";
		byte[] outputBytes = outputStr.getBytes();
		try {
			gzipStream.write(outputBytes, 0, outputBytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void writeSample(SVMStatsSample statsSample) {
			
		try {
			String outputStr = statsSample.toString();
			if(firstSample) {
				firstSample = false;
			}
			else {
				outputStr = ",\n" + outputStr;
			}
	        byte[] outputBytes = outputStr.getBytes();
	        gzipStream.write(outputBytes, 0, outputBytes.length);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	private void finishGzip() {
		try {
			gzipStream.finish();
			outputBuffer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void closeStreams() {
		try {
			gzipStream.close();
			outputBuffer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/*	Uploads the gzipped output buffer if the statsPublishIntervalMs configuration value
	 *	is greater than 0.
	 */
	private void publishBatch() {
		

		// publishing is disabled unless the interval is positive
		if(statsPublishIntervalMs > 0) {
									
			// get the bytes for output file
			byte[] outputFileBytes = outputBuffer.toByteArray();
			
			// construct a filename for the output file
			String fileName = buildFileName();
			
			// loop through the stats reporter urls
			for(String reporterUrl : StadiumVisionMobile.getAllowedReporterUrls()) {
				
				// upload the file contents to this reporter's url
				uploadStats(outputFileBytes, reporterUrl, fileName);			
			}

		}

	}

	private String buildFileName() {
		// construct a filename for the output file
		StringBuffer fileName = new StringBuffer();
		fileName.append("svm_stats");
		fileName.append("-");
		fileName.append(Long.toString(System.currentTimeMillis()));
		fileName.append("-");
		fileName.append(StadiumVisionMobile.appSessionUUID);
		fileName.append(".txt.gz");
		
		return fileName.toString();
	}

	private void createSubDirectory(String subDirectoryName) {
		File subDirectory = new File(storageRoot, subDirectoryName);
		if (false == subDirectory.mkdirs()) {
			// could not create the dir; probably because it exists already
		}
	}
	
	private void saveToStorage(byte[] outputFileBytes, String fileName) {
		// check that we can write to external storage
		String state = Environment.getExternalStorageState();
		if (false == state.equals(Environment.MEDIA_MOUNTED)) {
			Log.i(TAG, "cannot write stats: external storage not available on device");
			return;
		}

		// continue only if the SVMStats sub-directory exists and is writeable
		File subDirectory = new File(storageRoot, statsSubDirectoryName);
		if (subDirectory.canWrite() == false) {
			Log.i(TAG, "cannot write to stats sub-directory on device's external storage");
			return;
		}

		// create a new file stream to write to
		File file = new File(subDirectory, fileName);
		FileOutputStream fileOutputStream;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// write the gzipped data to the fileOutputStream
		try {
			fileOutputStream.write(outputFileBytes, 0, outputFileBytes.length);
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private String uploadStats(byte[] outputFileBytes, String reporterUrl, String fileName) {
		
		String returnMsg = null;
		
		// update the number of upload attempts
		++statsManagerStats.numUploadAttempts;
		
		try {
			// configure the http connection and socket timeouts
		    BasicHttpParams params = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(params, 5000);
		    HttpConnectionParams.setSoTimeout(params, 10000);
		    
			HttpClient httpClient = new DefaultHttpClient(params);
			httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httpPost = new HttpPost(reporterUrl);
			MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			multiPartEntity.addPart("returnformat", new StringBody("json"));
			multiPartEntity.addPart("file", new ByteArrayBody(outputFileBytes, "application/x-gzip", fileName));		
			httpPost.setEntity(multiPartEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			// read the HTTP response
			BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"), 8192);
			returnMsg = in.readLine();
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.i(TAG, "Stats Generator HTTP upload success: url = " + reporterUrl + " status " + Integer.toString(statusCode) + " reason " + httpResponse.getStatusLine().getReasonPhrase());
			Log.d(TAG, "response " + returnMsg);
 
			// update the number of upload successes / rejects
			if(statusCode == 200) {
				++statsManagerStats.numUploadSuccesses;
			}
			else {
				++statsManagerStats.numUploadRejects;
			}
		} catch (Exception e) {
			Log.i(TAG, "Stats Generator HTTP upload error occurred: url = " + reporterUrl + " exception " + e);
			// update the number of upload failures
			++statsManagerStats.numUploadFailures;
			returnMsg = null;
		}
		
		return returnMsg;
	}
	
	public int getStatsSampleIntervalMs() {
		return statsSampleIntervalMs;
	}

	
	public int getStatsPublishIntervalMs() {
		return statsPublishIntervalMs;
	}


	public String getStatsSubDirectoryName() {
		return statsSubDirectoryName;
	}

}
