/*
 * Wraps VideoView so that ad playback events reach every registered VideoAdPlayerCallback. start
 * reports a play or a resume, pause reports a pause, and completion reports an end and then fires
 * the single CompleteCallback. A media error is reported as an error. mPaused is the state that
 * lets start tell a fresh play from a resume: pause sets it, and start and completion clear it.
 */
package com.garlavo.collegesports.doubleclick;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The video view that plays ads, telling the ad SDK's callbacks when the ad plays, pauses,
 * resumes, ends or fails.
 */
public class TrackingVideoView extends VideoView {

    public interface CompleteCallback {
        void onComplete();
    }

    private final List<VideoAdPlayer.VideoAdPlayerCallback> mCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
    private CompleteCallback mCompleteCallback;
    /**
     * True after pause until the next start or completion. It decides whether start reports
     * onResume or onPlay.
     */
    private boolean mPaused;

    public TrackingVideoView(Context context) {
        super(context);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cleared so that starting the view again after it ends counts as a new play, not
                // a resume.
                mPaused = false;
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mCallbacks) {
                    callback.onEnded();
                }
                if (mCompleteCallback != null) {
                    mCompleteCallback.onComplete();
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mCallbacks) {
                    callback.onError();
                }
                // Returning true marks the error as handled, so VideoView shows no error of its
                // own and does not go on to call the completion listener.
                return true;
            }
        });
    }

    public void setCompleteCallback(CompleteCallback callback) {
        mCompleteCallback = callback;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        // A callback added twice is stored twice and told twice. removeCallback removes only one
        // copy.
        mCallbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void start() {
        super.start();
        // mPaused is read inside the loop and cleared only after it, so every callback gets the
        // same onResume or onPlay for this start.
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mCallbacks) {
            if (mPaused) {
                callback.onResume();
            } else {
                callback.onPlay();
            }
        }
        mPaused = false;
    }

    @Override
    public void pause() {
        super.pause();
        // Set before the callbacks run, so a callback that restarts the view from onPause is
        // reported as a resume.
        mPaused = true;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mCallbacks) {
            callback.onPause();
        }
    }
}
