/*
 * Returns a per-installation random UUID, kept in the app's shared preferences under deviceUUID
 * and cached in a static field after the first successful lookup.
 */
package com.cisco.svm.device;

import android.content.SharedPreferences;
import android.util.Log;

import com.cisco.svm.app.StadiumVisionMobile;

import java.util.UUID;

public class SVMDeviceUtils {

    // The unique id of the device. If we cannot generate one, a default string is
    // returned. The id is persisted in shared preferences, so it stays the same across
    // invocations of the application. It is also cached, so that it can be returned
    // without reading the preferences every time.
    private static String cachedUuid = null;

	private static final String TAG = "SVM-DEVICE-UTILS";
	
    public static String getDeviceUUID() {
        String deviceUuid = "";
        SharedPreferences prefs;

        // If we already have a UUID for this device, no need to go any further.
        if (cachedUuid != null) {
            // Once cached, the preferences are not read again for the rest of the process.
            deviceUuid = cachedUuid;
        } else {
            // Otherwise, get a value from shared preferences. If one is stored there,
            // use it; else create a UUID and store it.

            prefs = StadiumVisionMobile.getSharedPreferences();

            if (prefs == null) {
                Log.d(TAG, "ERROR: could not retrieve shared preferences: returning default device uuid");
                // This fallback is not cached, so the next call tries the preferences again.
                deviceUuid = "SVM-DEVICE-UUID-UNKNOWN";
            } else {
                deviceUuid = prefs.getString("deviceUUID", "");
                // An absent key and an empty stored value are treated alike and replaced with a
                // fresh random UUID.
                if (deviceUuid == null || deviceUuid.equals("")) {
                    // Update shared preferences
                    deviceUuid = UUID.randomUUID().toString();

                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    prefsEdit.putString("deviceUUID", deviceUuid);
                    // commit writes synchronously, so the value is saved before it is returned.
                    prefsEdit.commit();
                }

                // Update the cache
                cachedUuid = deviceUuid;
            }
        }

        return deviceUuid;
    }
}
