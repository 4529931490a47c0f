/*
 * Holds a player and an advertisement bound by the caller, and drives a Runnable that reposts
 * itself on the view's message queue. Each run builds a fresh AdvertisementState and hands it to
 * onAdvertisementStateChanged. Binding an advertisement restarts the loop at once, and unbinding
 * either the player or the advertisement removes the pending run. The loop continues only while
 * canUpdateAdvertisement is true, which a subclass may narrow.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The controls shown over the video while ads play. The video view binds itself and the playing
 * ads to it; while bound it refreshes the ads' state twice a second for its subclass to show.
 */
public abstract class AdvertisementController extends FrameLayout {

    /**
     * Milliseconds from one refresh to the next post.
     */
    private static final long UPDATE_INTERVAL = 500;

    /** How the ad counter and remaining times read. */
    public interface AdvertisementFormat {
        CharSequence formatCounter(int index, int count);

        CharSequence formatRemaining(long milliseconds);
    }

    /** Where the ads are: the one playing, how many there are and the time left. */
    public static class AdvertisementState {
        /**
         * Reads through to the live advertisement on every call, so two calls on the same state
         * can give different values.
         */
        private final MediaAdvertisement mAdvertisement;

        AdvertisementState(MediaAdvertisement advertisement) {
            mAdvertisement = advertisement;
        }

        public int getCurrentIndex() {
            return mAdvertisement.getCurrentIndex();
        }

        public int getCount() {
            return mAdvertisement.getCount();
        }

        /** Time left in this ad and the ones after it. */
        public long getRemaining() {
            long remaining = getCurrentRemaining();
            // Adds the full duration of each ad after the current one; with three 15000 ms ads and
            // the first at 5000 ms, this gives 10000 + 15000 + 15000 = 40000 ms.
            for (int i = getCurrentIndex() + 1; i < getCount(); i++) {
                remaining += mAdvertisement.getDuration(i);
            }
            return remaining;
        }

        /** Time left in the ad playing. */
        public long getCurrentRemaining() {
            // Clamped at zero, so a position past the ad's duration gives 0 rather than a negative
            // time.
            return Math.max(mAdvertisement.getDuration(getCurrentIndex()) - mAdvertisement.getCurrentPosition(), 0);
        }
    }

    /**
     * Both fields are null until bound and null again after unbinding.
     */
    private VideoView mPlayer;
    private MediaAdvertisement mAdvertisement;

    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            // Checked on every run, so a false result ends the loop without reposting.
            if (canUpdateAdvertisement()) {
                onAdvertisementStateChanged(new AdvertisementState(mAdvertisement));
                postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public AdvertisementController(Context context) {
        super(context);
    }

    public AdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onBindPlayer(VideoView player) {
        mPlayer = player;
    }

    public void onUnbindPlayer() {
        mPlayer = null;
        // Unbinding the player stops the loop even though canUpdateAdvertisement would still allow
        // it; only startUpdateAdvertisement restarts it.
        removeCallbacks(mUpdate);
    }

    public void onBindAdvertisement(MediaAdvertisement advertisement) {
        mAdvertisement = advertisement;
        // Starts the loop at once, so the first state appears without waiting for the interval.
        startUpdateAdvertisement();
    }

    public void onUnbindAdvertisement() {
        mAdvertisement = null;
        removeCallbacks(mUpdate);
    }

    /** Shows the ads' state; called on each refresh. */
    protected void onAdvertisementStateChanged(AdvertisementState state) {
    }

    protected boolean canUpdateAdvertisement() {
        // Subclasses can add conditions; a false result ends the loop at its next run.
        return mAdvertisement != null;
    }

    /** Refreshes the state now and then on, while it can be updated. */
    protected void startUpdateAdvertisement() {
        // Removing first keeps a single loop; without it, a second bind would leave two runs
        // reposting themselves side by side.
        removeCallbacks(mUpdate);
        // The first run happens synchronously in the caller, and later ones run from the view's
        // message queue.
        mUpdate.run();
    }

    /** Stops the media, ads included. */
    public void releaseMedia() {
        if (mPlayer != null) {
            // With no bound player, nothing happens.
            mPlayer.releaseMedia();
        }
    }
}
