/*
 * Builds a QosConfig from the "nl.service.qos" entry of the default ConfigurationManager. That
 * entry supplies the server URL, site and product ids, the sample interval and a debug flag, and
 * the app type comes from DeviceUtil.
 */
package com.garlavo.collegesports.util;

import android.content.Context;

import com.garlavo.android.tracker.qos.bean.QosConfig;
import com.garlavo.framework.application.manager.ConfigurationManager;

public class NLQosTrackerUtil {

    private static String NLID = "nl.service.qos";

    public static QosConfig createConfig(Context context) {
        QosConfig.Builder builder = new QosConfig.Builder(context);
        builder.setServerUrl(getConfig().getUrl(NLID));
        builder.setSiteID(getConfig().getParam(NLID, "siteID"));
        builder.setAppType(getAppType(context));
        builder.setProductID(getConfig().getParam(NLID, "productID"));
        builder.setUpdateInterval(getPeriodValue());
        builder.setDebug(isDebug());
        return builder.build();
    }

    private static String getPeriodValue() {
        //units:milliseconds
        String timeStr = getConfig().getParam(NLID, "sampleInterval");
        String result;
        try {
            // Values under 1000 are taken as seconds and scaled, so "30" becomes "30000", while
            // 1000 and above are kept as ms; a missing or non-numeric value becomes "0".
            int time = Integer.valueOf(timeStr);
            if (time < 1000)
                time = time * 1000;
            result = String.valueOf(time);
        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
        }
        return result;
    }

    private static boolean isDebug() {
        String debugLog = getConfig().getParam(NLID, "debugLog");
        // Only the exact, case-sensitive string "true" turns debugging on.
        return debugLog != null && debugLog.equals("true");
    }

    private static String getAppType(Context context) {
        String appType = "android";
        // Tablets, meaning any device type other than phone, report "android_pad".
        if (!DeviceUtil.isPhone(context)) {
            appType = "android_pad";
        }
        return appType;
    }

    private static ConfigurationManager getConfig() {
        return ConfigurationManager.getDefault();
    }
}
