/*
 * Collects playback quality figures and posts them as heartbeat, stop and error reports through
 * QosHttpManager. One static QosConfig, set with configureAppMeasurement, is shared by every
 * tracker and must be set before a tracker is constructed; otherwise the tracker keeps null fields
 * and every instance method does nothing. The track methods store the latest values in fields or
 * in QosParams, a Timer calls onTimer to send heartbeats, and completion, error and release send a
 * final report and reset the message counter and parameters.
 */
package com.garlavo.android.tracker.qos;

import android.os.SystemClock;

import com.garlavo.android.tracker.qos.bean.QosConfig;
import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.android.tracker.qos.core.Logger;
import com.garlavo.android.tracker.qos.core.QoSUtil;
import com.garlavo.android.tracker.qos.core.QosHttpManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

public class NLQosTracker implements Timer.EventsListener {

    public static final int EVENT_TYPE_HEARTBEAT = 1;
    public static final int EVENT_TYPE_STOP = 2;
    public static final int EVENT_TYPE_ERROR = 3;

    /**
     * Checked again on each call, so clearAppMeasurement disables trackers that already exist,
     * while sConfig.enabled gates only the sending of reports.
     */
    private static QosConfig sConfig;

    /**
     * Message ID of the next report, incremented for each one and reset to 0 by clear, so reports
     * after a completion, error or release count from 0 again.
     */
    private final AtomicInteger mID = new AtomicInteger(0);
    private final Timer mTimer;
    private final QosHttpEventsListener mRequestListener;
    private final String mUpdateInterval;

    private int mBitrate;
    private long mBytesLoaded;
    private int mDropFrameCount;
    private long mPlayTime;
    private long mDuraion;
    /**
     * Null until the first window mode is recorded, so the first call always writes to the
     * parameters.
     */
    private Boolean mFullscreenMode;
    private boolean mLiveStreamType;

    private final QosParams mParams;

    public static void configureAppMeasurement(QosConfig config) {
        sConfig = config;
    }

    public static void clearAppMeasurement() {
        sConfig = null;
    }

    public static boolean hasAppMeasurement() {
        return sConfig != null;
    }

    public NLQosTracker(QosParams params) {
        if (sConfig == null || params == null) {
            mParams = null;
            mTimer = null;
            mRequestListener = null;
            mUpdateInterval = null;
            System.out.println(sConfig == null ? "qos config can not be null! please call configureAppMeasurement(...) first." : "qos params can not be null!");
        } else {
            params.fill(sConfig);
            mParams = params;

            Logger logger = new Logger(sConfig.debug);
            mTimer = new Timer(this, logger);
            mRequestListener = new QosHttpEventsListener(logger);
            mLiveStreamType = false;
            mUpdateInterval = sConfig.updateInterval;
            // The window mode from the parameters is reported up front; later calls write it again
            // only when it changes.
            trackWindowMode(mParams.isFullscreen());

            if (logger != null && !sConfig.enabled) {
                logger.log("qos is disabled,please check!");
            }
        }
    }

    @Override
    public void onTimer() {
        track(EVENT_TYPE_HEARTBEAT);
    }

    public void startTrack() {
        if (isEnabled()) {
            mTimer.start();
        }
    }

    public void stopTrack() {
        if (isEnabled()) {
            mTimer.stop();
        }
    }

    public void release() {
        if (isEnabled()) {
            mTimer.release();
        }
    }

    public void trackOpen() {
        if (isEnabled()) {
            // Each open starts a new view with a freshly generated view ID.
            mParams.putViewID(QoSUtil.generateViewID());
            // updateInterval must parse as a long; Timer reads values up to 1000 as seconds, e.g.
            // "10" becomes a 10000 ms period.
            mTimer.scheduleAtFixedRate(Long.valueOf(mUpdateInterval));
        }
    }

    public void trackStartupTime(long startupTime) {
        if (isEnabled()) {
            mParams.putStartupTime(startupTime);
        }
    }

    public void trackCompletion() {
        if (isEnabled()) {
            track(EVENT_TYPE_STOP);
            // Stop report first, then clear, so the report still carries the current view's
            // parameters and message ID.
            clear();
        }
    }

    public void trackError(int errorCode, String errorMsg) {
        if (isEnabled()) {
            // The code is passed as text, e.g. -1 becomes "-1", together with the message; without
            // a message neither is stored, but the error report is still sent.
            if (errorMsg != null) {
                mParams.putErrorMsg(String.valueOf(errorCode), errorMsg);
            }
            track(EVENT_TYPE_ERROR);
            clear();
        }
    }

    public void trackReset() {
        if (isEnabled()) {
            // Only a running timer is paused; a later startTrack resumes it from the remaining
            // time rather than restarting it.
            if (mTimer.isRunning()) {
                mTimer.pause();
            }
        }
    }

    public void trackRelease() {
        if (isEnabled()) {
            track(EVENT_TYPE_STOP);
            clear();
        }
    }

    public void trackBitrateSwitched(boolean isManual) {
        if (isEnabled()) {
            mParams.putSwitchMethod(isManual ? "1" : "0");
        }
    }
    public void trackPosition(long position, long duration)
    {
        if (isEnabled()) {
            // Live streams record -1 for both values; otherwise each value is divided by 1000 with
            // truncation, e.g. 65400 becomes 65.
            mPlayTime = mLiveStreamType ? -1 : position / 1000;
            mDuraion = mLiveStreamType ? -1 : duration / 1000;

        }
    }

    public void trackBitrate(int bitrate)
    {
        if (isEnabled()) {
            mBitrate = bitrate;
        }
    }

    public void trackBytesLoaded(long bytesLoaded)
    {
        if (isEnabled()) {
            mBytesLoaded = bytesLoaded;
        }
    }

    public void trackDropFrameCount(int dropFrameCount)
    {
        if (isEnabled()) {
            mDropFrameCount = dropFrameCount;
        }
    }

    public void trackStreamType(boolean isLive)
    {
        if (isEnabled()) {
            mLiveStreamType = isLive;
            mParams.putStreamType(isLive);
        }
    }

    public void trackWindowMode(boolean isFullscreen)
    {
        if (isEnabled()) {
            // Unboxing compares values, so a repeated mode is skipped and only changes reach the
            // parameters.
            if (mFullscreenMode == null || isFullscreen != mFullscreenMode) {
                mFullscreenMode = isFullscreen;
                mParams.putWindowMode(isFullscreen);
            }
        }
    }

    public void trackCodecInformationReady(Map<String, String> information){
        if(isEnabled() && information != null){
            final StringBuilder builder = new StringBuilder();
            for(final String key : information.keySet()){
                builder.append(key);
                builder.append(":");
                builder.append(information.get(key));
                builder.append("  ");
            }
            mParams.putPlayerInformation(builder.toString());
        }
    }

    private boolean isEnabled() {
        return sConfig != null && mParams != null && mTimer != null;
    }

    private void clear() {
        mID.set(0);
        if (mParams != null) {
            mParams.clear();
        }
    }

    private void track(final int eventType) {
        // Reports go out only when the shared configuration has enabled set; otherwise values are
        // still stored but nothing is posted.
        if (isEnabled() && sConfig.enabled) {
            QosHttpManager.request(sConfig.serverUrl, sConfig.formatEncode,
                    generateNameValuePair(eventType),
                    mRequestListener);
        }
    }

    private List<NameValuePair> generateNameValuePair(final int eventType){
        int id = mID.getAndIncrement();
        // A live position of -1 is replaced by an estimate from the update interval and message
        // ID: with "30000" and ID 2, 30000*2/1000 = 60.
        long playTime = mPlayTime == -1 ? Integer.valueOf(mUpdateInterval) * id / 1000 : mPlayTime;
        long duration = mDuraion;
        int bitrate = mBitrate;
        long bytesLoaded = mBytesLoaded;
        int dropFrameCount = mDropFrameCount;
        QosParams params = mParams;

        params.putMsgID(id);
        params.putPlaytime(playTime);
        params.putStreamLength(duration);
        params.putBitrate(bitrate);
        params.putBytesLoaded(bytesLoaded);
        params.putDropFrameCount(dropFrameCount);
        params.putNetworkType(sConfig.appContextReference.get());

        List<NameValuePair> postValues;
        // Each event type picks its own parameter list from QosParams; only the three EVENT_TYPE
        // constants are passed in here.
        switch (eventType) {
            case EVENT_TYPE_HEARTBEAT:
                postValues = params.getHeartBeat();
                break;
            case EVENT_TYPE_ERROR:
                postValues = params.getError();
                break;
            case EVENT_TYPE_STOP:
                postValues = params.getStop();
                break;
            default:
                postValues = null;
                break;
        }
        return postValues;
    }

    /**
     * Logs each request's parameters, the response status and, on HTTP 200, the body and the time
     * since the request started.
     */
    private class QosHttpEventsListener implements QosHttpManager.IHttpEventsListener {

        private final Logger mLogger;
        private final StringBuilder mBuilder;
        private long mRequestPosition;

        public QosHttpEventsListener(Logger logger) {
            mLogger = logger;
            mBuilder = new StringBuilder();
        }

        @Override
        public void onRequest(List<NameValuePair> postValues) {
            // Start time for the duration logged on an HTTP 200 response; one field serves every
            // request of this tracker.
            mRequestPosition = SystemClock.uptimeMillis();
            if (mLogger != null ) {
                mLogger.logHttpRequestParams(postValues);
            }
        }

        @Override
        public void onRequestComplete(HttpResponse response) {
            if (mLogger != null) {
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();

                mBuilder.setLength(0);
                mBuilder.append("response: ");
                mBuilder.append(statusCode);
                mLogger.info(mBuilder.toString());

                String entityString = null;
                try {
                    // A body that can't be read leaves entityString null, which is then logged as
                    // "null".
                    entityString = EntityUtils.toString(response.getEntity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (statusCode == HttpStatus.SC_OK) {
                    mBuilder.setLength(0);
                    mBuilder.append("entity : ");
                    mBuilder.append(entityString);
                    mLogger.info(mBuilder.toString());

                    mBuilder.setLength(0);
                    mBuilder.append("/-------------request: ");
                    mBuilder.append(SystemClock.uptimeMillis() - mRequestPosition);
                    mBuilder.append(" (ms) Total-------------/");
                    mLogger.info(mBuilder.toString());
                }
            }
        }

        @Override
        public void onException(Exception e) {
            System.out.print(e);
        }
    }
}
