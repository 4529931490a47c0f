package com.garlavo.common.util;

import com.garlavo.android.tracker.qos.core.QoSUtil;

/**
 * Device and app identity (getDeviceId, getAppVersionCode, getAppVersionName), inherited from
 * QoSUtil, which reads them for the QoS tracker.
 */
public class DeviceUtil extends QoSUtil {
}
