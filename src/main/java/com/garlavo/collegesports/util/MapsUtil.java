/*
 * Opens a map view for an address through a geo: URI, and reports whether a package is installed
 * by asking the PackageManager.
 */
package com.garlavo.collegesports.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MapsUtil {

	
	private static final String GOOGLEMAPS = "com.google.android.apps.maps";
	private static final String DEFAULTBROWER = "com.android.browser";
	/**
	 * 打开导航系统
	 * @param context  activity
	 * @param value 导航地址
	 */
	public static void openMaps(Context context,String value) {
		
			try  {
				// The value serves as both location and query; "40.7,-74.0" gives
				// "geo:40.7,-74.0?q=40.7,-74.0".
				String uri = "geo:" + value + "?q=" + value;
				Uri it = Uri.parse(uri);
				Intent intent = new Intent(Intent.ACTION_VIEW, it);
				// Any failure, such as no app handling geo: URIs, is dropped, and nothing happens.
				context.startActivity(intent);
			} catch (Exception e) {
			}
	}
	
	 public static boolean appIsInstalled(Context context, String pageName) {
	        PackageInfo packageInfo = null;
	        try {
	        	PackageManager pkg = context.getPackageManager();
	            // NameNotFoundException leaves packageInfo null, which reads as not installed.
	            packageInfo = pkg.getPackageInfo(pageName, 0);
	        } catch (PackageManager.NameNotFoundException e) {
	        }
	        if (packageInfo == null) {
	            return false;
	        } else {
	            return true;
	        }
	 }
}
