/*
 * Returns the stats manager's report string for the given component, using the static field
 * inherited from StadiumVisionMobile.
 */
package com.cisco.svm.app;

public class StadiumVisionMobileHelper extends StadiumVisionMobile {
	public static String getStatsString(StatsComponent statsComponent) {
		return statsManager.getStatsString(statsComponent);
	}
}
