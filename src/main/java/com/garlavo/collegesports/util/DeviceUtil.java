/*
 * Reports whether the app runs as a phone or a tablet by reading an integer resource, so the
 * answer comes from whichever resource value the active configuration supplies.
 */
package com.garlavo.collegesports.util;

import android.content.Context;

import com.garlavo.android.collegesports.basename.R;

/**
 * 
 * Device Util
 *  
 */
public class DeviceUtil extends com.garlavo.common.util.DeviceUtil {
	
	//Device type
	public static final int DEVICE_PHONE = 0;
	public static final int DEVICE_TABLET = 1;
	
	
	/**
     * @see {@link #DEVICE_PHONE}
     * @see {@link #DEVICE_TABLET}
	 */
	public static int getDeviceType(Context context) {
		int resourceId = R.integer.device_type;
		return context.getResources().getInteger(resourceId);
	}
	
	public static boolean isPhone(Context context) {
		// Any value other than 0, not only 1, counts as not a phone.
		return getDeviceType(context) == DEVICE_PHONE; 
	}
}
