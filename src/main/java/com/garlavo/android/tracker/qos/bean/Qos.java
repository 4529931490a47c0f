/*
 * Constants for the QoS tracker: event names, timing limits, stream type codes, window modes,
 * switch codes and, in the nested Key class, the parameter names for report values.
 * QosConfig.Builder takes CONVENTION and ENCODING_TYPE_UTF_8 as defaults. QosParams seeds its
 * heartbeat, stop and error maps with HEARTBEAT, STOP and ERROR under Key.eventType and uses the
 * Key names as map keys and request parameter names.
 */
package com.garlavo.android.tracker.qos.bean;

/**
 * <p>
 * The qos constant class.
 * </p>
 */
public class Qos {
    public static final String TAG  = "GarlavoQos";
    /**
     * QosConfig.Builder(Context) copies this into the convention field, and QosParams.fill sends
     * it under Key.convention in every report.
     */
    public static final String     CONVENTION   = "0.8.6";
    /**
     * QosParams.reset puts this, STOP and ERROR as the eventType of the heartbeat, stop and error
     * maps.
     */
    public static final String     HEARTBEAT    = "HEARTBEAT";
    public static final String     STOP         = "STOP";
    public static final String     ERROR        = "ERROR";
    /**
     * 5 * 60 * 1000 = 300000, which is five minutes if read as milliseconds. It is computed in int
     * arithmetic, which it fits, and then widened to long.
     */
    public static final long       STARTUP_TIME_MAX      = 5 * 60 * 1000;
    /**
     * 60 * 1000 = 60000, which is one minute if read as milliseconds.
     */
    public static final long       STARTUP_TIME_DEFAULT   = 60 * 1000;
    /**
     * QosConfig.Builder(Context) stores this as formatEncode.
     */
    public static final String     ENCODING_TYPE_UTF_8    = "utf-8";
    /**
     * 0 for live stream.
     */
    public static final int        STREAM_TYPE_LIVE       = 0;
    /**
     * 1 for vod/replay stream.
     */
    public static final int        STREAM_TYPE_VOD        = 1;
    /**
     * -1 for live stream.
     */
    public static final int        STREAM_LENGTH_LIVE     = -1;
    public static final String     WINDOWS_MODE_NORMAL    = "normal";
    /**
     * QosParams.isFullscreen compares the stored windowMode with this value, ignoring case, so
     * "FullScreen" also counts as fullscreen.
     */
    public static final String     WINDOWS_MODE_FULLSCREEN = "fullscreen";
    /**
     * The switch codes are strings because QosParams stores every value as a string, and
     * putSwitchMethod stores whatever string it is given.
     */
    public static final String     SWITCH_TYPE_AUTO       = "0";
    public static final String     SWITCH_TYPE_MANUL      = "1";
    public static final int        VALUE_ZERO             = 0;


    /**
     * <p>
     * The qos key class.
     * </p>
     */
    @SuppressWarnings("WeakerAccess")
    public static class Key {
        /**
         * Each constant's value equals its own field name, so the field name is exactly the
         * parameter name sent in a report.
         */
        public static final String userID = "userID";
        public static final String siteID = "siteID";
        public static final String productID = "productID";
        public static final String carrierName = "carrierName";
        public static final String clientID = "clientID";
        public static final String appType = "appType";
        public static final String updateInterval = "updateInterval";
        public static final String convention = "convention";
        public static final String appVersion = "appVersion";
        public static final String msgID = "msgID";
        public static final String viewID = "viewID";
        public static final String progID = "progID";
        public static final String gameID = "gameID";
        public static final String homeTeam = "homeTeam";
        public static final String awayTeam = "awayTeam";
        public static final String cdnName = "cdnName";
        public static final String streamURL = "streamURL";
        public static final String streamType = "streamType";
        public static final String streamLength = "streamLength";
        public static final String bytesLoaded = "bytesLoaded";
        public static final String bytesLoadedDelta = "bytesLoadedDelta";
        public static final String bandwidth = "bandwidth";
        public static final String bufferLength = "bufferLength";
        public static final String bufferTime = "bufferTime";
        public static final String bitrate = "bitrate";
        public static final String dropFrameCount = "dropFrameCount";
        public static final String windowMode = "windowMode";
        public static final String playTime = "playTime";
        public static final String startupTime = "startupTime";
        public static final String isAirPlay = "isAirPlay";
        public static final String networkType = "networkType";
        public static final String airPlayDuration = "airPlayDuration";
        public static final String errorCode = "errorCode";
        public static final String errorMsg = "errorMsg";
        public static final String player = "player";
        public static final String eventType = "eventType";
        public static final String enabled = "enabled";
        public static final String streamDescription = "streamDescription";
        public static final String deviceType = "deviceType";
        public static final String switchMethod = "switchMethod";
        public static final String serverUrl = "serverUrl";

        /**
         * QosParams.fill sends os in all three reports. putProgType writes progType to the
         * heartbeat map only, while putGameDate writes gameDate to all three.
         */
        public static final String os = "os";
        public static final String progType = "progType";
        public static final String gameDate = "gameDate";
    }
}
