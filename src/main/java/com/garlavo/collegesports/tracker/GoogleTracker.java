/*
 * Sends Google Analytics hits for page views, events and video playback, all through one static
 * Tracker that exists only between startSession and endSession. creatInstance records the property
 * ID and logging flag once; startSession then opens a tracker when that ID is non-empty. onTrack
 * turns key-value data from the JavaScript bridge into a page view or an event. For media,
 * GOOGLE_MEDIA_ANALYTICS gives a GoogleMediaTracker to players whose request carries
 * GoogleMediaParams with a type. That tracker creates an InnerMediaTracker per playback, which
 * reports start, periodic duration, half-way and completion events, with AnalyticsHolder keeping
 * state and AnalyticsHandler doing the timing.
 */
package com.garlavo.collegesports.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.garlavo.collegesports.tracker.js.JSModule;
import com.garlavo.collegesports.tracker.js.JSObject;
import com.garlavo.collegesports.tracker.js.JSTracker;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;

import java.util.Iterator;
import java.util.Map;

public class GoogleTracker extends JSTracker
{
    /**
     * Set by the first creatInstance call; getInstance returns null until then.
     */
    private static GoogleTracker INSTANCE;
    /**
     * Non-null only inside a started session. Every send below checks it, so hits before
     * startSession or after endSession are dropped.
     */
    private static Tracker mTracker;
    private static String mGaa;
    private static boolean mIsEnabled;
    private static boolean mIsLogging;
    private static boolean mHasStartedSession = false;
    private static final String GA_TAG = "GA_Tracker";

    /**
     * Only the first call builds the instance and stores gaa and isLogging; later calls return
     * that instance and ignore their arguments.
     */
    public static GoogleTracker creatInstance(JSModule module, String gaa, boolean isLogging)
    {
        if (INSTANCE == null)
        {
            INSTANCE = new GoogleTracker(module);
            initTracker(gaa, isLogging);
        }
        return INSTANCE;
    }

    public static GoogleTracker getInstance()
    {
        return INSTANCE;
    }

    private GoogleTracker(JSModule module)
    {
        super(module);
    }

    private static void initTracker(String gaa, boolean isLogging)
    {
        mGaa = gaa;
        // A null or empty property ID disables tracking: startSession then never creates a
        // tracker, so every send is skipped.
        mIsEnabled = TextUtils.isEmpty(gaa) ? false : true;
        mIsLogging = isLogging;
    }

    public void startSession(Context context)
    {
        // A session starts at most once until endSession clears the tracker and resets
        // mHasStartedSession, after which startSession begins a new session.
        if (!mHasStartedSession && mIsEnabled)
        {
            mTracker = GoogleAnalytics.getInstance(context).getTracker(mGaa);
            // The logger is set to verbose whenever a session starts, independent of mIsLogging,
            // which only controls the Log.d lines in this class.
            GoogleAnalytics.getInstance(context).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            // Session control "start" is set before an app view is sent, so that hit carries the
            // start marker; endSession does the same with "end".
            mTracker.set("&sc", "start");
            mTracker.send(MapBuilder.createAppView().build());
            mHasStartedSession = true;
        }
    }

    public void endSession()
    {
        // Does nothing when no session is open. Otherwise it sends the end hit, then drops the
        // tracker so startSession can open a new session.
        if (mTracker != null)
        {
            mTracker.set("&sc", "end");
            mTracker.send(MapBuilder.createAppView().build());
            mTracker = null;
            mHasStartedSession = false;
        }
    }

    @Override
    protected void onTrack(JSObject data)
    {
        super.onTrack(data);
        // Scans every entry and ignores unknown keys; a later duplicate key overwrites an earlier
        // one. type "pageTrack" selects a page view, and any other type, or none, selects an
        // event. For example, {type: "click", category: "Nav", action: "Open", label: "Scores",
        // value: "2"} sends the event Nav/Open/Scores/2.
        Iterator<Map.Entry<Object, Object>> iter = data.entrySet().iterator();
        boolean isPageView = false;
        String category = "";
        String action = "";
        String label = "";
        String pageName = "";
        long value = 0l;
        while (iter.hasNext())
        {
            Map.Entry<Object, Object> entry = iter.next();
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            if ("type".equals(key))
            {
                if ("pageTrack".equals(val))
                {
                    isPageView = true;
                }
                else
                {
                    isPageView = false;
                }
            }
            else if ("category".equals(key))
            {
                category = val;
            }
            else if ("action".equals(key))
            {
                action = val;
            }
            else if ("label".equals(key))
            {
                label = val;
            }
            else if ("value".equals(key))
            {
                // Long.valueOf throws NumberFormatException on non-numeric text, which ends
                // onTrack without sending.
                value = Long.valueOf(val);
            }
            else if ("pageName".equals(key))
            {
                pageName = val;
            }
        }

        // Data is still parsed without a session, but nothing is sent.
        if (mTracker != null)
        {
            if (isPageView)
            {
                mTracker.set("&cd", null);
                mTracker.set("&cd", pageName);
                if (mIsLogging)
                {
                    Log.d(GA_TAG, "GA:" + mGaa + " PageView: " + pageName);
                }
                mTracker.send(MapBuilder.createAppView().build());
            }
            else
            {
                if (mIsLogging)
                {
                    Log.d(GA_TAG, "GA:" + mGaa + " Event: " + category + ", " + action + ", " + label + ", " + value);
                }
                mTracker.send(MapBuilder.createEvent(category, action, label, value).build());
            }
        }

    }

    /**
     * Per-playback state for one InnerMediaTracker: times of the latest pause and resume, total
     * paused time, and whether the half-way event is still due. It also sends the video events for
     * that playback's params.
     */
    private static class AnalyticsHolder
    {
        /**
         * Accumulated paused milliseconds, updated in trackPositionUpdate when a pause/resume pair
         * completes.
         */
        private long videoPauseLastTime = 0;
        /**
         * Wall-clock time of the latest pause or seek start; videoResumeTime holds the matching
         * resume or seek end, and zero means none pending.
         */
        private long videoPauseTime = 0;
        private long videoResumeTime = 0;
        /**
         * True until the 50 Percent event is sent, so that event goes out at most once per
         * playback unless initilize resets it.
         */
        private boolean hasNotTrack50Percent = true;
        private GoogleMediaParams trackParams;

        public AnalyticsHolder(GoogleMediaParams params)
        {
            this.trackParams = params;
        }

        public long getVideoPauseLastTime()
        {
            return videoPauseLastTime;
        }

        public void setVideoPauseLastTime(long videoPauseLastTime)
        {
            this.videoPauseLastTime = videoPauseLastTime;
        }

        public long getVideoPauseTime()
        {
            return videoPauseTime;
        }

        public void setVideoPauseTime(long videoPauseTime)
        {
            this.videoPauseTime = videoPauseTime;
        }

        public long getVideoResumeTime()
        {
            return videoResumeTime;
        }

        public void setVideoResumeTime(long videoResumeTime)
        {
            this.videoResumeTime = videoResumeTime;
        }

        public boolean getHasNotTrack50Percent()
        {
            return hasNotTrack50Percent;
        }

        public void setHasNotTrack50Percent(boolean hasNotTrack50Percent)
        {
            this.hasNotTrack50Percent = hasNotTrack50Percent;
        }

        public void trackerGoogleAnalytics(String videoAction)
        {
            trackVideoEvent(trackParams, videoAction, 0l);
        }

        public void trackerGoogleAnalyticsCycle(long durationInterval)
        {
            String videoAction = "Video Duration";
            trackVideoEvent(trackParams, videoAction, durationInterval);
        }

        private void trackVideoEvent(GoogleMediaParams trackParams, String action, long durationInterval)
        {

            // The event category is the params type string ("LIVE" or "VIDEOS") and the label
            // comes from the params. The value is durationInterval in seconds by integer division:
            // 1200 gives 1, and one-shot events pass 0. Nothing is sent without params, an action,
            // a type or an open session.
            if (trackParams != null && !TextUtils.isEmpty(action))
            {
                GoogleMediaParams.Type type = trackParams.getType();
                if (type != null && mTracker != null)
                {
                    String videoType = type.getType();
                    String label = trackParams.getLable();
                    mTracker.send(MapBuilder.createEvent(videoType, action, label, durationInterval / 1000).build());
                }
            }
        }

        public void initilize()
        {
            // Returns the counters to their initial values while keeping the params.
            videoPauseLastTime = 0;
            videoPauseTime = 0;
            videoResumeTime = 0;
            hasNotTrack50Percent = true;
        }
    }

    /**
     * Repeats the Video Duration event by posting a delayed message to itself. Since no Looper is
     * passed, messages run on the thread that created the handler.
     */
    @SuppressLint("HandlerLeak")
    private static class AnalyticsHandler extends Handler
    {
        public static final int TRACK_GOOGLE_ANALYTICS = 1234;
        private AnalyticsHolder analyticsHolder;
        private long durationInterval;
        /**
         * Default tick period in milliseconds, used when params are absent or their interval is 0.
         */
        private final static int S_DEFULT_INTERVAL = 1200;

        public AnalyticsHandler(AnalyticsHolder analyticsHolder, GoogleMediaParams googleMediaParams)
        {
            this.analyticsHolder = analyticsHolder;
            int interval = 0;
            if (googleMediaParams != null)
            {
                interval = googleMediaParams.getInterval();
            }
            this.durationInterval = 0 == interval ? S_DEFULT_INTERVAL : interval;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Each tick sends one Video Duration event and, for a positive interval, schedules the
            // next one. With interval 60000, an event of value 60 goes out every minute until
            // stopTrackAnalyticsCycle.
            if (msg.what == TRACK_GOOGLE_ANALYTICS)
            {
                analyticsHolder.trackerGoogleAnalyticsCycle(durationInterval);
            }
            if (durationInterval > 0)
            {
                startTrackAnalyticsCycle();
            }
        }

        public void startTrackAnalyticsCycle()
        {
            // Clearing any pending tick first keeps at most one queued and restarts the countdown
            // from a full interval, as after a resume or seek.
            if (hasMessages(TRACK_GOOGLE_ANALYTICS))
            {
                removeMessages(TRACK_GOOGLE_ANALYTICS);
            }
            sendEmptyMessageDelayed(TRACK_GOOGLE_ANALYTICS, durationInterval);
        }

        public void stopTrackAnalyticsCycle()
        {
            // Removing the pending tick ends the cycle, because only handleMessage schedules the
            // next one.
            if (hasMessages(TRACK_GOOGLE_ANALYTICS))
            {
                removeMessages(TRACK_GOOGLE_ANALYTICS);
            }
        }

    }

    /**
     * Maps player lifecycle callbacks onto one AnalyticsHolder and AnalyticsHandler. It sends the
     * start and complete events, stops the duration ticks during pauses and seeks, and runs the
     * half-way check on each position update.
     */
    private static class InnerMediaTracker extends MediaAnalytics.SimpleMediaTracker
    {
        /**
         * Watched time in seconds, recomputed on each position update until the half-way event is
         * sent.
         */
        private long playTime;
        private AnalyticsHandler analyticsHandler;
        private AnalyticsHolder analyticsHolder;
        private String videoAction;
        /**
         * Wall-clock time when the player reported prepared; it is the base for watched time once
         * past half the duration.
         */
        private long videoStartTime;

        public InnerMediaTracker(MediaControl player)
        {
            super(player);
            init();
        }

        private void init()
        {
            // The params may be null; the handler then uses its default interval and the holder
            // sends no events.
            GoogleMediaParams params = (GoogleMediaParams) mPlayer.getMediaRequest().getParam(GoogleMediaParams.KEY);
            analyticsHolder = new AnalyticsHolder(params);
            analyticsHandler = new AnalyticsHandler(analyticsHolder, params);

        }

        public void destory()
        {
            // Called from GoogleMediaTracker.trackReset to clear state and stop the duration
            // ticks.
            analyticsHolder.initilize();
            analyticsHandler.stopTrackAnalyticsCycle();
        }

        @Override
        public void trackPreparing()
        {
            videoAction = "Video Start";
            analyticsHolder.trackerGoogleAnalytics(videoAction);
        }

        @Override
        public void trackPrepared(long delay)
        {
            videoStartTime = System.currentTimeMillis();
            // handler发送tracker
            analyticsHandler.startTrackAnalyticsCycle();
        }

        @Override
        public void trackPause(boolean fromResume)
        {
            // Pauses and seeks record a pause time and stop the ticks; resumes and seek
            // completions record a resume time and restart them. Paused time is therefore neither
            // ticked nor counted as watched.
            analyticsHolder.setVideoPauseTime(System.currentTimeMillis());
            analyticsHandler.stopTrackAnalyticsCycle();
        }

        @Override
        public void trackResume(boolean fromPause)
        {
            // Only a resume that follows a pause is handled, pairing with the pause time
            // trackPause recorded.
            if (fromPause)
            {
                analyticsHolder.setVideoResumeTime(System.currentTimeMillis());
                analyticsHandler.startTrackAnalyticsCycle();
            }
        }

        @Override
        public void trackSeek(long position)
        {
            analyticsHolder.setVideoPauseTime(System.currentTimeMillis());
            analyticsHandler.stopTrackAnalyticsCycle();
        }

        @Override
        public void trackSeekCompleted()
        {
            analyticsHolder.setVideoResumeTime(System.currentTimeMillis());
            analyticsHandler.startTrackAnalyticsCycle();
        }

        @Override
        public void trackCompletion()
        {
            videoAction = "Video Complete";
            analyticsHolder.trackerGoogleAnalytics(videoAction);
            analyticsHandler.stopTrackAnalyticsCycle();
        }

        @Override
        protected void trackPositionUpdate(long position)
        {
            // Live streams are skipped entirely, so they never get the half-way event.
            if (!mPlayer.isLive())
            {// not track live
                // A finished pause is folded into the total: paused at 10000 and resumed at 13000,
                // with 2000 already counted, gives 5000. Both times then go back to 0 so the same
                // pause is not added twice.
                if (analyticsHolder.getVideoResumeTime() > analyticsHolder.getVideoPauseTime())
                {
                    long pauseRangTime = analyticsHolder.getVideoPauseLastTime()
                            + (analyticsHolder.getVideoResumeTime() - analyticsHolder.getVideoPauseTime());
                    if (pauseRangTime > 0)
                    {
                        analyticsHolder.setVideoPauseLastTime(pauseRangTime);
                    }
                    analyticsHolder.setVideoPauseTime(0);
                    analyticsHolder.setVideoResumeTime(0);
                }
                if (mPlayer.isPlaying() && analyticsHolder.getHasNotTrack50Percent())
                {
                    // Up to 50.5% of the duration, the player position is used. Beyond that, the
                    // elapsed wall time since prepared minus paused time is used, so a seek far
                    // past half-way does not by itself trigger the event.
                    if (percent(mPlayer.getCurrentPosition(), mPlayer.getDuration()) <= 50.5)
                    {
                        playTime = mPlayer.getCurrentPosition();
                    }
                    else
                    {
                        playTime = (System.currentTimeMillis() - videoStartTime) - analyticsHolder.getVideoPauseLastTime();
                    }
                    playTime = playTime / 1000;
                    // The threshold is half the duration in seconds: for 600000 ms it is 300. A
                    // position of 300500 ms (50.08%) gives playTime 300 and sends the event once.
                    if (playTime >= (mPlayer.getDuration() / 2000))
                    {
                        String videoAction = "Video 50 Percent";
                        analyticsHolder.trackerGoogleAnalytics(videoAction);
                        analyticsHolder.setHasNotTrack50Percent(false);
                    }

                }
            }
        }

        /**
         * @param part
         *            部分值
         * @param total
         *            总值
         * @return 百分比，总值为0时返回0
         */
        public static double percent(double part, double total)
        {
            return total == 0 ? 0 : 100 * part / total;
        }
    }

    /**
     * Wraps a new InnerMediaTracker for each playback, created on preparing and torn down on
     * reset.
     */
    private static class GoogleMediaTracker extends MediaAnalytics.WrappedMediaTracker
    {
        private final MediaControl player;

        public GoogleMediaTracker(MediaControl player)
        {
            this.player = player;
        }

        @Override
        public void trackPreparing()
        {
            // Per-playback state starts fresh with each preparing; starting position updates here
            // pairs with stopUpdatePosition in trackReset.
            mInnerTracker = new InnerMediaTracker(player);
            ((MediaAnalytics.SimpleMediaTracker) mInnerTracker).startUpdatePosition();
            super.trackPreparing();
        }

        @Override
        public void trackReset(boolean openingMedia)
        {
            super.trackReset(openingMedia);
            // After the superclass handles the reset, the inner tracker's holder is cleared, its
            // ticks are cancelled and its position updates are stopped before it is dropped.
            if (mInnerTracker != null)
            {
                ((InnerMediaTracker) mInnerTracker).destory();
                ((MediaAnalytics.SimpleMediaTracker) mInnerTracker).stopUpdatePosition();
            }

            mInnerTracker = null;
        }

    }

    public static final MediaAnalytics GOOGLE_MEDIA_ANALYTICS = new MediaAnalytics()
    {
        @Override
        public com.garlavo.media.control.MediaAnalytics.MediaTracker createTracker(MediaControl player)
        {
            GoogleMediaParams p = (GoogleMediaParams) player.getMediaRequest().getParam(GoogleMediaParams.KEY);
            // Players whose request lacks GoogleMediaParams or a type get null, meaning no Google
            // tracker.
            if (p != null && p.getType() != null)
            {
                return new GoogleMediaTracker(player);
            }
            return null;
        }

        // Cleanup happens in GoogleMediaTracker.trackReset, so nothing is done here.
        @Override
        public void destroyTracker(com.garlavo.media.control.MediaAnalytics.MediaTracker tracker)
        {

        }
    };

    public static class GoogleMediaParams
    {
        /**
         * Key under which the params are stored on a media request, read back by createTracker and
         * InnerMediaTracker.init.
         */
        public static final String KEY = GoogleMediaParams.class.getName();
        private Type type;
        private String lable;
        /**
         * Period of the Video Duration event in milliseconds; 0 selects the 1200 default.
         */
        private int interval;

        public GoogleMediaParams(Type type, String lable, int interval)
        {
            this.type = type;
            this.lable = lable;
            this.interval = interval;
        }

        public GoogleMediaParams()
        {

        }

        public Type getType()
        {
            return type;
        }

        public void setType(Type type)
        {
            this.type = type;
        }

        public String getLable()
        {
            return lable;
        }

        public void setLable(String lable)
        {
            this.lable = lable;
        }

        public int getInterval()
        {
            return interval;
        }

        public void setInterval(int interval)
        {
            this.interval = interval;
        }

        public enum Type
        {
            /**
             * Each constant's string becomes the event category of video events.
             */
            LIVE("LIVE"), VIDEOS("VIDEOS");

            private String type;

            private Type(String t)
            {
                type = t;
            }

            public String getType()
            {
                return type;
            }
        }
    }

}
