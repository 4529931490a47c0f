package com.garlavo.android.tracker.qos.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

/**
 * QoSUtil:
 * Method tool collection, provide the values of the data parameters to upload QoS 
 * requests.
 */
public class QoSUtil {
    
    private static final String NETWORK_CARRIER = "Carrier";

    private static final String NETWORK_WIFI = "WiFi";

    private static final String ANDROID = "android";
    
    /**
     * If userId which user registers would be encrypted , using this method.
     * @param originalUserID
     * @return
     */
    public final static String encryptUserID(String originalUserID) {
        // Returns "" rather than null for null or empty input.
        String encryptedUserID = "";
        
        if (originalUserID != null && originalUserID.length() > 0) {
            int strLegth = originalUserID.length();
            // Each char becomes a hex code shifted by its index, and codes are joined by "-". For
            // example, "AB" gives 'A'(65)-13+0+0=52 → "34", then 'B'(66)-13+1+1=55 → "37", so the
            // result is "34-37".
            encryptedUserID += fromCharToHexString(originalUserID.charAt(0), 0);
            for (int i = 1; i < strLegth; i++) {
                encryptedUserID += "-" + fromCharToHexString(originalUserID.charAt(i), i);
            }
        }
        return encryptedUserID;
    }

    /**
     * Each play is an idependent instance,it is used to distinguish the different
     * plays, and its value can be generated randomly.
     * @return The view id for the player instance.
     */
    public final static String generateViewID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Get device id , if it can not be obtained , please consult other acquisition methods .
     * @param context the android context.
     * @return The imei code of sim or android id of phone.
     */
    public static final String getDeviceId(Context context) {
        // The lookup order is IMEI, then subscriber id, then ANDROID_ID. The first value that is
        // not blank wins.
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                result = tm.getDeviceId();
                
                // A blank or whitespace-only id counts as missing and falls through to the next
                // source.
                if (!isBlankSpace(result)) {
                    return result;
                }
                result = tm.getSubscriberId();
                if (!isBlankSpace(result)) {
                    return result;
                }
            }
        } catch (Exception e) {
            // we can't depend on phone call about what in phone, so there is a try catch, the deviceId can be null
        }
        
        try {
            // Reached when both telephony ids are blank or threw. The result can still be null if
            // this lookup also fails.
            result = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // if there is really not, we can last... 
        }
        
        return result;
    }

    /**
     * Get the device type of the host .
     * @return The format like "android manufacturer model".
     */
    public final static String getDeviceType() {
        // Only the manufacturer is lower-cased, with Locale.US so the result does not depend on
        // the device locale. The model keeps its own case.
        return ANDROID + " " + android.os.Build.MANUFACTURER.toLowerCase(Locale.US) + " " + android.os.Build.MODEL;
    }

    /**
     * Mark the version of the app.
     * @param context
     * @return The version name in "AndroidManifest.xml".
     */
    public final static String getAppVersionName(Context context) {
        String versionName = null;
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
            } catch (Exception e) {
                // Any lookup failure yields null, the same value as a null context.
                versionName = null;
            }
        }
        
        return versionName;
    }

    /**
     * Get the numeric value which you can distinguish the version of the app 
     * in "AndroidManifest.xml".
     * @param context
     * @return The version code in "AndroidManifest.xml".
     */
    public final static int getAppVersionCode(Context context) {
        // -1 means the version code could not be read, either because the context was null or the
        // lookup threw.
        int versionCode = -1;
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (Exception e) {
                versionCode = -1;
            }
        }
        
        return versionCode;
    }

    /**
     * Get the mac address of host machine, It needs to permission 
     * "android.permission.ACCESS_WIFI_STATE" in "AndroidManifest.xml".
     * @param context
     * @return The mac address.
     */
    public final static String getMac(Context context) {
        if (context != null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    String macAddress = wi.getMacAddress();
                    if (macAddress != null) {
                        return macAddress;
                    }
                }
            }
        }
        
        // Null when the context, the WifiManager, the connection info or the address is missing.
        return null;
    }
    
    /**
     * Get the network" type which be used now , by on device.
     * It needs to permission: <br/>
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/><br/>
     * in "AndroidManifest.xml".
     * @param context
     * @return The string of the type of the device showed, the network types are "WiFi" or "Carrier".
     */
    public final static String getNetworkType(Context context) {
        String type = null;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // No active network gives null. Any active type other than WiFi is reported as
            // "Carrier".
            if (ni != null) {
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = NETWORK_WIFI;
                } else {
                    type = NETWORK_CARRIER;
                }
            }
        }
        
        return type;
    }

    /**
     * Get the operator name of current sim card.
     * @param context
     * @return The operator name.
     */
    public final static String getPhoneProviderName(Context context) {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A failure here, including a null context, is swallowed and the method returns null.
            result = tm.getSimOperatorName();
        } catch (Exception e) {
            // can not get the operator name.
        }
        
        return result;
    }

    /**
     * Get the os code in lower case, such as "android 2.2.1".
     * @return The os code.
     */
    public final static String getOsVersion() {
        return ANDROID.toLowerCase(Locale.US) + " " + android.os.Build.VERSION.RELEASE;
    }

    /**
     * Get the formatted window mode of the current player which is "fullscreen" or "normal".
     * @param isFullScreen True for fullscreen.
     * @return Formatted window mode.
     */
    public final static String formatWindowMode(boolean isFullScreen) {
        return isFullScreen ? "fullscreen" : "normal";
    }

    private static final boolean isBlankSpace(String s) {
        // Treats null, empty and whitespace-only strings all as blank.
        return s == null || s.trim().length() == 0;
    }

    private static String fromCharToHexString(char c, int i) {
        int asciiOfC = (int) c;
        // The shift is -13 plus the index plus the index mod 3. For example, at index 4 the shift
        // is -13+4+1=-8.
        int transformedCode = asciiOfC - 13 + i + i % 3;
        return Integer.toHexString(transformedCode);
    }
}
