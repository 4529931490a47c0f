/*
 * Connects the media player's analytics hooks to the QoS reporter. The shared MediaAnalytics
 * factory builds one NeuQosTracker per MediaControl, but only when the request carries a QosParams
 * under QosParams.KEY. Each NeuQosTracker owns a GarlavoQosTracker and, on each player event,
 * reads the current state from mPlayer and forwards it. Position updates requested with a period
 * of 5000 keep the latest snapshot fresh, and the reporter's own timer sends it as heartbeats.
 */
package com.garlavo.android.tracker;

import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.core.DataType;

import java.util.Map;

public class QualityOfServiceTracker {

    public static final MediaAnalytics MEDIA_ANALYTICE_FACTORY = new MediaAnalytics() {

        private static final int UPDATE_POSITION = 5000;

        @Override
        public MediaTracker createTracker(MediaControl control) {
            MediaRequest request = control.getMediaRequest();
            // Without a QosParams under this key, createTracker returns null and the control gets
            // no tracker.
            Object qosParam = request.getParam(QosParams.KEY);
            NeuQosTracker qosTracker = null;
            if (qosParam != null && qosParam instanceof QosParams) {
                qosTracker = new NeuQosTracker(control, (QosParams) qosParam);
                qosTracker.startUpdatePosition(UPDATE_POSITION);
            }
            return qosTracker;
        }

        @Override
        public void destroyTracker(MediaTracker tracker) {
            if (tracker != null && tracker instanceof NeuQosTracker) {
                NeuQosTracker qosTracker = (NeuQosTracker) tracker;
                // Stops the position updates started in createTracker; trackers of other types are
                // left alone.
                qosTracker.stopUpdatePosition();
            }
        }
    };

    /**
     * Bridges MediaControl events to GarlavoQosTracker, reading live player state at each event;
     * bitrates are converted from the player's units by dividing by 1000.
     */
    private static class NeuQosTracker extends MediaAnalytics.SimpleMediaTracker {

        private final GarlavoQosTracker mTracker;
        /**
         * Fallback bitrate for updates where the player reports no current bitrate: seeded from
         * the configurator's default bandwidth at open, then replaced by each switched bitrate
         * divided by 1000.
         */
        private int mDefaultBitrate;

        public NeuQosTracker(MediaControl control, QosParams params) {
            super(control);
            mTracker = new GarlavoQosTracker(params);
        }

        @Override
        public void trackOpen() {
            super.trackOpen();
            MediaConfigurator configurator = mPlayer.getConfigurator();
            if (configurator != null) {
                mDefaultBitrate = configurator.getDefaultBandwidth();
            }
            mTracker.trackOpen();
        }

        @Override
        public void trackRelease(boolean isOpen) {
            super.trackRelease(isOpen);
            // Sends a stop report, clears the per-view parameters and releases the timer, which
            // returns to its pending state.
            mTracker.trackRelease();
        }

        @Override
        public void trackPrepared(long startupTime) {
            super.trackPrepared(startupTime);
            mTracker.trackStartupTime(startupTime);
            // Stream type is recorded before the position update below, because trackPosition
            // turns position and duration into -1 only once the stream is known to be live.
            mTracker.trackStreamType(mPlayer.isLive());
            mTracker.trackWindowMode(mPlayer.isFullScreen());

            // A default bandwidth above zero marks the bitrate as manually chosen. As in
            // trackOpen, a missing configurator is tolerated.
            MediaConfigurator configurator = mPlayer.getConfigurator();
            boolean isManual = configurator != null && configurator.getDefaultBandwidth() > 0;
            mTracker.trackBitrateSwitched(isManual);

            DataType.IdBitrate idBitrate = mPlayer.getCurrentBitrate();
            int bitrate =  idBitrate == null ? mDefaultBitrate : (idBitrate.bitrate / 1000);
            mTracker.trackPlayerUpdate(mPlayer.getCurrentPosition(),
                    mPlayer.getDuration(),
                    bitrate,
                    mPlayer.getBytesLoaded(),
                    mPlayer.getDropFrameCount(),
                    mPlayer.isFullScreen());
            // Timer.start schedules its first tick with no delay, so the first heartbeat carries
            // the snapshot stored just above.
            mTracker.startTrack();
        }

        @Override
        public void trackCompletion() {
            super.trackCompletion();
            mTracker.trackCompletion();
            mTracker.stopTrack();
        }

        @Override
        public void trackError(boolean isRemote) {
            super.trackError(isRemote);
            MediaError error = mPlayer.getLastError();
            // A missing error is reported as code -1 with a null message, and a null message skips
            // storing the error text. The error ends the heartbeat, as completion does.
            mTracker.trackError(isRemote, error != null ? error.what : -1,
                    error != null ? error.message : null);
        }

        @Override
        public void trackReset(boolean isOpen) {
            super.trackReset(isOpen);
            // Reset only pauses the heartbeat; a later startTrack resumes it with the remaining
            // time.
            mTracker.trackReset();
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
            super.trackBitrateSwitched(bitrate);
            if (bitrate != null) {
                mDefaultBitrate = bitrate.bitrate / 1000;
                // The int overload maps any positive value to a manual switch, e.g. 1500000 from
                // the player becomes 1500 and reports "1".
                mTracker.trackBitrateSwitched(mDefaultBitrate);
            }
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> information) {
            mTracker.trackCodecInformationReady(information);
        }

        @Override
        protected void trackPositionUpdate(long position) {
            // Only refreshes the stored snapshot; nothing is sent here, and the next timer
            // heartbeat reports it.
            super.trackPositionUpdate(position);
            DataType.IdBitrate bitrate = mPlayer.getCurrentBitrate();
            mTracker.trackPlayerUpdate(position,
                    mPlayer.getDuration(),
                    bitrate == null ? mDefaultBitrate : (bitrate.bitrate / 1000),
                    mPlayer.getBytesLoaded(),
                    mPlayer.getDropFrameCount(),
                    mPlayer.isFullScreen());
        }
    }
}
