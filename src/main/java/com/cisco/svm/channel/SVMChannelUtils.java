/*
 * Static helpers shared by channel code: lookup of channels in lists, by exact identity or by
 * name, and the license check that decides whether a channel may be used. The license check takes
 * the license object from the app config and accepts a channel by one of three routes: the license
 * holds default marker hashes, the channel's venue, owner and developer fields match the license
 * exactly, or a SHA-1 field-of-use key computed from the channel and the license matches the key
 * in the announcement. The hash values are computed once when the class loads and are read-only
 * after that.
 */
package com.cisco.svm.channel;

import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.helpers.StringHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SVMChannelUtils {
	/**
	 * Log tag for every error logged by these helpers.
	 */
	public static final String TAG = "CHANNEL-UTILS";

	// Field of use hash values
	private static String venueNameHash = "";
	/**
	 * These stay "" if hashing fails at class load; a license that also holds empty strings then
	 * matches the default-hash route.
	 */
	private static String contentOwnerHash = "";
	private static String appDeveloperHash = "";
	
	// Static constructor
	static {
		// Runs once per class load, before any static method here can be called.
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
	// Find the exact (name, source, and session) given channel in the specified channel list.  Returns the channel
	// object if found, null if not found.
	//------------------------------------------------------------------------------------------------------------
	public static SVMChannel findChannelInList(SVMChannel channel, ArrayList<SVMChannel> channelList) {
		// Null arguments are logged and give null; no exception is thrown.
		SVMChannel tempChannel = null;
		
		if (channel == null) Log.e(TAG, "Invalid channel object given; could not find channel");
		else if (channelList == null) Log.e(TAG, "Invalid channel array given; could not find channel");
		else {
			// Returns the first entry whose name, sourceId and sessionNum all equal the given
			// channel's; null entries are logged and skipped.
			for (SVMChannel c : channelList) {
				tempChannel = c;
				if (tempChannel == null) Log.e(TAG, "Invalid channel object in channel array; continuing");
				else {
					// Test if this is the exact channel, if so return channel object
					if (tempChannel.name.equals(channel.name) && tempChannel.sourceId.equals(channel.sourceId) && tempChannel.sessionNum == channel.sessionNum) {
						return tempChannel;
					}
				}
			}
			
			// The loop leaves the last element in tempChannel, so it is reset to signal that no
			// match was found.
			tempChannel = null;
		}

		return tempChannel;
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Find the first channel with the given channel name in the given channel list and return it (or null if none)
	//------------------------------------------------------------------------------------------------------------
	public static SVMChannel findChannelByNameInList(String channelName, ArrayList<SVMChannel> channelList) {
		// Name match only: a channel with that name from any source or session counts, and the
		// first in list order wins.
		SVMChannel channel = null;
		
		if (channelName == null) Log.e(TAG, "Invalid channel name given; could not find channel");
		else if (channelList == null) Log.e(TAG, "Invalid channel list given; could not find channel");
		else {
			for (SVMChannel c : channelList) {
				channel = c;
				if (channel == null) Log.e(TAG, "Invalid channel object in channel list; continuing");
				else if (channel.name.equals(channelName)) return channel;
			}
			
			// Same reset as above: without it the last element scanned would be returned as a
			// false match.
			channel = null;
		}

		return channel;
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Returns true if the specified channel exists in the given list, false otherwise
	//------------------------------------------------------------------------------------------------------------
	public static boolean isChannelNameInList(String channelName, ArrayList<SVMChannel> channelList) {
		// Inherits the null handling above, so a null name or null list gives false.
		return (null != findChannelByNameInList(channelName, channelList));
	}


	//------------------------------------------------------------------------------------------------------------
	// Given a channel object, return true if it is enabled by the license; otherwise, return false
	//------------------------------------------------------------------------------------------------------------
	public static boolean isChannelLicensed(SVMChannel channel) {
		// Defaults to false, so every early-out path below means "not licensed".
		boolean licensed = false;
		JSONObject config = null;
		JSONObject license = null;
		
		// Checks name as well as the object, because the license routes below use channel.name.
		if (channel == null || channel.name == null) {
			// do nothing, return false
		} else {
			// Check app config information
			config = StadiumVisionMobile.getConfig();
			// Without app config no channel is licensed.
			if (config == null) {
				Log.e(TAG, "App config information not found; ignoring channel");
			} else {
				try {
					// A missing "license" key throws and is printed, leaving license null and the
					// result false.
					license = config.getJSONObject("license");  // retrieve license object
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Delegates to the two-argument form, which also receives the license object
				// directly from refreshChannelsInList.
				if (license != null) licensed = isChannelLicensed(channel,license);
			}
		}
		
		return licensed;
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Given a channel object, return true if it is enabled by the license; otherwise, return false
	//------------------------------------------------------------------------------------------------------------
	public static boolean isChannelLicensed(SVMChannel channel, JSONObject license) {
		// Needs a non-null channel on the non-default routes, because its fields are dereferenced
		// there.
		boolean licensed = false;

		if (license != null) {
			// Only matters on the field-of-use route, where it is recomputed from the hash result.
			boolean hashVerified = true;
			String licenseVenueName = null;
			String licenseContentOwner = null;
			String licenseAppDevelopr = null;
			// If any key is missing the reads stop at that key; the remaining fields stay null and
			// the channel is refused.
			try {
				licenseVenueName = license.getString("venueName");
				licenseContentOwner = license.getString("contentOwner");
				licenseAppDevelopr = license.getString("appDeveloper");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Route order matters: the default hashes are checked first and license every channel
			// without looking at it.
			if (licenseVenueName == null || licenseContentOwner == null || licenseAppDevelopr == null) {
				// no license information; ignore this channel
			} else if (licenseVenueName.equalsIgnoreCase(venueNameHash)
					   && licenseContentOwner.equalsIgnoreCase(contentOwnerHash)
					   && licenseAppDevelopr.equalsIgnoreCase(appDeveloperHash)) {
				// app using default license hash; no need to compute field of use hash
				licensed = true;
			} else if (channel.fieldOfUseKey == null || channel.fieldOfUseKey.equals("")) {
				// no field of use key for this channel, does channel license match app license?
				if (channel.venueName.equals(licenseVenueName)
						&& channel.contentOwner.equals(licenseContentOwner)
						&& channel.appDeveloper.equals(licenseAppDevelopr)) licensed = true;
			} else {
				// channel field of use key verification
				String fieldOfUseString = "StadiumVision" + channel.name + licenseVenueName + licenseContentOwner + licenseAppDevelopr + channel.announcementTimestamp;
				// Example: name "Main", license values "A", "B", "C" and announcementTimestamp 12
				// give the input "StadiumVisionMainABC12".
				String fieldOfUseKey = null;
				
				// Compute the SHA-1 field of use hash value
				try {
					// The hex digest is compared case-insensitively, so upper-case and lower-case
					// keys in announcements both verify.
					fieldOfUseKey = StringHelper.sha1(fieldOfUseString);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					hashVerified = false;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					hashVerified = false;
				}

				// Any hashing failure or mismatch leaves hashVerified false, so the channel is
				// refused.
				if (fieldOfUseKey == null) hashVerified = false;
				else {
					// Test the hash value in the live channel announcement with the field of use hash that the SDK computed
					if (channel.fieldOfUseKey.equalsIgnoreCase(fieldOfUseKey)) {
						hashVerified = true;
					} else hashVerified = false;
				}
				
				// Only this route ties the license to the channel's announcementTimestamp, so the
				// key must have been computed for that exact timestamp.
				if (hashVerified) licensed = true;
			}			
		}
		
		return licensed;
	}

	//------------------------------------------------------------------------------------------------------------
	// Returns true if Quality Monitored channel is in this channel list
	//------------------------------------------------------------------------------------------------------------
	public static boolean isQualityMonitoredChannelInList(ArrayList<SVMChannel> channelList) {
		// A null list gives false.
		if (channelList != null) {
			for (SVMChannel c : channelList) {
				// instanceof is false for null, so null entries are skipped without a separate
				// check.
				if (c instanceof SVMChannel && ((SVMChannel)c).isQualityMonitoringEnabled()) return true;
			}
		}
		// Also the result for an empty list.
		return false;
	}
}
