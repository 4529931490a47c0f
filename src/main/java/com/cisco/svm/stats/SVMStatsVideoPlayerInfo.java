package com.cisco.svm.stats;

/**
 * Groups together a set of statistics from the video player and associated elements 
 *
 */
public class SVMStatsVideoPlayerInfo {
	/**
	 * Fields start empty, never null, so an unset value makes the sample factory skip player stats
	 * entirely.
	 */
	String playerStats = "";
	String svsrStats = "";
	String decoderStats = "";
	
	public String getPlayerStats() {
		return playerStats;
	}
	/**
	 * Passing an empty string makes addPlayerStats() leave out all three stats groups for every
	 * channel.
	 */
	public void setPlayerStats(String playerStats) {
		this.playerStats = playerStats;
	}
	public String getSvsrStats() {
		return svsrStats;
	}
	public void setSvsrStats(String svsrStats) {
		this.svsrStats = svsrStats;
	}
	public String getDecoderStats() {
		return decoderStats;
	}
	public void setDecoderStats(String decoderStats) {
		this.decoderStats = decoderStats;
	}
	
}
