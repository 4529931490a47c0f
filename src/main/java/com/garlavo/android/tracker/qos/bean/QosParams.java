/*
 * Collects QoS report values in three string maps, for heartbeat, stop and error reports, and
 * turns each into a list of HTTP name-value pairs. The constructor calls reset, which clears all
 * state and seeds each map with its eventType. fill then copies configuration fields into all
 * three maps. The put methods add per-session values: some go to all three maps, some only to the
 * heartbeat map, and error codes only to the error map. get, put and isFullscreen read or write
 * the heartbeat map alone.
 */
package com.garlavo.android.tracker.qos.bean;

import android.content.Context;

import com.garlavo.android.tracker.qos.core.QoSUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * Qos parameters.
 * </p>
 */
public class QosParams {
    /**
     * Name string usable as a key when passing an instance around, e.g.
     * 'com.garlavo.android.tracker.qos.bean.QosParams'.
     */
    public final static String KEY  = QosParams.class.getName();

    /**
     * Heartbeat report values; also the only map reached by get, put and isFullscreen, and the
     * store of the bytesLoaded baseline.
     */
    private final HashMap<String,String>    mMaps;
    private final HashMap<String,String>    mStopMaps;
    private final HashMap<String,String>    mErrorMaps;
    /**
     * Last cumulative drop-frame count passed to putDropFrameCount.
     */
    private int                             mLastDropFrameCount;

    public QosParams() {
        this.mMaps      = new HashMap<String,String>();
        this.mStopMaps  = new HashMap<String,String>();
        this.mErrorMaps = new HashMap<String,String>();

        this.reset();
    }

    /**
     * Leaves every map empty, including eventType, and resets the drop-frame baseline; the
     * bytesLoaded baseline goes with mMaps.
     */
    public void clear() {
        this.mMaps.clear();
        this.mStopMaps.clear();
        this.mErrorMaps.clear();
        this.mLastDropFrameCount = 0;
    }

    /**
     * Calling this after fill also drops the configuration values, so fill must be called again
     * afterwards.
     */
    public void reset() {
        this.clear();

        this.mMaps.put(Qos.Key.eventType, Qos.HEARTBEAT);
        this.mStopMaps.put(Qos.Key.eventType, Qos.STOP);
        this.mErrorMaps.put(Qos.Key.eventType, Qos.ERROR);
    }

    /**
     * A null config leaves the maps unchanged. Returns this so calls can be chained.
     */
    public QosParams fill(QosConfig theConfig) {
        innerPutConfig(this.mMaps, theConfig);
        innerPutConfig(this.mStopMaps, theConfig);
        innerPutConfig(this.mErrorMaps, theConfig);

        return this;
    }

    /**
     * Returns false when no windowMode has been stored.
     */
    public boolean isFullscreen() {
        String value    = this.mMaps.get(Qos.Key.windowMode);
        return Qos.WINDOWS_MODE_FULLSCREEN.equalsIgnoreCase(value);
    }

    /**
     * Builds a new list on each call from the current map contents, in HashMap iteration order
     * rather than insertion order.
     */
    public List<NameValuePair> getHeartBeat() {
        List<NameValuePair> results = new ArrayList<NameValuePair>(this.mMaps.size());
        Set<String> key     = this.mMaps.keySet();

        for (String k : key) {
            results.add(new BasicNameValuePair(k, this.mMaps.get(k)));
        }

        return results;
    }

    public List<NameValuePair> getStop() {
        List<NameValuePair> results = new ArrayList<NameValuePair>(this.mStopMaps.size());
        Set<String> key     = this.mStopMaps.keySet();

        for (String k : key) {
            results.add(new BasicNameValuePair(k, this.mStopMaps.get(k)));
        }

        return results;
    }

    public List<NameValuePair> getError() {
        List<NameValuePair> results = new ArrayList<NameValuePair>(this.mErrorMaps.size());
        Set<String> key     = this.mErrorMaps.keySet();

        for (String k : key) {
            results.add(new BasicNameValuePair(k, this.mErrorMaps.get(k)));
        }

        return results;
    }

    /**
     * Reads only the heartbeat map, so stop-only or error-only values such as errorCode are not
     * visible here.
     */
    public String get(String key) {
        return this.mMaps.get(key);
    }

    /**
     * A null or empty key is ignored. A null or empty value removes the key, so put("bitrate", "")
     * deletes bitrate from the heartbeat map.
     */
    public void put(String key, String value) {
        if (key != null && key.length()>0) {
            if (value != null && value.length() >0) {
                this.mMaps.put(key, value);
            } else {
                this.mMaps.remove(key);
            }
        }
    }

    /**
     * Negative ids are ignored and leave any earlier msgID in place; others go to all three maps
     * as the same string.
     */
    public void putMsgID(int msgID) {
        if (msgID>=0) {
            this.mMaps.put(Qos.Key.msgID, String.valueOf(msgID));
            this.mStopMaps.put(Qos.Key.msgID, String.valueOf(msgID));
            this.mErrorMaps.put(Qos.Key.msgID, String.valueOf(msgID));
        }
    }

    public void putViewID(String viewID) {
        if (viewID != null) {
            this.mMaps.put(Qos.Key.viewID, viewID);
            this.mStopMaps.put(Qos.Key.viewID, viewID);
            this.mErrorMaps.put(Qos.Key.viewID, viewID);
        }
    }

    /**
     * Zero or negative times are ignored, so an earlier startupTime stays in the heartbeat map.
     */
    public void putStartupTime(long startupTime) {
        if (startupTime>0) {
            this.mMaps.put(Qos.Key.startupTime, String.valueOf(startupTime));
        }
    }

    public void putSwitchMethod(String switchMethod) {
        if (switchMethod != null) {
            this.mMaps.put(Qos.Key.switchMethod, switchMethod);
        }
    }

    /**
     * The full URL goes to all three maps, and only its host goes to the heartbeat map as cdnName.
     * If the URL cannot be parsed, streamURL is still stored and any earlier cdnName is kept.
     */
    public QosParams putStreamURL(String streamURL) {
        if (streamURL != null) {
            this.mMaps.put(Qos.Key.streamURL, streamURL);
            this.mStopMaps.put(Qos.Key.streamURL, streamURL);
            this.mErrorMaps.put(Qos.Key.streamURL, streamURL);

            try {
                URL url                 = new URL(streamURL);
                String host             = url.getHost();
                this.mMaps.put(Qos.Key.cdnName, host);
            } catch (MalformedURLException e) {
            }
        }

        return this;
    }

    public QosParams putStreamDescription(String des) {
        if (des != null) {
            this.mMaps.put(Qos.Key.streamDescription, des);
            this.mStopMaps.put(Qos.Key.streamDescription, des);
            this.mErrorMaps.put(Qos.Key.streamDescription, des);
        }

        return this;
    }

    public QosParams putStreamType(boolean isLiveStream) {
        // Live streams become "0" (STREAM_TYPE_LIVE) and all others "1" (STREAM_TYPE_VOD).
        String streamType   = String.valueOf(isLiveStream ? Qos.STREAM_TYPE_LIVE : Qos.STREAM_TYPE_VOD);

        this.mMaps.put(Qos.Key.streamType, streamType);
        this.mStopMaps.put(Qos.Key.streamType, streamType);
        this.mErrorMaps.put(Qos.Key.streamType, streamType);
        return this;
    }

    /**
     * Heartbeat map only, and the value is written as given, negative values included.
     */
    public QosParams putStreamLength(long durationMs) {
        this.mMaps.put(Qos.Key.streamLength, String.valueOf(durationMs));
        return this;
    }

    public QosParams putPlaytime(long playTime) {
        this.mMaps.put(Qos.Key.playTime, String.valueOf(playTime));
        this.mStopMaps.put(Qos.Key.playTime, String.valueOf(playTime));
        this.mErrorMaps.put(Qos.Key.playTime, String.valueOf(playTime));
        return this;
    }

    public QosParams putBitrate(int bitrate) {
        this.mMaps.put(Qos.Key.bitrate, String.valueOf(bitrate));
        return this;
    }

    /**
     * The baseline is the bytesLoaded string already in the heartbeat map, or 0 if there is none.
     * Sending 1000, then 4000, then 2500 stores deltas of 1000, 3000 and 1500, because the
     * absolute difference is taken. A non-numeric value left there by put makes Long.valueOf
     * throw.
     */
    public QosParams putBytesLoaded(long bytesLoaded) {
        String value        = this.mMaps.get(Qos.Key.bytesLoaded);
        long theOldValue    = 0;

        if (value != null) {
            theOldValue     = Long.valueOf(value);
        }

        this.mMaps.put(Qos.Key.bytesLoaded, String.valueOf(bytesLoaded));
        this.mMaps.put(Qos.Key.bytesLoadedDelta, String.valueOf(Math.abs(bytesLoaded - theOldValue)));
        return this;
    }

    /**
     * Stores the difference from the previous count passed in, not a running total: sending 10 and
     * then 25 stores 10 and then 15.
     */
    public QosParams putDropFrameCount(int dropFrameCount) {
        // The baseline lives in a field rather than in the map, so put cannot change it. A count
        // lower than the last one gives a negative value: 25 followed by 5 stores -20.
        int theOldValue         = this.mLastDropFrameCount;
        this.mLastDropFrameCount = dropFrameCount;

        this.mMaps.put(Qos.Key.dropFrameCount, String.valueOf(dropFrameCount-theOldValue));
        return this;
    }

    /**
     * The ID is sent unchanged only when it contains '-' and every dash-separated piece is exactly
     * two characters; otherwise QoSUtil.encryptUserID replaces it. "ab-cd-" counts as simple
     * because split drops the trailing empty piece. "ab--cd" has an empty middle piece and is
     * encrypted. A lone "-" splits to an empty array and is also encrypted.
     */
    public QosParams putUserID(String userID) {
        if (userID != null) {
            boolean simpleUserID    = false;

            if (userID.contains("-")) {
                String[] chars  = userID.split("-");
                if (chars != null && chars.length>0) {
                    simpleUserID    = true;

                    for (String ch : chars) {
                        if (ch.length()!=2) {
                            simpleUserID    = false;
                            break;
                        }
                    }
                }
            }

            if (!simpleUserID) {
                userID  = QoSUtil.encryptUserID(userID);
            }

            this.mMaps.put(Qos.Key.userID, userID);
            this.mStopMaps.put(Qos.Key.userID, userID);
            this.mErrorMaps.put(Qos.Key.userID, userID);
        }

        return this;
    }

    public QosParams putProgID(String progID) {
        if (progID != null) {
            this.mMaps.put(Qos.Key.progID, progID);
            this.mStopMaps.put(Qos.Key.progID, progID);
            this.mErrorMaps.put(Qos.Key.progID,progID);
        }

        return this;
    }

    /**
     * Heartbeat map only, unlike progID, which goes to all three maps.
     */
    public QosParams putProgType(String progType) {
        if (progType != null) {
            this.mMaps.put(Qos.Key.progType, progType);
        }

        return this;
    }

    public QosParams putGameID(String gameID) {
        if (gameID != null) {
            this.mMaps.put(Qos.Key.gameID, gameID);
            this.mStopMaps.put(Qos.Key.gameID, gameID);
            this.mErrorMaps.put(Qos.Key.gameID, gameID);
        }

        return this;
    }

    public QosParams putGameDate(String gameDate) {
        if (gameDate != null) {
            this.mMaps.put(Qos.Key.gameDate, gameDate);
            this.mStopMaps.put(Qos.Key.gameDate, gameDate);
            this.mErrorMaps.put(Qos.Key.gameDate, gameDate);
        }

        return this;
    }

    public QosParams putHomeTeam(String homeTeam) {
        if (homeTeam != null) {
            this.mMaps.put(Qos.Key.homeTeam, homeTeam);
            this.mStopMaps.put(Qos.Key.homeTeam, homeTeam);
            this.mErrorMaps.put(Qos.Key.homeTeam, homeTeam);
        }

        return this;
    }

    public QosParams putAwayTeam(String awayTeam) {
        if (awayTeam != null) {
            this.mMaps.put(Qos.Key.awayTeam, awayTeam);
            this.mStopMaps.put(Qos.Key.awayTeam, awayTeam);
            this.mErrorMaps.put(Qos.Key.awayTeam, awayTeam);
        }

        return this;
    }

    public QosParams putWindowMode(boolean isFullScreen) {
        // The stored text comes from QoSUtil.formatWindowMode, and isFullscreen later compares it
        // with WINDOWS_MODE_FULLSCREEN.
        this.mMaps.put(Qos.Key.windowMode, QoSUtil.formatWindowMode(isFullScreen));
        return this;
    }

    public QosParams putPlayerInformation(final String playerInformation) {
        // There is no null check here, so a null argument is stored as a null value in all three
        // maps.
        this.mMaps.put(Qos.Key.player, playerInformation);
        this.mStopMaps.put(Qos.Key.player, playerInformation);
        this.mErrorMaps.put(Qos.Key.player, playerInformation);

        return this;
    }

    public QosParams putEventType(final String eventType) {
        // Changes only the heartbeat map's eventType; the stop and error maps keep STOP and ERROR.
        // The new value stays until reset.
        if (eventType != null) this.mMaps.put(Qos.Key.eventType, eventType);
        return this;
    }

    public QosParams putNetworkType(Context context) {
        if (context != null) {
            // The network type is read once, at call time; the stored value is not refreshed
            // unless this is called again.
            String networkType  = QoSUtil.getNetworkType(context);
            this.mMaps.put(Qos.Key.networkType, networkType);
            this.mStopMaps.put(Qos.Key.networkType, networkType);
            this.mErrorMaps.put(Qos.Key.networkType, networkType);
        }

        return this;
    }

    public QosParams putErrorMsg(String errorCode, String errorMsg) {
        // Error map only. A null argument leaves any earlier code or message in place.
        if (errorCode != null)  this.mErrorMaps.put(Qos.Key.errorCode,errorCode );
        if (errorMsg!=null)     this.mErrorMaps.put(Qos.Key.errorMsg,errorMsg);

        return this;
    }

    private void innerPutConfig(HashMap<String,String> thePutMaps, QosConfig theConfig) {
        if (theConfig != null) {
            // These fields are stored even when null, since HashMap allows null values.
            thePutMaps.put(Qos.Key.siteID, theConfig.siteID);
            thePutMaps.put(Qos.Key.clientID, theConfig.clientID);
            thePutMaps.put(Qos.Key.deviceType, theConfig.deviceType);
            thePutMaps.put(Qos.Key.appType, theConfig.appType);
            thePutMaps.put(Qos.Key.updateInterval, theConfig.updateInterval);
            thePutMaps.put(Qos.Key.convention, theConfig.convention);
            thePutMaps.put(Qos.Key.appVersion , theConfig.appVersion);
            thePutMaps.put(Qos.Key.os, theConfig.os);
            thePutMaps.put(Qos.Key.productID, theConfig.productID);

            // carrierName is written only when non-empty, so a value from an earlier fill survives
            // a config without one.
            if (theConfig.carrierName!= null && theConfig.carrierName.length()>0) {
                thePutMaps.put(Qos.Key.carrierName, theConfig.carrierName);
            }
        }
    }
}
