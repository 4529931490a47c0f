/*
 * Holds a snapshot of one playback channel for a stats report: the channel, its last player state,
 * a per-session identifier and the session's uptime. The fields are public, so the getters and
 * setters are only one of two ways to reach them.
 */
package com.cisco.svm.stats;

import com.cisco.svm.channel.SVMChannel;

/**
 * This class is used for reporting purposes, containing information about a
 * channel and its playback session.
 * 
 */
public class SVMStatsChannelInfo {

	public SVMChannel channel;
	// channel state information - PLAYING, CLOSED, etc.
	public String state;  
	public String sessionUUID;
	/**
	 * Whole seconds since the session's PLAYING event; SVMStatsDataSource fills in 0 when no
	 * session is open.
	 */
	public int sessionUptimeSecs;

	public SVMStatsChannelInfo() {
		super();
	}

	public SVMChannel getChannel() {
		return channel;
	}

	public void setChannel(SVMChannel channel) {
		this.channel = channel;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public void setSessionUUID(String sessionUUID) {
		this.sessionUUID = sessionUUID;
	}

	public int getSessionUptimeSecs() {
		return sessionUptimeSecs;
	}

	public void setSessionUptimeSecs(int sessionUptimeSecs) {
		this.sessionUptimeSecs = sessionUptimeSecs;
	}
	
	
}
