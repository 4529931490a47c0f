/*
 * Copies the bundled config assets into the app's data directory on construction and parses
 * cisco_svm.cfg from there as JSON on request.
 */
package com.cisco.svm.config;

import android.content.Context;

import com.cisco.svm.file.SVMFileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SVMConfigManager {
    public static String TAG = "CISCO-CONFIG-MANAGER";

	Context context;
	
	public SVMConfigManager(Context context) {
		this.context = context;

		// Copy the configuration files from assets
		SVMFileUtils.copyConfigFiles(context);
	}
	
	public JSONObject getConfigJSONObject() {
		JSONObject configObject;
		String configStr;

        configStr = SVMFileUtils.readConfigFile(context, "cisco_svm.cfg");
		try {
			configObject = new JSONObject(configStr);
		} catch (JSONException e) {
			e.printStackTrace();
            // A missing file reads as empty text, which also fails to parse, so callers get null
            // in both cases.
            configObject = null;
		}

        return configObject;
	}
}
