package com.cisco.svm.stats;

import android.content.Context;
import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;

import java.util.HashMap;

import org.codehaus.jackson.JsonNode;

/**
 * Manages periodic stats sample collection
 */
public class SVMStatsManager {

	public static String TAG = "CISCO-STATS-MANAGER";
	
	private SVMStatsGenerator statsGenerator;
	private Context context;
	private Thread statsThread;
	private boolean started = false;
	
	/**
	 * Stores state for stats gathering, e.g., stats upload counters
	 */
	public SVMStatsManagerStats statsManagerStats;
	
	/**
	 * The manager does nothing until start(); the generator, its thread and the upload counters
	 * exist only between start() and stop().
	 */
	public SVMStatsManager(Context c) {
		context = c;		
	}
	
	/**
	 * Start the stats manager/stats collection thread
	 */
	public void start() {
		Log.i(TAG, "starting the stats manager");
		
		// A second start() while running returns here, so only one generator thread is ever
		// created per start/stop cycle.
		if (started) {
			Log.i(TAG, "stats manager already started, returning");
			return;
		}
		started = true;

		// create stats manager stats object
		statsManagerStats = new SVMStatsManagerStats();
		
		// create the stats generator thread
		statsGenerator = new SVMStatsGenerator(context);
		statsThread = new Thread(statsGenerator);
		// Minimum priority keeps stats polling from competing with playback and decoding threads.
		statsThread.setPriority(Thread.MIN_PRIORITY);
		statsThread.start();		
	}

	/**
	 * Stop the stats manager; this signals the stats generator to quit
	 */
	public void stop() {
		Log.i(TAG, "stopping the stats manager");
		
		if (!started) {
			Log.i(TAG, "stats manager already stopped, returning");
			return;
		}
		started = false;
		
		// The thread is not joined; setting quit only asks the generator loop to end on its own
		// schedule.
		statsGenerator.quit = true;
		statsGenerator = null;
		// Clearing this makes getStats() leave out the upload counters until the next start().
		statsManagerStats = null;
	}	
	
	/**
	 * Returns a JSON stats string for the specified stats component
	 * @param comp the stats component
	 * @return the JSON stats string, or "{}" if the manager is not started
	 */
	public String getStatsString(StadiumVisionMobile.StatsComponent comp) {
		// "{}" is returned whenever the manager is stopped or the component is not handled, so
		// callers always get parseable JSON text.
		String stats = "{}";
		if (started) {
			switch (comp) {
			case PLAYER:
				stats = statsGenerator.jsonPlayerStats;
				break;
			case SVSR:
				stats = statsGenerator.jsonStreamerStats;
				break;
			case DECODER:
				stats = statsGenerator.jsonDecoderStats;
				break;
			case DATA_SERVICE:
				stats = statsGenerator.jsonDataStats;
				break;
			case FILE_SERVICE:
				stats = statsGenerator.jsonFileStats;
				break;
			default:
				Log.e(TAG, "ERROR: unsupported stats component given; cannot return json stats string");
				stats = "{}";
			}
		}
		return stats;
	}
	
	
	/**
	 * These hold the counters from the previous getStats() call; the link indicator is based on
	 * their change between calls, not on totals.
	 */
	private int lastRecoveryFailures = 0;
	private int lastWindowDropped = 0;
	/**
	 * Returns a set of stats in a convenient Map. Currently, the select
	 * stats returned from a number of different components are included.
	 * @return the stats table
	 */
	public HashMap<String,String> getStats() {
		HashMap<String,String> tbl = new HashMap<String,String>();

		// statsGenerator is null before start() and after stop(), so the generator stats are
		// left out then.
		SVMStatsGenerator generator = statsGenerator;
		JsonNode streamerStats = (generator != null) ? generator.jsonStreamerStatsNode : null;
		JsonNode decoderStats = (generator != null) ? generator.jsonDecoderStatsNode : null;
		
		// include aspects of decoder stats in the map
		if (decoderStats != null) {
			JsonNode n;
			
			n = decoderStats.findValue("total_num_bytes_written");
			// A missing field is stored as an empty string rather than left out, so the map always
			// has these keys once decoder stats exist.
			tbl.put("total_num_bytes_written", (n!=null) ? n.getValueAsText() : "");
			
			n = decoderStats.findValue("num_ts_discontinuities");
			tbl.put("num_ts_discontinuities", (n!=null) ? n.getValueAsText() : "");
			
			n = decoderStats.findValue("num_dropped_video_frames");
			tbl.put("num_dropped_video_frames", (n!=null) ? n.getValueAsText() : "");			
		}
		
		// selectively include/exclude stats data from the Streamer component
		if (streamerStats != null) {
			
			JsonNode n;
			
			n = streamerStats.findValue("session_uptime");
			tbl.put("session_uptime", (n!=null) ? n.getValueAsText() : "");

			n = streamerStats.findValue("protection_windows");
			tbl.put("protection_windows", (n!=null) ? n.getValueAsText() : "");

			n = streamerStats.findValue("window_no_loss");
			tbl.put("window_no_loss", (n!=null) ? n.getValueAsText() : "");
			
			n = streamerStats.findValue("window_recovery_successes");
			tbl.put("window_recovery_successes", (n!=null) ? n.getValueAsText() : "");
			
			n = streamerStats.findValue("window_recovery_failures");
			tbl.put("window_recovery_failures", (n!=null) ? n.getValueAsText() : "");
			
			n = streamerStats.findValue("window_warning");
			tbl.put("window_warning", (n!=null) ? n.getValueAsText() : "");
			
			n = streamerStats.findValue("window_error");
			tbl.put("window_error", (n!=null) ? n.getValueAsText() : "");

			/*
			 * Calculate a link indicator [0-10], 10=great:
			 * 
			 * diff = (RecoveryFailures - RecoveryFailuresLast) + (Dropped - DroppedLast)
			 * IF diff < 1:              AvgLoss < 5 -> 10, AvgLoss < 10 -> 8, else 6
			 * ELSE IF diff < 2 AND AvgLoss < 10 -> 4
			 * ELSE IF diff < 3 -> 2
			 * ELSE 0
			 * 
			 * Missing counters count as 0. lastRecoveryFailures = RecoveryFailuresLast
			 * and lastWindowDropped = DroppedLast.
			 */
			JsonNode obsLossNode = streamerStats.path("observed_loss");
			
			// Without an observed_loss average the loss is taken as 0, which favours the higher
			// indicator values.
			Integer avgObsLoss = 0;
			if (obsLossNode.isMissingNode()) {
				Log.d(TAG, "observed loss NOT AVAILABLE");
			} else {
				JsonNode avgLossNode = obsLossNode.findValue("avg");
				if (avgLossNode != null) {
					avgObsLoss = avgLossNode.getValueAsInt();
				} else {					
					Log.d(TAG, "avg observed loss NOT AVAILABLE");
				}
			}

			// protect against null nodes
			int recoveryFailures = 0;
			n = streamerStats.findValue("window_recovery_failures");
			if (n != null) recoveryFailures = n.getValueAsInt();
			
			int windowDropped = 0;
			n = streamerStats.findValue("window_dropped");
			if (n != null) windowDropped = n.getValueAsInt();
			
			// Example: failures go 4 to 5 and dropped stays 2, so diff is 1; with average loss 7
			// the indicator is 4, with loss 12 it is 2.
			int diff = (recoveryFailures - lastRecoveryFailures) + (windowDropped - lastWindowDropped);
			Integer linkIndicator = 0;
			
			// A counter reset makes diff negative, which is treated as no new loss.
			if (diff < 1) {
                if (avgObsLoss < 5) {
                    linkIndicator = 10;
                } else if (avgObsLoss < 10) {
                    linkIndicator = 8;
                } else {
                    linkIndicator = 6;
                }
            } else if (diff < 2 && avgObsLoss < 10) {
                linkIndicator = 4;
            } else if (diff < 3) {
                linkIndicator = 2;
            }
			
			tbl.put("session_link_indicator", Integer.toString(linkIndicator.intValue()));
			
			// Updating the baselines on every call means the indicator depends on how often
			// getStats() is called.
			lastRecoveryFailures = recoveryFailures;
			lastWindowDropped = windowDropped;
		}
		
		// include statsManager-specific stats
		if (statsManagerStats != null) {
			tbl.put("statsUploadAttempts", Integer.toString(statsManagerStats.numUploadAttempts));
			tbl.put("statsUploadSuccesses", Integer.toString(statsManagerStats.numUploadSuccesses));
			tbl.put("statsUploadFailures", Integer.toString(statsManagerStats.numUploadFailures));
		}
		
		return tbl;
	}
}
