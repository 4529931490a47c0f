/*
 * Collects playback diagnostics from a NeuPlayer and reports quality-of-service heartbeats as HTTP
 * posts. The debug path runs on mHandler: DebugInfoUpdateRunner re-posts itself every second and
 * copies player and device figures into the static DebugInfo fields. The QoS path runs a
 * QoSPostRunner on its own thread, which sleeps for the update interval and then builds a query
 * string from its own fields and those DebugInfo values and posts it. The two paths share data
 * only through DebugInfo, so heartbeat values such as bitrate and play time are whatever DebugInfo
 * last held. Each path stops when its flag or handler posts are cleared.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.os.Handler;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NLTrace {
	/**
	 * Read by QoSPostRunner.run before each cycle and written from the caller's thread; clearing
	 * it ends the loop only after the current sleep and heartbeat.
	 */
	private boolean mIsQoSRunning;
	private boolean mIsDebugCollectionRunning;
	private Handler mHandler;
	private NeuPlayer mPlayer;
	private Context mContext;
	private QoSPostRunner mQoSPostRunner;
	private DebugInfoUpdateRunner mDIUpdateRunner;
	private DeviceInfo mUpdateDeviceInfoRunner;
	private Thread mThread;
	
	public NLTrace(NeuPlayer player) {
		mIsQoSRunning = false;
		mIsDebugCollectionRunning = false;
		// Bound to the Looper of the thread that constructs NLTrace, so both debug runners execute
		// on that thread.
		mHandler = new Handler();
		mPlayer = null;
		mContext = null;
		mQoSPostRunner = null;
		mDIUpdateRunner = null;
    	mUpdateDeviceInfoRunner = null;
    	mThread = null;
    	
		mPlayer = player;
		// The DeviceInfo runner shares mHandler, and DebugInfoUpdateRunner later reads its CPU and
		// memory figures.
		mUpdateDeviceInfoRunner = new DeviceInfo(mHandler, 10);
    	mDIUpdateRunner = new DebugInfoUpdateRunner();
    	// Reference point for stayedTime, which becomes the heartbeat playTime, and also the value
    	// sent as startupTime.
    	DebugInfo.PlayingInfo.startTime = (new Date()).getTime();	
	}
	
	/**
	 * Each call starts a new thread with a new runner; the previous runner's loop exits because
	 * mQoSPostRunner no longer refers to it.
	 */
	public void switchQoSOn(DataType.QoSInfo info, Context context) {
		// Must be set before the runner is built, because the QoSPostRunner constructor reads
		// mContext for the device id and app version.
		mContext = context;
		mQoSPostRunner = new QoSPostRunner(info);
		mThread = new Thread(mQoSPostRunner);
		mIsQoSRunning = true;
		mThread.start();
	}
	
	/**
	 * Only clears the flag, so a thread in mid-sleep still sends one more heartbeat when it wakes.
	 */
	public void switchQoSOff() {
		mIsQoSRunning = false;
	}
	
	public void switchDebugInfoOn() {
		mIsDebugCollectionRunning = true;
		// Both runners first run after 100 ms; DebugInfoUpdateRunner then reschedules itself every
		// 1000 ms.
		mHandler.postDelayed(mDIUpdateRunner, 100);
		mHandler.postDelayed(mUpdateDeviceInfoRunner, 100);
	}
	
	public void switchDebugInfoOff() {
		mIsDebugCollectionRunning = false;
		mHandler.removeCallbacks(mUpdateDeviceInfoRunner);
		mHandler.removeCallbacks(mDIUpdateRunner);
	}
	
	public final boolean isQoSRunning() {
		return mIsQoSRunning;
	}
	
	public final boolean isDebugCollectionRunning() {
		return mIsDebugCollectionRunning;
	}
	
	/**
	 * Returns an empty string while collection is off, even if DebugInfo still holds values from
	 * an earlier run.
	 */
	public final String getCurrentDeubgInfo() {
		if (mIsDebugCollectionRunning) {
			return DebugInfo.tostring();
		} else {
			return "";
		}
	}
	
	/**
	 * Periodic task that refreshes the static DebugInfo snapshot from the player and the
	 * DeviceInfo runner.
	 */
	class DebugInfoUpdateRunner implements Runnable {
		private int mProcessId;
		private int mBufferPercent;
		
		DebugInfoUpdateRunner() {
			mProcessId = -1;
			mBufferPercent = -1;
			
			mProcessId = getCurrentPid(); 
			NLog.d(String.format(Locale.getDefault(), "Current Process PID: %d", mProcessId));
		}

	    /**
	     * Linear search for the track whose id equals the current bitrate id; for example, id 2
	     * with tracks (1, 800000) and (2, 1500000) gives 1500000. Returns -1 if the list is null
	     * or nothing matches.
	     */
	    private final int getBitrate() {
	    	int bitrate = -1;
			int id = mPlayer.getBitrateId();
			List<DataType.IdBitrate> allTracks = mPlayer.getBitrates();
			if (null != allTracks) {
				for (DataType.IdBitrate track : allTracks) {
					if (id == track.id) {
						bitrate = track.bitrate;
						break;
					}
				}
			}
			
			return bitrate;
		}
	    
		private int getCurrentPid() {
			return android.os.Process.myPid();
		}
		
		@Override
		public void run() {
			// Rescheduling comes first, so the next run is 1000 ms after this one starts however
			// long the updates below take; switchDebugInfoOff removes this pending post.
			mHandler.postDelayed(mDIUpdateRunner, 1000);
			
			DebugInfo.StreamInfo.sourceType = mPlayer.getSourceType().toString();
			DebugInfo.StreamInfo.playerType = mPlayer.getPlayerType().toString();
			DebugInfo.StreamInfo.streamUrl = mPlayer.getStreamUrl();
			
    		DebugInfo.PlayingInfo.playingBitrate = getBitrate();
    		DebugInfo.PlayingInfo.isAutoSwitch = (mPlayer.isAutoSwitch() ? 1 : 0);
    		// Milliseconds elapsed since this NLTrace was constructed.
    		DebugInfo.PlayingInfo.stayedTime = (new Date()).getTime() - DebugInfo.PlayingInfo.startTime;
    		
    		DebugInfo.ControlInfo.bufferPercent = mBufferPercent;
            int downloadSpeed = mPlayer.getDownloadSpeed();
            // Only positive readings overwrite, so a zero or negative speed keeps the last
            // reported value.
            if (downloadSpeed > 0)
            	DebugInfo.ControlInfo.downloadSpeed = downloadSpeed;
            
            DebugInfo.VideoInfo.isLive = (mPlayer.isLive() ? 1 : 0);
            DebugInfo.VideoInfo.height = mPlayer.getVideoHeight();
            DebugInfo.VideoInfo.width = mPlayer.getVideoWidth();
            
            // These values come from the DeviceInfo runner that switchDebugInfoOn schedules
            // alongside this one.
            DebugInfo.DeviceInfo.cpuUsage = mUpdateDeviceInfoRunner.getCpuUsage();
            DebugInfo.DeviceInfo.memoryUsage = mUpdateDeviceInfoRunner.getMemoryUsage();
            DebugInfo.DeviceInfo.totalMemory = mUpdateDeviceInfoRunner.getTotalMemory();
		}	
	}
	
	/**
	 * Extends QoSInfo so every heartbeat field lives on the runner itself; the constructor copies
	 * the caller's settings and fills in device-derived values.
	 */
	class QoSPostRunner extends DataType.QoSInfo implements Runnable {
    	/**
    	 * Incremented only after an HTTP 200, so a failed post resends the same id in the next
    	 * heartbeat.
    	 */
    	private int mMsgId;
    	private StringBuilder msg;
    	
    	QoSPostRunner(DataType.QoSInfo info) {
    		mMsgId = 0;
    		
    		msg = null;
    		
    		serverUrl = info.serverUrl;
    		siteId = info.siteId;
    		streamDescription = info.streamDescription;
    		productId = info.productId;
    		cDNName = info.cDNName;
    		windowMode = info.windowMode;
    		userId = info.userId;
    		progId = info.progId;
    		progType = info.progType;
    		gameId = info.gameId;
    		gameDate = info.gameDate;
    		homeTeam = info.homeTeam;
    		awayTeam = info.awayTeam;

    		clientId = QoSUtil.getDeviceId(mContext);
    		// A fresh UUID per runner, so each switchQoSOn call reports a new view id.
    		viewId = UUID.randomUUID().toString();
    		deviceType = QoSUtil.getDeviceType();
    		os = QoSUtil.getOsVersion();
    		player = QoSUtil.getPlayerVersion();
    		// Replaces the productId copied from info above with the app version code.
    		productId = String.valueOf(QoSUtil.getAppVersionCode(mContext));
    		appType = "android_phone";
    		// 30 seconds; used both as the sleep in run and as the updateInterval parameter.
    		updateInterval = 30 * 1000;
    		msg = new StringBuilder();
    	}
    	
		/**
		 * Joins serverUrl with '?' if it has no query yet and with '&' otherwise, then adds msgID
		 * and the message, which already starts with '&'. For example, msgID 3 gives
		 * serverUrl?msgID=3&eventType=HEARTBEAT... Nothing is sent when serverUrl is empty.
		 */
		void prependMsg(StringBuilder msg) {
	    	if (!serverUrl.isEmpty()) {
	    		StringBuilder queryUrl = new StringBuilder(512);
	    		int pos = serverUrl.indexOf('?');
	    		if (-1 == pos)
	    			queryUrl = queryUrl.append(serverUrl).append("?");
	    		else
	    			queryUrl = queryUrl.append(serverUrl).append("&");
	    		
	    		postUrl(queryUrl.append("msgID=").append(mMsgId).append(msg).toString());
	    	}
		}
		
		/**
		 * Rebuilds the query from scratch on every call; a missing required field returns early
		 * and skips this heartbeat, while optional fields are appended only when non-empty or
		 * non-negative. Strings are URL-encoded as UTF-8.
		 */
		void sendHeartMsg() {
    		if (msg.length() > 0)
    			msg.delete(0, msg.length());
			msg = msg.append("&eventType=HEARTBEAT");
			
			try {
				// required parameters; the heartbeat is not sent if any is missing
				if (!siteId.isEmpty()){
					msg = msg.append("&siteID=").append(URLEncoder.encode(siteId, "UTF-8"));
				}else return;			
				if (!clientId.isEmpty()) {
					msg = msg.append("&clientID=").append(URLEncoder.encode(clientId, "UTF-8"));
				}else return;
				if (!viewId.isEmpty()) {
					msg = msg.append("&viewID=").append(URLEncoder.encode(viewId, "UTF-8"));
				}else return;
				if (!deviceType.isEmpty()) {
					msg = msg.append("&deviceType=").append(URLEncoder.encode(deviceType, "UTF-8"));
				}else return;
				if (!appType.isEmpty()) {
					msg = msg.append("&appType=").append(URLEncoder.encode(appType, "UTF-8"));
				}else return;
				if (updateInterval > 0) {
					msg = msg.append("&updateInterval=").append((long) updateInterval);
				}else return;
				
	    		// The current stream URL is also required; an empty one skips the heartbeat.
	    		streamUrl = mPlayer.getStreamUrl();
	    		
	    		if (!streamUrl.isEmpty()) {
	    			// Keeps only the text after the first "hls"; for example, ".../hls/a.m3u8"
	    			// becomes "/a.m3u8".
	    			int pos = streamUrl.indexOf("hls");
	    			if (pos != -1)
	    				streamUrl = streamUrl.substring(pos + 3);
	    			msg = msg.append("&streamURL=").append(URLEncoder.encode(streamUrl, "UTF-8"));
	    		} else return;
		    	
	    		playTime = DebugInfo.PlayingInfo.stayedTime;
	    		if (playTime >= 0) // in millisecond
	    			msg = msg.append("&playTime=").append(playTime);
	    		else
	    			return;
	    		
	    		streamType = DebugInfo.VideoInfo.isLive;
	    		streamLength = mPlayer.getDuration();
	    		// isLive 0 with a non-negative duration is sent as on-demand with its length in
	    		// ms, and isLive 1 as live with length -1; any other combination, such as
	    		// on-demand with a negative duration, skips the heartbeat.
	    		if (0 == streamType && streamLength >= 0)  { // video
	    			streamType = 0;
	    			msg = msg.append("&streamType=").append(streamType).append("&streamLength=").append(streamLength); // in millisecond
	    		} else if ( 1 == streamType ) { // live
	    			streamType = 1;
	    			msg = msg.append("&streamType=").append(streamType).append("&streamLength=").append(-1);
	    		} else { // N/A
	    			return;
	    		}
	    		
                if (!streamDescription.isEmpty())
                	msg = msg.append("&streamDescription=").append(URLEncoder.encode(streamDescription, "UTF-8"));

                if (!os.isEmpty()) {
                	msg = msg.append("&os=").append(URLEncoder.encode(os, "UTF-8"));
 	                // When no player version is set, the os value is sent as player.
 	                if (player.isEmpty())
 	                	msg = msg.append("&player=").append(URLEncoder.encode(os, "UTF-8"));
                }
                
 	            if (!player.isEmpty())
                	msg = msg.append("&player=").append(URLEncoder.encode(player, "UTF-8"));
 	            
                if (!productId.isEmpty()) 
                	msg = msg.append("&productID=").append(URLEncoder.encode(productId, "UTF-8"));
                
                networkType = QoSUtil.getNetworkType(mContext);
    	        if (!networkType.isEmpty())
    	        	msg = msg.append("&networkType=").append(URLEncoder.encode(networkType, "UTF-8"));

    	        bandwidth = DebugInfo.ControlInfo.downloadSpeed;
    	        if (bandwidth >= 0)
    	        	msg = msg.append("&bandwidth=").append(bandwidth);
    	        
    	        bitrate = DebugInfo.PlayingInfo.playingBitrate;
    	        if (bitrate >= 0)
    	        	msg = msg.append("&bitrate=").append(bitrate/1000);

    	        switchMethod = DebugInfo.PlayingInfo.isAutoSwitch;
    	        if (switchMethod >= 0)
    	        	msg = msg.append("&switchMethod=").append(switchMethod);

    	        // bytesLoaded, bytesLoadedDelta and dropFrameCount are inherited fields that are
    	        // never assigned in this class, and each is sent only when non-negative.
    	        if (bytesLoaded >= 0)
    	        	msg = msg.append("&bytesLoaded=").append(bytesLoaded);
    	        
    	        if (bytesLoadedDelta >= 0)
    	        	msg = msg.append("&bytesLoadedDelta=").append(bytesLoadedDelta);
    	        
    	        if (dropFrameCount >= 0)
    	        	msg = msg.append("&dropFrameCount=").append(dropFrameCount);
    	        
    	        if (!windowMode.isEmpty())
                	msg = msg.append("&windowMode=").append(URLEncoder.encode(windowMode, "UTF-8"));
    	        
    	        if (bufferLength >= 0) {
    	        	// bufferLength is divided by 1000 before sending.
    	        	msg = msg.append("&bufferLength=").append(bufferLength/1000);
    	        	
    	        	// one bufferTime entry per recorded value, then the list is reset
    	            if (bufferTime != null) {
    	            	Iterator<Integer> ite = bufferTime.iterator(); 
    	            	while(ite.hasNext()) {
    	            		int temp=ite.next();  
    	            		msg = msg.append("&bufferTime=").append(temp);
    	            	}
    	            	// Clearing the list means each buffer time is reported in only one
    	            	// heartbeat.
    	            	bufferTime.clear();
    	            }
    	        }
    	        
    	        // Assigns startTime, epoch milliseconds, to startupTime and sends it divided by
    	        // 1000.
    	        if ((startupTime = DebugInfo.PlayingInfo.startTime) >= 0)
    	        	msg = msg.append("&startupTime=").append(startupTime/1000);

    	        if (!cDNName.isEmpty())
    	        	msg = msg.append("&cdnName=").append(URLEncoder.encode(cDNName, "UTF-8"));

    	        if (!userId.isEmpty())
    	        	msg = msg.append("&userID=").append(URLEncoder.encode(userId, "UTF-8"));

    	        if (progId >= 0)
    	        	msg = msg.append("&progID=").append(progId);

    	        if (!progType.isEmpty())
    	        	msg = msg.append("&progType=").append(URLEncoder.encode(progType, "UTF-8"));

    	        if (gameId >= 0)
    	        	msg = msg.append("&gameID=").append(gameId);

    	        if (!gameDate.isEmpty())
    	        	msg = msg.append("&gameDate=").append(URLEncoder.encode(gameDate, "UTF-8"));

    	        if (!homeTeam.isEmpty())
    	        	msg = msg.append("&homeTeam=").append(URLEncoder.encode(homeTeam, "UTF-8"));

    	        if (!awayTeam.isEmpty())
    	        	msg = msg.append("&awayTeam=").append(URLEncoder.encode(awayTeam, "UTF-8"));
    	        
	            prependMsg(msg);
			} catch (Exception e) {
				NLog.exception(e);
				e.printStackTrace();
			}
		}
		
		/**
		 * Puts every parameter in the request URL and sends a POST with no body, using a new
		 * client for each call. Only a 200 advances mMsgId; other codes and exceptions are just
		 * logged.
		 */
		private void postUrl(String url) {
			try {
				HttpPost post = new HttpPost(url);  
				long start = System.currentTimeMillis();
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(post);
				NLog.log(NLog.LEVEL_WARN, "QoS Http Posted!");
				NLog.log(NLog.LEVEL_DEBUG, "QoS Post Url = " + url);
				int code = response.getStatusLine().getStatusCode();
				String ret = EntityUtils.toString(response.getEntity());
				if (HttpStatus.SC_OK != code) {
					NLog.log(NLog.LEVEL_ERROR, "QoS HttpRunnable: unsuccess");
				} else {
					NLog.w("QoS Response:" + code + " Entity:" + ret + " time:"
							+ (System.currentTimeMillis() - start) + "(ms)");
					mMsgId++;
				}
			} catch (Exception e) {
				NLog.exception(e);
				e.printStackTrace();
			}
		}
    	
    	@Override
    	public void run() {
    		// Continues while QoS is on and this runner is still the current one; a later
    		// switchQoSOn replaces mQoSPostRunner and so ends this loop.
    		while(mIsQoSRunning && mQoSPostRunner == this) {
    			try {
    				// The sleep comes before the send, so the first heartbeat goes out about one
    				// interval after switchQoSOn.
    				Thread.sleep(updateInterval);   // in millisecond
    				sendHeartMsg();
    			} catch (InterruptedException e) {
    				NLog.exception(e);
    				e.printStackTrace();
    			}
    		}
    	}
	}
}
