/*
 * Plays a stream channel inside an Activity. A shared NativePlayer opens and feeds the channel's
 * stream, and a vomeplayer decoder, linked to it through a native callback address, renders into
 * the SurfaceView the caller hands to setVideoSurfaceView, which has to be called first. Playback
 * begins in startPlayback, which is reached from surfaceCreated, onResume or playVideoChannel and
 * only goes ahead when a channel is set; shutdown tears down the native player and the decoder
 * again. While playing, a Timer checks every three seconds that the channel is still valid.
 * Decoder size callbacks refit the surface layout to the video's aspect ratio, and lifecycle and
 * playback states are broadcast with the channel attached.
 */
package com.cisco.svm.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cisco.svm.app.SVMStatus;
import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.audio.SVMAudioManager;
import com.cisco.svm.channel.SVMChannel;
import com.telvinex.vome.vomeplayer;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class SVMVideoPlayerActivity extends Activity implements SurfaceHolder.Callback, vomeplayer.OnBufferingUpdateListener,
	vomeplayer.OnErrorListener, vomeplayer.OnInfoListener, vomeplayer.OnPreparedListener, vomeplayer.OnVideoSizeChangedListener
{
    private static final String TAG = "CISCO-PLAYER";
	/**
	 * Null means no playback is set up: createDecoder only builds a decoder when this is null, and
	 * shutdown releases it and sets it back to null, so each activity holds at most one at a time.
	 */
	private vomeplayer decoder = null;
    private SurfaceView videoSurfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Read by onVideoSizeChanged, where only the value 2 changes the fitting math; onCreate
     * accepts 1, 2 or 3 from the intent and otherwise keeps 1.
     */
    public int videoScalingMode = 1;
    /**
     * Layout size of the surface view as captured in setVideoSurfaceView; -1 (MATCH_PARENT) makes
     * onVideoSizeChanged use the screen size instead.
     */
    private int initialLayoutWidth;
    private int initialLayoutHeight;
    public boolean isFullscreenEnabled = false;
    /**
     * Set by surfaceCreated and cleared by onStop; onResume only restarts playback while it is
     * true, so otherwise playback waits for the next surfaceCreated.
     */
    public boolean isSurfaceCreated = false;
    /**
     * Drives toggleVideoPause; set by pause and onPause, cleared by play and shutdown.
     */
    public boolean isPaused = false;
    public boolean isStopped = false;
    /**
     * Only createDecoder writes it, resetting it to false; toggleVideoPause does nothing while it
     * is true.
     */
    public boolean isReleased = false;
    private BroadcastReceiver serviceStateReceiver;
    /**
     * Last video size handled, 0 until known; onVideoSizeChanged compares each new size against
     * it.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private NativePlayer nativePlayer;
    /**
     * Gates startPlayback, is attached to every broadcast and is polled by the channel monitor;
     * shutdown clears it only when a decoder was torn down.
     */
    public SVMChannel currentChannel;

    /**
     * The buffer and bitmap hold a copy of the last decoded frame; it is rebuilt on a later size
     * change and painted onto the surface after the resize.
     */
    private ByteBuffer frameBuffer = null;
    private Bitmap frameBitmap = null;
    /**
     * Stays true until the first non-zero video size is handled, and while it is true no frame is
     * copied or redrawn; nothing shown sets it back to true.
     */
    private boolean videoSizeChangedFirstTime = true;

    // Periodically check if the currently playing channel is still valid
    private static final int CHANNEL_CHECK_PERIOD_MS = 3000;
    /**
     * Guarded by the class lock in startChannelMonitor and stopChannelMonitor; null while no check
     * is scheduled.
     */
    private Timer channelCheckTimer;

    /**
     * Application context taken from StadiumVisionMobile; every broadcast goes through it and is
     * skipped while it is null.
     */
    Context context;

    static final String PREFS_NAME = "VideoPlayerPrefs";

    //****************************************************************************************************//
    // SVMVideoPlayerActivity Support Methods
    //****************************************************************************************************//

    // Called when the SVMVideoPlayerActivity is firsts created
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "Player onCreate");

        context = StadiumVisionMobile.context;

        nativePlayer = NativePlayer.getInstance();

        currentChannel = null;

        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.UNKNOWN);

        // Channel and scaling mode are read from the extras only when the intent carries no data
        // URI; otherwise currentChannel stays null until playVideoChannel is called.
        if (getIntent().getData() == null)
        {
            Bundle extras = getIntent().getExtras();
            if (extras == null)
                Log.e(TAG, "no parameter 'extras' passed to the SVMVideoPlayerActivity");
            else
            {
                currentChannel = (SVMChannel) extras.getParcelable("channel");
                if (currentChannel == null)
                    Log.e(TAG, "no channel object passed to the SVMVideoPlayerActivity");
                else
                {
                    // getInt yields 0 for a missing key, which falls through to default and keeps
                    // mode 1; extras with 2 select mode 2, while 7 is ignored.
                    int scalingMode = extras.getInt("videoScalingMode");
                    switch (scalingMode) {
                        case 1:
                        case 2:
                        case 3:
                            videoScalingMode = scalingMode;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        Log.v(TAG, "Player onPause");

        // Pauses the native feed, then the decoder only if it is playing, and records the pause.
        nativePlayer.pause();

        if (decoder != null)
        {
            if (decoder.isPlaying() == true)
            {
                decoder.pause();
                isPaused = true;
            }
        }

        // Published before shutdown, while currentChannel is still set, so the event carries the
        // channel.
        publishState("PAUSED");

        // shutdown clears currentChannel when a decoder existed; restoring it lets onResume start
        // the same channel again.
        SVMChannel resumeChannel = currentChannel;
        shutdown();
        currentChannel = resumeChannel;

        // Pairs with the registration in onResume; an exception, such as for a receiver that is
        // not registered, is only logged.
        try {
            unregisterReceiver(serviceStateReceiver);
        }
        catch (Exception e) {
            Log.d(TAG, "could not unregister serviceStateReceiver; exception");
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        Log.v(TAG, "Player onRestart");

        publishState("RESTARTING");
    }


    @Override
    public void onResume()
    {
        super.onResume();

        Log.d(TAG, "********* Player onResume after super *********");

        // A new receiver is built and registered on every resume and removed in onPause.
        serviceStateReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                // Expects the SVMServiceState under the extra key "serviceState" and hands it to
                // updateServiceState.
                Bundle anExtras = intent.getExtras();

                Log.d(TAG, "********* Player onReceive SERVIE_STATE_CHANGED *********");

                // Obtain the SVM service state information from the intent that was broadcast
                StadiumVisionMobile.SVMServiceState state = (StadiumVisionMobile.SVMServiceState) anExtras.get("serviceState");
                updateServiceState(state);

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cisco.svm.SERVICE_STATE_CHANGED");
        // not exported: only this app's own broadcasts reach it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(serviceStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 the receiver instead requires the sender to hold the permission named
            // by the package name plus StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX.
            registerReceiver(serviceStateReceiver, filter, getPackageName() + StadiumVisionMobile.SVM_RECEIVER_PERMISSION_SUFFIX, null);
        }

        // Restarts playback when the surface outlived the pause; otherwise surfaceCreated starts
        // it.
        if (isSurfaceCreated == true)
        {
            startPlayback();
        }
    }

    // This callback is invoked when a SERVICE_STATE_CHANGED intent is received by the
    // broadcast receiver; it determines which state the SVM service is in and issues the respective handlers

    protected void updateServiceState(StadiumVisionMobile.SVMServiceState state)
    {
        // Only UP and DOWN have handlers; any other state is ignored.
        if (state == StadiumVisionMobile.SVMServiceState.SVM_SERVICE_STATE_UP) {

            Log.d(TAG, "********* Player updateServiceState: onServiceUp *********");

            onServiceUp();
        }
        else if (state == StadiumVisionMobile.SVMServiceState.SVM_SERVICE_STATE_DOWN) {

            Log.d(TAG, "********* Player updateServiceState: onServiceDown *********");

            onServiceDown();
        }
    }

    @Override
    protected void onStop()
    {
        Log.d(TAG, "Player onStop");

        super.onStop();
        // Clearing the flag makes the next onResume wait for surfaceCreated before starting
        // playback.
        isSurfaceCreated = false;

        publishState("STOPPED");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        publishState("DESTROYED");
    }


    //****************************************************************************************************//
    // library public methods
    //****************************************************************************************************//
    public SVMStatus setVideoSurfaceView(SurfaceView surfaceView)
    {
        // The view's layout params are later cast to RelativeLayout.LayoutParams, so the view must
        // sit in a RelativeLayout; the holder set here is passed to the decoder by createDecoder
        // and by both seek methods.
        SVMStatus status = new SVMStatus();
        if (surfaceView == null)
        {
            status.ok = false;
            status.error = "cannot set video surface view; invalid surface view given";
        }
        else
        {
            videoSurfaceView = surfaceView;
            videoSurfaceView.setFocusable(true);
            videoSurfaceView.setFocusableInTouchMode(true);
            surfaceHolder = videoSurfaceView.getHolder();
            // Registers this activity for surface callbacks; surfaceCreated is what normally calls
            // startPlayback.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            surfaceHolder.setFormat(PixelFormat.RGBA_8888);

            // Captured once and used as the bounding box by every later relayout.
            initialLayoutWidth = videoSurfaceView.getLayoutParams().width;
            initialLayoutHeight = videoSurfaceView.getLayoutParams().height;
        }

        return status;
    }

    public SVMStatus playVideoChannel(SVMChannel channel)
    {
        // Checks run in order and only the first failure is reported; a channel with a name and
        // bodyText but bandwidthKbps 0 fails on bandwidth. On success the channel is stored first
        // because shutdown's CLOSED event and startPlayback both read currentChannel.
        SVMStatus status = new SVMStatus();
        if (channel == null) {
            status.ok = false;
            status.error = "cannot play video channel; null channel object given";
            Log.e(TAG, status.error);
        } else if (channel.name == null) {
            status.ok = false;
            status.error = "cannot play video channel; invalid channel 'name' given";
            Log.e(TAG, status.error);
        } else if (channel.bodyText == null) {
            status.ok = false;
            status.error = "cannot play video channel; invalid channel 'bodyText' given";
            Log.e(TAG, status.error);
        } else if (channel.bandwidthKbps <= 0) {
            status.ok = false;
            status.error = "cannot play video channel; invalid channel 'bandwidthKbps' given";
            Log.e(TAG, status.error);
        } else {
            currentChannel = channel;

            shutdown();
            startPlayback();
        }
        return status;
    }

    public SVMStatus setVideoScalingMode(int mode)
    {
        SVMStatus status = new SVMStatus();

        // Stored without the 1 to 3 check that onCreate applies.
        videoScalingMode = mode;
        // fit the surface again to the current video size, in the new mode
        int currentWidth = videoWidth;
        // Zeroing the stored width forces a relayout: 640x480 is replayed as a change from 0x480,
        // so the equality test fails and the videoWidth == 0 branch runs. With no known size (0x0)
        // the call changes nothing.
        videoWidth = 0;
        onVideoSizeChanged(null, currentWidth, videoHeight);

        return status;
    }

    /**
     * Hook called at the end of startPlayback, once the native player is playing; empty here so
     * subclasses can override it.
     */
    public void onVideoPlayerStarted()
    {
    }

    //****************************************************************************************************//
    // library private methods
    //****************************************************************************************************//

    public void surfaceChanged(SurfaceHolder sh, int f, int w, int h)
    {
        Log.i(TAG, "Surface Changed");
    }

    public void surfaceCreated(SurfaceHolder sh)
    {
        Log.i(TAG, "Surface Created");

        // Set before startPlayback so that later onResume calls know the surface is usable; an
        // existing decoder is pointed at the new holder.
        isSurfaceCreated = true;
        if (decoder != null) {
            decoder.setDisplay(surfaceHolder);
        }

        startPlayback();
    }

    public void surfaceDestroyed(SurfaceHolder sh)
    {
        Log.i(TAG, "Surface Destroyed");
    }

    public void onPrepared(vomeplayer mp)
    {
        // Fixes the surface buffer to the video's pixel size only when both dimensions are known,
        // then starts decoding.
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        if(videoWidth != 0 && videoHeight != 0) {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        Log.v(TAG, String.format("Prepared video Width is %d , Height is %d.", videoWidth, videoHeight));

        Log.d(TAG, "start voDecoder");
        decoder.start();
    }

    public boolean onInfo(vomeplayer mp, int what, int extra)
    {
        // Code 3001 calls onBufferingActive and 3002 calls onBufferingInactive; every code is
        // logged and all of them return false.
        if(what == 3001) {
            onBufferingActive();
        }
        else if(what == 3002) {
            onBufferingInactive();
        }
        Log.v(TAG, "decoder onInfo callback: what = " + what);
        return false;
    }

    public void onBufferingActive()
    {
    }

    public void onBufferingInactive()
    {
    }

    public SVMStatus seekRelative(int seconds)
    {
        SVMStatus status = new SVMStatus();
        if (decoder == null) {
            status.ok = false;
            status.error = "cannot seek relative; decoder not instantiated";
        }
        else {
            // The decoder is restarted around the seek: native feed paused, decoder stopped,
            // native player repositioned, display reattached, decoder prepared and started, feed
            // resumed. A prepare exception is only printed and leaves the status unchanged.
            nativePlayer.pause();
            decoder.stop();
            nativePlayer.seekRelative(seconds);
            decoder.setDisplay(surfaceHolder);
            try {
                decoder.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decoder.start();
            nativePlayer.play();
        }
        return status;
    }

    public SVMStatus seekAbsolute(int seconds)
    {
        SVMStatus status = new SVMStatus();
        if (decoder == null) {
            status.ok = false;
            status.error = "cannot seek absolute; decoder not instantiated";
        }
        else {
            // Same restart sequence as seekRelative, differing only in the native seek call;
            // playLive calls it with 0.
            nativePlayer.pause();
            decoder.stop();
            nativePlayer.seekAbsolute(seconds);
            decoder.setDisplay(surfaceHolder);
            try {
                decoder.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decoder.start();
            nativePlayer.play();
        }
        return status;
    }

    public SVMStatus rewindForDuration(int seconds)
    {
        SVMStatus status = new SVMStatus();

        // Duration is checked before the decoder, so 0 or a negative value is reported even with
        // no decoder; 30 is passed unchanged to seekRelative(30), and its status is returned.
        if (seconds == 0) {
            status.ok = false;
            status.error = "cannot seek rewind; zero duration given";
        }
        else if (seconds < 0) {
            status.ok = false;
            status.error = "cannot seek rewind; negative duration given";
        }
        else if (decoder == null) {
            status.ok = false;
            status.error = "cannot seek rewind; decoder not instantiated";
        }
        else {
            status = seekRelative(seconds);
        }
        return status;
    }

    public SVMStatus playLive()
    {
        // seek to zero seconds from absolute beginning aka play live
        return seekAbsolute(0);
    }

    private void startPlayback()
    {
        // This branch is the usual outcome when surfaceCreated comes before any channel has been
        // set.
        if (currentChannel == null) {
            Log.v(TAG, "not starting video playback; no channel configured yet");
        }
        else {
            // stop audio if it's running
            SVMAudioManager audioManager = StadiumVisionMobile.getAudioManager();
            // Any active audio channel is stopped before video starts.
            if (audioManager.isAudioActive() == true)
                audioManager.stopAudioChannel();

            Log.v(TAG, "initializing video decoder");
            // Does nothing when a decoder already exists, so a new decoder is only built after a
            // shutdown.
            createDecoder();

            Log.v(TAG, "opening channel: " + currentChannel.bodyText);
            // Opens the stream named by bodyText at the channel's bandwidth, then starts it.
            nativePlayer.open(currentChannel.bodyText, currentChannel.bandwidthKbps);
            nativePlayer.play();

            onVideoPlayerStarted();

            // Replaces any earlier monitor timer with a new one.
            startChannelMonitor();
        }
    }
    private void createDecoder()
    {
        if (decoder == null) {

            Log.d(TAG, "create voDecoder");

            decoder = new vomeplayer();

            decoder.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // This activity receives all five decoder callbacks.
            decoder.setOnPreparedListener(this);
            decoder.setOnInfoListener(this);
            decoder.setOnVideoSizeChangedListener(this);
            decoder.setOnErrorListener(this);
            decoder.setOnBufferingUpdateListener(this);
            decoder.setDisplay(surfaceHolder);

            Log.v(TAG, "created voDecoder");

            // Links the decoder to the native player through the callback address that
            // NativePlayer exposes.
            decoder.setCiscoBufCb(nativePlayer.ciscoSetCallbacksFuncAddr);
            try {
                // A prepare exception is printed and the steps after it still run.
                decoder.prepare();
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            publishState("PLAYING");

            // Resize the surface according to actual video width, height
            videoWidth = decoder.getVideoWidth();
            videoHeight = decoder.getVideoHeight();
            if(videoWidth != 0 && videoHeight != 0) {
                surfaceHolder.setFixedSize(videoWidth, videoHeight);
            }
            Log.v(TAG, String.format("Prepared video Width is %d , Height is %d.", videoWidth, videoHeight));

            Log.d(TAG, "start voDecoder");
            decoder.start();

            // Marks the decoder live so toggleVideoPause acts again.
            isReleased = false;
        }
    }
    public synchronized SVMStatus shutdown()
    {
        // Synchronized because it runs on the UI thread and on the monitor's Timer thread; the
        // monitor is stopped first so no later check can start another shutdown.
        SVMStatus status = new SVMStatus();

        stopChannelMonitor();

        isPaused = false;
        isStopped = true;
        // Closed even when no decoder exists; in that case an error status is returned and
        // currentChannel is kept.
        nativePlayer.close();
        if (decoder == null) {
            status.ok = false;
            status.error = "cannot seek absolute; decoder not instantiated";
        }
        else {
            Log.d(TAG, "stop voDecoder");
            // Torn down in stop, release, close order, then dropped so that createDecoder builds a
            // new decoder next time.
            decoder.stop();
            Log.d(TAG, "release voDecoder");
            decoder.release();
            Log.d(TAG, "close voDecoder");
            decoder.close();

            decoder = null;

            Log.v(TAG, "MediaPlayer release.");

            // CLOSED is published and the hook called before the channel is cleared, so both still
            // see currentChannel.
            publishState("CLOSED");

            onVideoPlayerShutdown();

            currentChannel = null;
        }
        return status;
    }
    public void onVideoPlayerShutdown()
    {
    }

    // called by the decoder when the video size changes
    public void onVideoSizeChanged(vomeplayer mp, int newVideoWidth, int newVideoHeight)
    {
        // Called by the decoder and by setVideoScalingMode, which passes null because mp is never
        // read. An unchanged size does nothing. Otherwise the layout is refitted when needed and
        // the new size is stored; a non-zero size also fixes the buffer size and redraws the saved
        // frame.
        Log.v(TAG,String.format("Old video width is %d, old video height is %d.\nNew video width is %d, new video height is %d ",videoWidth,videoHeight,newVideoWidth,newVideoHeight));
        if (videoWidth == newVideoWidth && videoHeight == newVideoHeight) {
            Log.v(TAG, "new video dimensions matches the previous settings");
        } else {
            // Relayout happens only for the first real width or a change in aspect ratio, tested
            // by cross-multiplying: 1280x720 after 640x360 gives 640*720 == 360*1280, so only the
            // buffer size changes.
            if ((videoWidth == 0 && newVideoWidth > 0) || videoWidth * newVideoHeight != videoHeight * newVideoWidth) {


                // Fit the surface layout to the video aspect ratio
                RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) videoSurfaceView.getLayoutParams();
                DisplayMetrics screenDimensions = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(screenDimensions);
                int screenWidth = screenDimensions.widthPixels;
                int screenHeight = screenDimensions.heightPixels;
                // A -1 initial size takes the larger screen side as the width and the smaller as
                // the height, so a 1080x1920 screen gives 1920x1080.
                int layoutWidth = (initialLayoutWidth == -1) ?
                    ((screenWidth > screenHeight)
                        ? screenWidth : screenHeight) : initialLayoutWidth;
                int layoutHeight = (initialLayoutHeight == -1) ?
                    ((screenWidth <= screenHeight)
                        ? screenWidth : screenHeight) : initialLayoutHeight;
                Log.d(TAG,
                        "Video surface layout width = " + layoutWidth + " px, layout height = "
                                + layoutHeight + " px");

                // With a zero dimension no new size is computed, and the view's current params are
                // applied unchanged.
                if (newVideoWidth != 0 && newVideoHeight != 0) {
                    int layoutAlignSize = 8;
                    int layoutAlignSizeHeight = 4;

                    // Before fitting, the width is rounded down to a multiple of 8 and the height
                    // to an even number, so 1923x1081 becomes 1920x1080.
                    layoutWidth = layoutWidth & ~(layoutAlignSize - 1);
                    layoutHeight = layoutHeight & ~1;
                    // fit to screen shrinks one side to the video's aspect ratio; zoom to fill (2)
                    // grows the other, so that the video covers the layout
                    if ((layoutWidth * newVideoHeight > newVideoWidth * layoutHeight) != (videoScalingMode == 2)) {
                        // For a 1920x1080 box and 640x480 video, 1920*480 > 640*1080. Mode 1 or 3
                        // sets the width to 640*1080/480 = 1440, giving 1440x1080. Mode 2 sets the
                        // height to 480*1920/640 = 1440, giving 1920x1440. Integer division
                        // truncates.
                        layoutWidth = newVideoWidth * layoutHeight / newVideoHeight;

                    } else {
                        layoutHeight = newVideoHeight * layoutWidth / newVideoWidth;
                    }

                    // After fitting, the height is rounded down to a multiple of 4 and the width
                    // to a multiple of 8 again.
                    layoutHeight = layoutHeight & ~(layoutAlignSizeHeight - 1);

                    layoutWidth = layoutWidth & ~(layoutAlignSize - 1);

                    layoutParams.width = layoutWidth ;
                    layoutParams.height = layoutHeight ;
                }
                videoSurfaceView.setLayoutParams(layoutParams);
                Log.v(TAG, String.format(
                                "setSurfaceSize on video size changed, width=%d, height=%d",
                                layoutParams.width, layoutParams.height));

            }
            // Stored even when no relayout happened, so the next call compares against this size.
            videoWidth = newVideoWidth;
            videoHeight = newVideoHeight;
            Log.v(TAG,"***** video view width = " + videoWidth  + ", height = " + videoHeight);

            if(videoWidth != 0 && videoHeight != 0) {
                Log.v(TAG,"VideoSize changed! videoSizeChangedFirstTime is " + videoSizeChangedFirstTime);
                // From the second non-zero size on, if vomeplayer.mVideoByte holds frame bytes,
                // they are copied into a new RGB_565 bitmap of the new size, after the previous
                // bitmap is recycled. RGB_565 uses 2 bytes per pixel, so 640x480 takes 614400
                // bytes.
                if(!videoSizeChangedFirstTime) {
                    if(vomeplayer.mVideoByte != null) {
                        if(frameBitmap != null) {
                            frameBitmap.recycle();
                        }
                        Log.v(TAG,"VideoSize changed2, videoSizeChangedFirstTime is  " + videoSizeChangedFirstTime);
                        frameBuffer = ByteBuffer.allocate(videoWidth * videoHeight * 2);
                        frameBitmap = Bitmap.createBitmap(videoWidth,
                                videoHeight, Bitmap.Config.RGB_565);
                        frameBitmap.setDensity(Bitmap.DENSITY_NONE);
                        frameBuffer = ByteBuffer.wrap(vomeplayer.mVideoByte);
                        frameBitmap.copyPixelsFromBuffer(frameBuffer);
                    }
                }
                // The view layout set above decides how this fixed-size buffer is scaled on
                // screen.
                surfaceHolder.setFixedSize(videoWidth, videoHeight);
                Log.v(TAG, String.format("onVideoSizeChanged video Width is %d , Height is %d.", videoWidth, videoHeight));

                videoSurfaceView.setVisibility(View.VISIBLE);

                // Draw the saved frame onto the surface
                if(!videoSizeChangedFirstTime) {
                    if(frameBitmap != null) {
                        try {
                            // Paints the saved bitmap at the surface's top-left corner; lock or
                            // post failures are printed and skipped.
                            Canvas canvas = videoSurfaceView.getHolder().getSurface().lockCanvas(null);
                            canvas.drawBitmap(frameBitmap, 0, 0, null);
                            videoSurfaceView.getHolder().getSurface().unlockCanvasAndPost(canvas);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Surface.OutOfResourcesException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cleared only after a non-zero size has been handled.
                videoSizeChangedFirstTime = false;
            }

        }
    }

    public boolean onError(vomeplayer mp, int what, int extra)
    {
        Log.v(TAG, "Decoder error message, what = " + what + ", extra = " + extra);
        // Returns true only for what 1 with extra -1 or 0; every other pair returns false, and all
        // of them are logged.
        return (what == 1 && extra == -1) || (what == 1 && extra == 0);
    }

    public void toggleVideoPause()
    {
        // Acts only while a live decoder exists and switches between pause and play according to
        // isPaused.
        if (decoder != null && isReleased == false) {
            if (isPaused == false) {
                pause();
            }
            else if (isPaused == true) {
                play();
            }
        }
    }

    public SVMStatus pause()
    {
        SVMStatus status = new SVMStatus();
        // A second pause reports an error without touching the players; otherwise the native feed
        // pauses before the decoder. Needs a non-null decoder.
        if (isPaused == true) {
            status.ok = false;
            status.error = "video playback already paused";
        }
        else {
            nativePlayer.pause();
            decoder.pause();
            isPaused = true;
        }

        return status;
    }

    public SVMStatus play()
    {
        // Resumes in the reverse order of pause, decoder first and then the native feed, and needs
        // a non-null decoder.
        SVMStatus status = new SVMStatus();
        // todo check for error first
        decoder.start();
        isPaused = false;
        nativePlayer.play();

        return status;
    }

    public void onBufferingUpdate(vomeplayer mp, int percent)
    {
        Log.d(TAG, "Decoder buffering update: percent = " + percent);
    }

    private void startChannelMonitor()
    {
        // Cancels any running timer first so that at most one check is scheduled; both start and
        // stop use the class-wide lock, which all instances share.
        stopChannelMonitor();
        synchronized (SVMVideoPlayerActivity.class) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, once at the start and then every
                    // CHANNEL_CHECK_PERIOD_MS. When the channel is invalid, shutdown runs here and
                    // cancels this same timer, and the onCurrentChannelInvalid hook is posted to
                    // the UI thread.
                    if (StadiumVisionMobile.isChannelValid(currentChannel) == false) {
                        Log.d(TAG, "The currently playing channel is no longer valid");
                        shutdown();
                        runOnUiThread(new Runnable () {
                            @Override
                            public void run() {
                                onCurrentChannelInvalid();
                            }
                        });
                    }
                }
            };
            channelCheckTimer = new Timer();
            channelCheckTimer.scheduleAtFixedRate(task, 0, CHANNEL_CHECK_PERIOD_MS);
        }
    }

    private void stopChannelMonitor()
    {
        synchronized (SVMVideoPlayerActivity.class) {
            // Does nothing when no timer exists; the field is cleared so that startChannelMonitor
            // creates a new Timer.
            if (channelCheckTimer != null) {
                channelCheckTimer.cancel();
                channelCheckTimer = null;
            }
        }
    }

    //****************************************************************************************************//
    // overridable methods
    //****************************************************************************************************//
    protected void onServiceUp() {}
    /**
     * Empty hooks for subclasses: updateServiceState calls the service ones, and the channel
     * monitor posts onCurrentChannelInvalid after shutdown has already run.
     */
    protected void onServiceDown() {}
    protected void onCurrentChannelInvalid() {}

    //****************************************************************************************************//
    // library private methods
    //****************************************************************************************************//

    private void publishState(String state) {
        // Both broadcasts are skipped when context or currentChannel is null, so states published
        // after shutdown cleared the channel are not sent.
        sendStatsLogEvent(state);
        sendChannelStateBroadcast(state);
    }

    private void sendStatsLogEvent(String state) {

        if (context == null || currentChannel == null) {
            return;
        }

        // Carries category PLAYER, the state string as its type, and the whole channel as a
        // parcelable.
        Intent newIntent = new Intent("com.cisco.svm.STATS_LOG_EVENT");

        Bundle anExtras = new Bundle();
        anExtras.putString("category", "PLAYER");
        anExtras.putString("type", state);
        anExtras.putParcelable("channel", currentChannel);
        newIntent.putExtras(anExtras);
        context.sendBroadcast(newIntent);
    }

    private void sendChannelStateBroadcast(String state) {

        if (context == null || currentChannel == null) {
            return;
        }

        // Carries only the channel's name and the state string.
        Intent newIntent = new Intent("com.cisco.svm.CHANNEL_STATE_CHANGED");
        newIntent.putExtra("channelName", currentChannel.name);
        newIntent.putExtra("channelState", state);
        context.sendBroadcast(newIntent);
    }
}
