/*
 * Runs a repeating tick on an Android Handler and calls EventsListener.onTimer on each tick.
 * scheduleAtFixedRate must set a positive period first, since every control call is a no-op while
 * the period is not positive. The state moves between pending, running, paused and stopped, and
 * start resumes a paused timer instead of restarting it.
 */
package com.garlavo.android.tracker.qos;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.garlavo.android.tracker.qos.core.Logger;

class Timer {
    private static final int STATE_PENDING = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_STOP = 3;

    private static final int MSG_TIMER = 1;

    private long mPeriod;

    /**
     * Absolute uptime of the next tick while running, remaining milliseconds while paused, and -1
     * when pending or stopped.
     */
    private long mNextTime;

    private int mState;

    private final TimerHandler mTimerHandler;

    private final EventsListener mListener;

    private final Logger mLogger;

    public Timer(final EventsListener listener, final Logger logger) {
        mState = STATE_PENDING;
        mNextTime = -1;

        mListener = listener;
        mLogger = logger;

        mTimerHandler = new TimerHandler();
    }

    public Timer(final EventsListener listener) {
        this(listener, null);
    }

    /**
     * start or resume timer depending on last run state.
     */
    public void start() {
        if (isEnabled()) {
            if (mState == STATE_PENDING || mState == STATE_STOP) {
                mState = STATE_RUNNING;
                mNextTime = SystemClock.uptimeMillis() + mPeriod;
                // The first tick fires at once; handleMessage then reschedules every mPeriod.
                mTimerHandler.start(0);
                log("Timer be started! period: " + mPeriod + " ms");
            } else if (mState == STATE_PAUSE) {
                resume();
            }
        }
    }

    public void pause() {
        // An unstarted or stopped timer has mNextTime -1 and is not paused.
        if (isEnabled() && mNextTime > 0) {
            mState = STATE_PAUSE;
            // Turns the absolute next time into the time left, e.g. next at 12000 and now 9500
            // leaves 2500 ms.
            mNextTime -= SystemClock.uptimeMillis();
            // if pause timer was been delayed or less than 1s, we will drop it.
            if ( (mNextTime < 0) || (mNextTime < 1000) )
            {
                // A remaining time of 0 makes resume() fire the next tick at once.
                mNextTime = 0;
            }
            mTimerHandler.stop();
            log("Timer pause.");
        }
    }

    public void stop() {
        if (isEnabled()) {
            mState = STATE_STOP;
            mNextTime = -1;
            mTimerHandler.stop();
            log("Timer stop.");
        }
    }

    public void release() {
        if (isEnabled()) {
            mState = STATE_PENDING;
            mNextTime = -1;
            mTimerHandler.stop();
            log("Timer destroy.");
        }
    }

    /**
     * Must be called before the start method.
     * @param time seconds if at most 1000, otherwise ms
     */
    public void scheduleAtFixedRate(long time) {
        if (time <= 0) {
            System.out.println("period time is less or equal 0!");
        }

        // E.g. 10 becomes 10000 ms and 1500 stays 1500 ms; zero or negative input leaves the
        // period non-positive, so the timer stays disabled.
        mPeriod = time > 1000 ? time : time * 1000;
    }

    public boolean isRunning() {
        return isEnabled() && mState == STATE_RUNNING;
    }

    public boolean isPaused() {
        return isEnabled() && mState == STATE_PAUSE;
    }

    public boolean isInCallbackState() {
        return isEnabled() && mState != STATE_PENDING && mState != STATE_STOP;
    }

    private void resume() {
        if (isEnabled() && mNextTime >= 0) {
            mState = STATE_RUNNING;
            mTimerHandler.start(mNextTime);
            log("Timer resume ,next timer will be " + mNextTime + " ms later.");
            // After the handler is scheduled with the relative delay, the field goes back to an
            // absolute time.
            mNextTime += SystemClock.uptimeMillis();
        }
    }

    private void log(final String debug) {
        if (mLogger != null) {
            mLogger.log(debug);
        }
    }

    private boolean isEnabled ()
    {
        return mPeriod > 0;
    }

    @SuppressLint("HandlerLeak")
    private final class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // ensure always sending timer message。
            sendEmptyMessageDelayed(MSG_TIMER, mPeriod);

            mNextTime = SystemClock.uptimeMillis() + mPeriod;
            log("onTimer, next time is " + mPeriod + " ms later.");

            if (isInCallbackState()) {
                mListener.onTimer();
            } else {
                log("Timer exit.");
            }
        }

        public void start(long delayMillis) {
            // Any queued tick is removed first, so repeated starts never leave two ticks pending.
            clearMessage();
            sendEmptyMessageDelayed(MSG_TIMER, delayMillis);
        }

        public void stop() {
            clearMessage();
        }

        private void clearMessage() {
            removeMessages(MSG_TIMER);
        }
    }

    public interface EventsListener {

        void onTimer();
    }
}
