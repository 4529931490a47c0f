/*
 * Builds the QoS tracker configuration from the "nl.service.qos" entries of the default
 * ConfigurationManager, using a fixed fallback for each setting whose entry is empty or absent.
 * create combines the device-based app type, the sample interval converted to milliseconds, site
 * and product IDs, the enabled flag, the server URL and the debug flag. It then returns the built
 * QosConfig. Each call reads the configuration afresh and builds a new object.
 */
package com.garlavo.collegesports.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracker.qos.bean.QosConfig;
import com.garlavo.collegesports.util.DeviceUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;

/**
 * @Description: 工厂类，用来创建不同模块的配置文件
 */
public class ConfigurationFactory
{
    /**
     * 创建QOS模块的配置文件
     * 
     * @param context
     *            用于配置文件获取设备的一些数据
     * @return 返回新建的QOS模块的配置文件
     */
    public static QosConfig create(Context context)
    {
        ConfigurationManager configManager = getConfig();
        QosConfig.Builder builder = new QosConfig.Builder(context);
        // getAppType always returns "android" or "android_pad", so the value set here follows the
        // device form factor.
        String appType = getAppType(context);
        if (!TextUtils.isEmpty(appType))
        {
            builder.setAppType(appType);
        }
        else
        {
            builder.setAppType("android");
        }
        String updateInterval = getUpdateInterval();
        builder.setUpdateInterval(updateInterval);
        // Site and product IDs each fall back to "college" when the configuration leaves them
        // empty.
        String qosSiteId = configManager.getParam("nl.service.qos", "siteID");
        if (!TextUtils.isEmpty(qosSiteId))
        {
            builder.setSiteID(qosSiteId);
        }
        else
        {
            builder.setSiteID("college");
        }
        String qosProductID = configManager.getParam("nl.service.qos", "productID");
        if (!TextUtils.isEmpty(qosProductID))
        {
            builder.setProductID(qosProductID);
        }
        else
        {
            builder.setProductID("college");
        }

        // A missing enable entry turns QoS on. A present entry enables it only when
        // Boolean.parseBoolean reads it as true, so "yes" or an empty string disables it.
        String isQos = configManager.getParam("nl.service.qos", "enable");
        if (isQos != null && isQos instanceof String)
        {
            boolean isEnabled = Boolean.parseBoolean(isQos);
            builder.setEnabled(isEnabled);
        }
        else
        {
            builder.setEnabled(true);
        }

        // Without a configured URL, the built-in receiver address is used.
        String server = configManager.getUrl("nl.service.qos");
        if (!TextUtils.isEmpty(server))
        {
            builder.setServerUrl(server);
        }
        else
        {
            builder.setServerUrl("http://qos-receiver.example/ms2drecv/ProxyBean");
        }
        builder.setDebug(isDebug());

        return builder.build();
    }

    /**
     * 获取APP的类型
     * 
     * @param context
     *            用来获取是手机还是平板
     * @return 返回APP的类型
     */
    private static String getAppType(Context context)
    {
        String appType = "android";
        if (!DeviceUtil.isPhone(context))
        {
            appType = "android_pad";
        }
        return appType;
    }

    /**
     * 直播QOS数据的上报时间
     * 
     * @return 返回直播时QOS数据的上报时间
     */
    private static String getUpdateInterval()
    {
        String updateInterval = "60000";
        String sampleInterval = getConfig().getParam("nl.service.qos", "sampleInterval");
        if (!TextUtils.isEmpty(sampleInterval))
        {
            // Appends three zeros as text, turning a seconds value into milliseconds: "30" becomes
            // "30000". With no entry, the default stays 60000, one minute.
            updateInterval = sampleInterval + "000";
        }
        return updateInterval;
    }

    /**
     * 是否打印QOS调试日志
     * 
     * @return 未配置或配置为true时为true，否则为false
     */
    private static boolean isDebug()
    {
        String debugLog = getConfig().getParam("nl.service.qos", "debugLog");
        // Unlike the enable flag, this comparison is case-sensitive: null or "true" gives true,
        // while "TRUE" or "false" gives false.
        return debugLog == null || debugLog.equals("true") ? true : false;
    }

    /**
     * 获取ConfigurationManager的默认实例
     * 
     * @return 返回ConfigurationManager的默认实例
     */
    private static ConfigurationManager getConfig()
    {
        return ConfigurationManager.getDefault();
    }
}
