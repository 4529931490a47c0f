/*
 * Builds one merged media-analytics object from the Google media tracker factory, plus the
 * quality-of-service tracker factory when configuration enables it. The choice is made once, in
 * the private constructor, when getInstance first loads the holder class. Configuration read later
 * does not change the singleton.
 */
package com.garlavo.collegesports.tracker;

import com.garlavo.android.tracker.QualityOfServiceTracker;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.media.control.MediaAnalytics;

/**
 * 用来管理QOS以及Google的Tracker
 * 
 * @see MediaAnalytics
 */
public class CSMediaAnalytics extends MediaAnalytics.MergedMediaAnalytics
{
    private CSMediaAnalytics()
    {
        // Only a value that Boolean.valueOf reads as true, in any letter case, adds the QoS
        // factory; a missing or empty value leaves it out. ConfigurationFactory, by contrast,
        // treats a missing value as enabled.
        boolean enableQosMedia = stringToBool(ConfigurationManager.NLConfigurations.getParam("nl.service.qos", "enable"));
        add(GoogleTracker.GOOGLE_MEDIA_ANALYTICS);
        if (enableQosMedia)
        {
            add(QualityOfServiceTracker.MEDIA_ANALYTICE_FACTORY);
        }

    }

    /**
     * 获取单例
     * 
     * @return 返回CSMediaAnalytics的实例
     */
    public static final CSMediaAnalytics getInstance()
    {
        return MediaTrackManagerHolder.INSTANCE;
    }

    /**
     * 把指定的字符串安全的转成boolean类型
     * 
     * @param enable
     *            需要转换的字符串
     * @return 转换后的boolean值
     */
    private static boolean stringToBool(String enable)
    {
        boolean result = false;
        if (enable != null && enable.length() > 0)
        {
            try
            {
                result = Boolean.valueOf(enable);
            }
            catch (Exception ignore)
            {
            }
        }
        return result;
    }

    /**
     * 创建单例的工具类
     */
    private static class MediaTrackManagerHolder
    {
        /**
         * The JVM initializes this nested class only on first access, so the instance is built
         * lazily and exactly once.
         */
        private static final CSMediaAnalytics INSTANCE = new CSMediaAnalytics();
    }
}
