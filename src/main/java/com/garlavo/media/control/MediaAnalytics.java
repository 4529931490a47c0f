/*
 * Defines how analytics code attaches to a MediaControl: a MediaAnalytics creates a MediaTracker
 * for a player and later destroys it, and callers report playback events through the tracker's
 * callbacks. SimpleMediaTracker ignores every event but can register a position listener on its
 * player and hand each update to an overridable hook. WrappedMediaTracker passes every event to
 * one optional inner tracker. MergedMediaAnalytics keeps one tracker slot per child analytics in
 * add order, and its merged tracker reads those slots live, so later adds, removals and destroys
 * change which trackers receive events.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates and destroys {@link MediaTracker}s for a {@link MediaControl}.
 */
public interface MediaAnalytics {

    /**
     * Implementations may return null. MergedMediaAnalytics returns null when it holds no children
     * and skips children that return null.
     */
    MediaTracker createTracker(MediaControl player);

    void destroyTracker(MediaTracker rawTracker);

    /**
     * Tracker.<br/>
     *
     * @see SimpleMediaTracker
     */
    interface MediaTracker {
        /**
         * Every callback is a void notification. The classes below either ignore it, forward it to
         * one inner tracker, or fan it out to several trackers.
         */
        void trackOpen();

        void trackPreparing();

        void trackPrepared(long delay);

        void trackResume(boolean fromPause);

        void trackPause(boolean fromResume);

        void trackSeek(long seekPosition);

        void trackSeekCompleted();

        void trackCodecInformationReady(Map<String, String> codecInformation);

        void trackBitrateChanged(int bitrateId);

        void trackBitrateSwitched(DataType.IdBitrate idBitrate);

        void trackCompletion();

        void trackError(boolean fromMediaPlayer);

        void trackReset(boolean opening);

        void trackRelease(boolean opening);

    }

    /**
     * Base class for a media tracker, which doesn't have implement methods
     */
    class SimpleMediaTracker implements MediaTracker {
        /**
         * Within this class the player is used only to add and remove the position listener.
         * Subclasses can also reach it because it is protected.
         */
        protected final MediaControl mPlayer;

        public SimpleMediaTracker(MediaControl player) {
            mPlayer = player;
        }

        @Override
        public void trackOpen() {

        }

        @Override
        public void trackPreparing() {

        }

        @Override
        public void trackPrepared(long delay) {

        }

        @Override
        public void trackResume(boolean fromPause) {

        }

        @Override
        public void trackPause(boolean fromResume) {

        }

        @Override
        public void trackSeek(long seekPosition) {

        }

        @Override
        public void trackSeekCompleted() {

        }

        @Override
        public void trackCodecInformationReady(Map<String, String> codecInformation) {

        }

        @Override
        public void trackBitrateChanged(int bitrateId) {

        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {

        }

        @Override
        public void trackCompletion() {

        }

        @Override
        public void trackError(boolean fromMediaPlayer) {

        }

        @Override
        public void trackReset(boolean opening) {

        }

        @Override
        public void trackRelease(boolean opening) {

        }

        /**
         * Hook for subclasses, called from the listener built in startUpdatePosition with each
         * position the player reports. It does nothing until overridden.
         */
        protected void trackPositionUpdate(long currentPosition) {

        }

        /**
         * Created on the first start and reused by later starts. It is null both before any start
         * and after stopUpdatePosition, which is how stop knows whether anything is registered.
         */
        private MediaControl.OnPositionUpdateListener mOnPositionUpdateListener;

        public void startUpdatePosition() {
            // Uses 500 as the default interval, passed unchanged to the player.
            startUpdatePosition(500);
        }

        public void startUpdatePosition(final long interval) {
            // The listener is built only once, so repeated starts hand the same instance to the
            // player. Only the interval can differ between calls, and how the player treats an
            // already added listener is up to MediaControl.
            if (null == mOnPositionUpdateListener) {
                mOnPositionUpdateListener = new MediaControl.OnPositionUpdateListener() {
                    @Override
                    public void onPositionUpdate(long currentPosition) {
                        // Routes through the overridable hook, so a subclass sees updates without
                        // touching the listener itself.
                        trackPositionUpdate(currentPosition);
                    }
                };
            }
            mPlayer.addOnPositionUpdateListener(mOnPositionUpdateListener, interval);
        }

        public void stopUpdatePosition() {
            // Does nothing if never started. Clearing the field afterwards makes the next start
            // build and register a fresh listener.
            if (null != mOnPositionUpdateListener) {
                mPlayer.removeOnPositionUpdateListener(mOnPositionUpdateListener);
                mOnPositionUpdateListener = null;
            }
        }
    }

    /**
     * A wrapped implement, which forward all callbacks to another one.
     */
    class WrappedMediaTracker implements MediaTracker {
        /**
         * Nothing in this class assigns it, so a subclass or same-package code must set it. While
         * it is null every event is silently dropped, and it can be swapped at any time to
         * redirect later events.
         */
        protected MediaTracker mInnerTracker;

        @Override
        public void trackOpen() {
            // Like every method below, this forwards the event with its arguments unchanged, and
            // only when an inner tracker is set.
            if (null != mInnerTracker) {
                mInnerTracker.trackOpen();
            }
        }

        @Override
        public void trackPreparing() {
            if (null != mInnerTracker) {
                mInnerTracker.trackPreparing();
            }
        }

        @Override
        public void trackPrepared(long delay) {
            if (null != mInnerTracker) {
                mInnerTracker.trackPrepared(delay);
            }
        }

        @Override
        public void trackResume(boolean fromPause) {
            if (null != mInnerTracker) {
                mInnerTracker.trackResume(fromPause);
            }
        }

        @Override
        public void trackPause(boolean fromResume) {
            if (null != mInnerTracker) {
                mInnerTracker.trackPause(fromResume);
            }
        }

        @Override
        public void trackSeek(long seekPosition) {
            if (null != mInnerTracker) {
                mInnerTracker.trackSeek(seekPosition);
            }
        }

        @Override
        public void trackSeekCompleted() {
            if (null != mInnerTracker) {
                mInnerTracker.trackSeekCompleted();
            }
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> codecInformation) {
            if (null != mInnerTracker) {
                mInnerTracker.trackCodecInformationReady(codecInformation);
            }
        }

        @Override
        public void trackBitrateChanged(int bitrateId) {
            if (null != mInnerTracker) {
                mInnerTracker.trackBitrateChanged(bitrateId);
            }
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {
            if (null != mInnerTracker) {
                mInnerTracker.trackBitrateSwitched(idBitrate);
            }
        }

        @Override
        public void trackCompletion() {
            if (null != mInnerTracker) {
                mInnerTracker.trackCompletion();
            }
        }

        @Override
        public void trackError(boolean fromMediaPlayer) {
            if (null != mInnerTracker) {
                mInnerTracker.trackError(fromMediaPlayer);
            }
        }

        @Override
        public void trackReset(boolean opening) {
            if (null != mInnerTracker) {
                mInnerTracker.trackReset(opening);
            }
        }

        @Override
        public void trackRelease(boolean opening) {
            if (null != mInnerTracker) {
                mInnerTracker.trackRelease(opening);
            }
        }
    }

    /**
     * An MediaAnalytics to merge multiple MediaAnalytics.
     */
    class MergedMediaAnalytics implements MediaAnalytics {

        /**
         * Maps each child analytics to the tracker it last created, or to null when none is held.
         * LinkedHashMap keeps insertion order, which fixes the order in which merged trackers
         * dispatch events.
         */
        private final Map<MediaAnalytics, MediaTracker> mMediaAnalytics = new LinkedHashMap<>();

        public void add(MediaAnalytics mediaAnalytics) throws NullPointerException {
            // Null is rejected here because a null key would later be dereferenced in
            // createTracker.
            if (null == mediaAnalytics) {
                throw new NullPointerException("Analytics can not be null.");
            }
            // Re-adding a child that is already present keeps its original position in the order,
            // since LinkedHashMap does not reorder on re-insertion, but it resets that child's
            // tracker slot to null.
            mMediaAnalytics.put(mediaAnalytics, null);
        }

        public void remove(MediaAnalytics mediaAnalytics) {
            // A null argument is ignored rather than rejected, unlike add.
            if (null == mediaAnalytics) {
                return;
            }
            MediaTracker tracker = mMediaAnalytics.get(mediaAnalytics);
            if (null != tracker) {
                // The child destroys its tracker before its entry disappears, so it never loses a
                // tracker it created. Once the entry is gone, any merged tracker stops reaching
                // that child.
                mediaAnalytics.destroyTracker(tracker);
            }
            mMediaAnalytics.remove(mediaAnalytics);
        }

        @Override
        public MediaTracker createTracker(MediaControl player) {
            // first to create tracker
            for (final Map.Entry<MediaAnalytics, MediaTracker> entry : mMediaAnalytics.entrySet()) {
                final MediaAnalytics mediaAnalytics = entry.getKey();
                // When a child returns null, setValue is skipped, so the entry keeps whatever
                // tracker it already held, possibly null.
                final MediaTracker tracker = mediaAnalytics.createTracker(player);
                if (null != tracker) {
                    entry.setValue(tracker);
                }
            }
            // The merged tracker gets the map's values view, not a copy, so it always reflects the
            // current slots. For example, if children A and B were added, A returned tA and B
            // returned null, events reach only tA. If C is added later, its null slot is skipped
            // until a new createTracker fills it. There is one slot per child, so every merged
            // tracker this instance returns shares the same slots.
            return !mMediaAnalytics.isEmpty() ? new MergedMediaTracker(mMediaAnalytics.values()) : null;
        }

        @Override
        public void destroyTracker(MediaTracker rawTracker) {
            // Works entirely from the trackers stored in the map. Each slot is cleared before its
            // child is asked to destroy it, so merged trackers still in use stop forwarding to
            // destroyed trackers.
            for (final Map.Entry<MediaAnalytics, MediaTracker> entry : mMediaAnalytics.entrySet()) {
                final MediaAnalytics mediaAnalytics = entry.getKey();
                final MediaTracker tracker = entry.getValue();
                if (null != tracker) {
                    entry.setValue(null);
                }
                // Called for every child, including those whose slot was null. Such a child
                // receives null and must tolerate it.
                mediaAnalytics.destroyTracker(tracker);
            }
        }

        private static final class MergedMediaTracker implements MediaTracker {

            /**
             * A live view of the parent's slot values. Entries may be null and can change between
             * calls as the parent adds, removes, creates or destroys trackers.
             */
            private final Collection<MediaTracker> mTrackers;


            MergedMediaTracker(Collection<MediaTracker> trackers) {
                // Stores the view as given, so nothing here freezes the set of trackers.
                mTrackers = trackers;
            }

            @Override
            public void trackOpen() {
                // Like every method below, this delivers the event to each non-null tracker in the
                // order the children were added. The null check is needed because a slot stays
                // null after add, after a child returns no tracker, and after destroyTracker.
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackOpen();
                    }
                }
            }

            @Override
            public void trackPreparing() {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackPreparing();
                    }
                }
            }

            @Override
            public void trackPrepared(long delay) {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackPrepared(delay);
                    }
                }
            }

            @Override
            public void trackResume(boolean fromPause) {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackResume(fromPause);
                    }
                }
            }

            @Override
            public void trackPause(boolean fromResume) {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackPause(fromResume);
                    }
                }
            }

            @Override
            public void trackSeek(long seekPosition) {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackSeek(seekPosition);
                    }
                }
            }

            @Override
            public void trackSeekCompleted() {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackSeekCompleted();
                    }
                }
            }

            @Override
            public void trackCodecInformationReady(Map<String, String> codecInformation) {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackCodecInformationReady(codecInformation);
                    }
                }
            }

            @Override
            public void trackBitrateChanged(int bitrateId) {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackBitrateChanged(bitrateId);
                    }
                }
            }

            @Override
            public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackBitrateSwitched(idBitrate);
                    }
                }
            }

            @Override
            public void trackCompletion() {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackCompletion();
                    }
                }
            }

            @Override
            public void trackError(boolean fromMediaPlayer) {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackError(fromMediaPlayer);
                    }
                }
            }

            @Override
            public void trackReset(boolean opening) {
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackReset(opening);
                    }
                }
            }

            @Override
            public void trackRelease(boolean opening) {
                // An exception from one tracker stops the loop, so trackers later in the add order
                // do not receive this event.
                for (final MediaTracker tracker : mTrackers) {
                    if (null != tracker) {
                        tracker.trackRelease(opening);
                    }
                }
            }
        }
    }
}
