/*
 * Plays a StadiumVisionMobile video channel in landscape on top of the SDK's player activity, with
 * a stats overlay and a control overlay layered over the video surface. Touches go through a
 * gesture detector. A single tap shows the controller, and a background thread hides it again
 * after three seconds unless playback is paused. A wide horizontal fling toggles the streaming
 * stats panel. Two AsyncTasks poll the SDK in loops, one for Wi-Fi info every 5 s and one for
 * stream stats every 3 s, and each loop stops once its quit flag is set, which onStop and
 * onDestroy do. SDK callbacks drive toasts, finishing and the buffering spinner.
 */
package com.garlavo.collegesports.ui.activity.impl;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.svm.app.SVMStatus;
import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.media.SVMVideoPlayerActivity;
import com.cisco.svm.net.SVMWifiInfo;
import com.garlavo.android.collegesports.basename.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

public class StadiumVideoPlayerActivity extends SVMVideoPlayerActivity {
    private final static String TAG = "MyVideoPlayer";

    /**
     * Platform values for sensor-driven landscape orientation and for API level 9, defined
     * locally; onCreate requests that orientation only on API 9 and up.
     */
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 0x00000006;
    public static final int ANDROID_BUILD_GINGERBREAD = 0x00000009;

    /**
     * Lets the anonymous listeners below reach the SDK's seek and finish methods through the
     * activity.
     */
    SVMVideoPlayerActivity thisActivity = this;
    private LinearLayout videoController;
    private ImageButton rewindLiveButton;
    private ImageButton toggleScalingModeButton;
    private ProgressBar bufferingProgressBar = null;
    LinearLayout statsOverlay;
    /**
     * Read by the task loops once per pass; setting one to true ends that loop after its current
     * sleep.
     */
    boolean quitOverlayUpdateTask;
    boolean quitStatsDisplayTask;
    GestureDetector gestureDetector;
    /**
     * Tracks which action the rewind/live button performs next.
     */
    boolean isLive;
    /**
     * Moment the hide thread measures its 3-second timeout from; it is reset only when the
     * controller is shown from hidden.
     */
    private Date videoControllerDisplayStartTime;
    /**
     * Written by StatsDisplayTask on its background thread and read by its onProgressUpdate on the
     * UI thread.
     */
    private HashMap<String, String> statsHashMap;
    /**
     * 1 while a controller-hide thread is running and 0 otherwise; it prevents a second thread and
     * makes onVideoPlayerShutdown wait.
     */
    private int videoControllerThreadStart = 0;
    AsyncTask<Void, String, Void> overlayUpdateTask;
    AsyncTask<Void, String, Void> statsDisplayTask;
    /**
     * Modes handed to setVideoScalingMode; the player starts in fit-to-screen.
     */
    private static final int videoScalingModeFitToScreen = 1;
    private static final int videoScalingModeZoomToFill = 2;
    int videoScalingMode = videoScalingModeFitToScreen;

    LayoutInflater overlayInflater = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the orientation of the video player to landscape
        if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD)
            setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Initialization, set basic layout
        setContentView(R.layout.stadium_video_player);

        // Find SurfaceView with defined resource ID from activity's XML layout..
        SurfaceView videoSurfaceView = (SurfaceView) findViewById(R.id.videoSurfaceView);

        // Set the app's surface view into the SVM SDK
        setVideoSurfaceView(videoSurfaceView);

        // One inflater builds both overlays, and each is added full size with addContentView, so
        // the stats overlay sits over the video surface and the control overlay sits over both.
        overlayInflater = LayoutInflater.from(getBaseContext());

        // Stats overlay module
        View stadiumVideoStatsOverlay = overlayInflater.inflate(R.layout.stadium_video_stats_overlay, null);
        ViewGroup.LayoutParams layoutParamsStadiumVideoStatsOverlay = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addContentView(stadiumVideoStatsOverlay, layoutParamsStadiumVideoStatsOverlay);

        // Control overlay module
        View stadiumVideoControlOverlay = overlayInflater.inflate(R.layout.stadium_video_control_overlay, null);
        ViewGroup.LayoutParams layoutParamsStadiumVideoControlOverlay = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addContentView(stadiumVideoControlOverlay, layoutParamsStadiumVideoControlOverlay);

        // Playback starts at the live position, so the first press of the rewind/live button
        // rewinds.
        isLive = true;

        // Start the overlay update task thread to manage Wi-Fi RSSI, BSSID and AP name
        // display updates.
        // NOTE: *DO NOT* create any more than one instance of the task threads
        // FALSE quitOverlayUpdateTask to enable these stats retrieval
        quitOverlayUpdateTask = false;
        // Only this one OverlayUpdateTask is started; it keeps running until quitOverlayUpdateTask
        // turns true.
        overlayUpdateTask = new OverlayUpdateTask();
        executeAsyncTask(overlayUpdateTask);

        videoController = (LinearLayout) findViewById(R.id.videoController);
        // The controller, stats panel and buffering spinner all start hidden; taps, flings and
        // buffering callbacks reveal them.
        videoController.setVisibility(View.INVISIBLE);

        rewindLiveButton = (ImageButton) findViewById(R.id.rewindLiveButton);
        toggleScalingModeButton = (ImageButton) findViewById(R.id.toggleScalingModeButton);

        statsOverlay = (LinearLayout) findViewById(R.id.statsOverlay);
        statsOverlay.setVisibility(View.INVISIBLE);

        bufferingProgressBar = (ProgressBar) findViewById(R.id.bufferingProgressBar);
        bufferingProgressBar.setVisibility(View.INVISIBLE);

        // INITIALIZE A GESTURE DETECTOR
        gestureDetector = new GestureDetector(this, new MySimpleGestureListener());

        // Get channel name and set TextView
        TextView textChannelName = (TextView) findViewById(R.id.controlVideoChannelName);
        // currentChannel is an inherited field; its name fills the controller title, the
        // "Channel:" label and the stats header, and its sessionNum fills the stats session field.
        textChannelName.setText(currentChannel.name);

        TextView textChannelNameV = (TextView) findViewById(R.id.channelNameTextView);
        textChannelNameV.setText("Channel: " + currentChannel.name);

        // Stats overlay channel name setup
        TextView statsChannelNameTextView = (TextView) findViewById(R.id.announcement_session_title);
        statsChannelNameTextView.setText(currentChannel.name);

        // Stats overlay session number setup
        TextView statsChannelNumberTextView = (TextView) findViewById(R.id.announcement_session_id);
        statsChannelNumberTextView.setText(Integer.toString(currentChannel.sessionNum));

        // Set the onClick listener for the "LIVE/REWIND" button
        rewindLiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From live, it calls seekRelative(-30000) and switches the icon to "live", the
                // action the next press takes. From rewound, it calls seekAbsolute(0) and shows
                // the rewind icon again.
                if (isLive) {
                    isLive = false;
                    thisActivity.seekRelative(-30000);
                    rewindLiveButton.setBackgroundResource(R.drawable.stadium_video_player_live);
                } else {
                    isLive = true;
                    thisActivity.seekAbsolute(0);
                    rewindLiveButton.setBackgroundResource(R.drawable.stadium_video_player_rewind);
                }
            }
        });

        // Toggle Scaling Mode
        toggleScalingModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any mode other than zoom-to-fill, including the initial fit-to-screen, switches
                // to zoom-to-fill, so presses alternate 1 → 2 → 1 before the mode goes to the SDK.
                switch (videoScalingMode) {
                case videoScalingModeZoomToFill:
                    // If scaling mode is set to zoom to fill...
                    // Set the new scaling mode to fit to screen
                    videoScalingMode = videoScalingModeFitToScreen;
                    break;

                default:
                    // If scaling mode is set to fit to screen...
                    // Set the new scaling mode to zoom to fill
                    videoScalingMode = videoScalingModeZoomToFill;
                    break;
                }
                setVideoScalingMode(videoScalingMode);
            }
        });
    }

    @Override
    public void onResume() {
        // The SDK's resume and pause hooks run before the base activity's own, keeping SDK state
        // in step with the lifecycle.
        StadiumVisionMobile.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        StadiumVisionMobile.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Disable the overlay update task and stats fetching task thread
        quitOverlayUpdateTask = true;
        // Each loop checks its flag once per pass, so each task ends after its current sleep, up
        // to 5 s or 3 s later.
        quitStatsDisplayTask = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disable the overlay update task and stats fetching task thread
        quitOverlayUpdateTask = true;
        quitStatsDisplayTask = true;
    }

    @Override
    protected void onServiceUp() {
        Log.i(TAG, "CLIENT: SERVICE UP");

        super.onServiceUp();

        Toast toast = Toast.makeText(this, "\nSVM Service is UP\n", Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void onServiceDown() {
        Log.i(TAG, "CLIENT: SERVICE DOWN");

        super.onServiceDown();

        Toast toast = Toast.makeText(this, "\nSVM Service is DOWN\n", Toast.LENGTH_LONG);
        toast.show();

        // Finishes after queuing the toast; a Toast is shown by the system, so it still appears
        // after the activity closes.
        thisActivity.finish();
    }

    @Override
    protected void onCurrentChannelInvalid() {
        super.onCurrentChannelInvalid();

        // Stops the SDK player before telling the user and closing the screen.
        shutdown();

        Toast toast = Toast.makeText(this, "\nChannel is no longer valid and the video player has been stopped\n", Toast.LENGTH_LONG);
        toast.show();

        thisActivity.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector sees every touch first; only events it does not consume, such as the DOWN
        // that onDown rejects, reach the default handler.
        if (gestureDetector.onTouchEvent(event))
            return true;
        else
            return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Log.v(TAG, "Key click is " + keyCode);
        // Back and Home shut the player down first. Every key, these included, still goes to
        // super, so default behaviour such as Back finishing the activity is kept.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handle the back button
            Log.v(TAG, "Key click is Back key");
            shutdown();
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Handle the HOME button
            Log.v(TAG, "Key click is Home key");
            shutdown();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onVideoPlayerStarted() {
        super.onVideoPlayerStarted();
    }

    @Override
    public void onVideoPlayerShutdown() {
        super.onVideoPlayerShutdown();
        // Blocks until the hide thread clears videoControllerThreadStart, polling every 100 ms;
        // that thread exits once isStopped is set or its timeout hides the controller.
        while (videoControllerThreadStart == 1) {
            // Wait for the hideController thread to exit
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBufferingActive() {
        super.onBufferingActive();
        Log.d(TAG, "buffering active");
        // Make the buffering spinner wheel visible in the app's UI
        bufferingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingInactive() {
        super.onBufferingInactive();
        Log.d(TAG, "buffering inactive");
        // Make the buffering spinner wheel disappear in the app's UI
        bufferingProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * This method is overridden to display the controller overlay when playback is paused.
     */
    @Override
    public SVMStatus pause() {
        // Pausing shows the controller, and the hide thread keeps it up for as long as isPaused
        // stays true.
        SVMStatus status = super.pause();
        showControllerOverlay();
        return status;
    }

    @Override
    public SVMStatus play() {
        SVMStatus status = super.play();
        return status;
    }

    /**
     * Shows the controller overlay and starts a thread that hides it again after 3 seconds
     * unless playback is paused.
     */
    private void showControllerOverlay() {

        // Acts only when the controller is hidden, so taps while it is visible neither restart the
        // 3-second timer nor start another thread.
        if (videoController.getVisibility() == View.INVISIBLE) {
            videoControllerDisplayStartTime = new Date(System.currentTimeMillis());

            // The flag is set before the thread starts and cleared when its loop ends, so at most
            // one hide thread runs at a time.
            if (videoControllerThreadStart == 0) {
                videoControllerThreadStart = 1;
                new Thread(new Runnable() {

                    public void run() {

                        // isStopped and isPaused are inherited; if playback stops, the loop ends
                        // without hiding the controller.
                        while (!isStopped) {
                            Date timeNow = new Date(System.currentTimeMillis());
                            // Uses integer division of elapsed milliseconds: 2999 ms gives 2 and
                            // keeps waiting, while 3000 ms gives 3 and hides. With 300 ms polls,
                            // the controller disappears about 3.0 to 3.3 s after showing, or later
                            // if paused.
                            if ((timeNow.getTime() - videoControllerDisplayStartTime.getTime()) / 1000 < 3 || isPaused) {
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                hideController();
                                videoControllerThreadStart = 0;
                                break;
                            }
                        }

                        videoControllerThreadStart = 0;
                    }
                }).start();
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            videoController.setVisibility(View.VISIBLE);

            // Slides the controller up over 300 ms, from 150 px below its laid-out position to
            // that position.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 150, 0);
            animation.setDuration(300);
            videoController.startAnimation(animation);
        }
    }

    public void hideController() {
        // Runs on the hide thread, so the visibility change is posted to the view's UI thread,
        // where view updates must happen.
        videoController.post(new Runnable() {
            public void run() {

                videoController.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void toggleStatsOverlay() {
        // Show/Hide the real-time stats
        Log.d(TAG, "stats overlay visibility = " + statsOverlay.getVisibility());

        // Display the streaming real-time stats from the SVM service
        if (statsOverlay.getVisibility() == View.INVISIBLE) {
            // Enable the task thread to retrieve the streaming stats from
            // the SVM service
            quitStatsDisplayTask = false;
            // A new task is created each time the panel opens because an AsyncTask can run only
            // once; the quit flag is cleared first so its loop runs.
            statsDisplayTask = new StatsDisplayTask();
            executeAsyncTask(statsDisplayTask);
            Log.d(TAG, "making stats overlay VISIBLE");
            statsOverlay.setVisibility(View.VISIBLE);
        } else {
            // Disable the task thread from retrieving the streaming stats from
            // the SVM service
            quitStatsDisplayTask = true;
            Log.d(TAG, "making stats overlay INVISIBLE");
            statsOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gesture detection
     */
    class MySimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(TAG, "onSingleTapUp, e = " + e.toString());
            // A single tap brings up the controller, and returning true consumes the event.
            showControllerOverlay();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.d(TAG, "onShowPress, e = " + e.toString());
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d(TAG, "onDown, e = " + e.toString());
            // Returning false lets the DOWN event fall through to the activity's default handling;
            // the detector still tracks the gesture because onTouchEvent feeds it every event.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "onLongPress, e = " + e.toString());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d(TAG, "onScroll, e = " + e1.toString());
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Log.d(TAG, "onDoubleTap: e = " + event.toString());
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d(TAG, "onFling: e1 = " + e1 + ", e2 = " + e2);
            boolean handled = false;
            // Only horizontal travel counts. For example, a fling from x=50 to x=200 covers 150
            // px, more than 120, and toggles the stats panel; vertical travel and velocity are
            // ignored.
            if (e1 != null && e2 != null) {
                // HORIZONTAL (X)
                float dX = Math.abs(e1.getX() - e2.getX());
                if (dX > 120) {
                    Log.d(TAG, "Toggling the stats overlay display");
                    toggleStatsOverlay();
                    handled = true;
                }
            }
            return handled;
        }
    }

    private class OverlayUpdateTask extends AsyncTask<Void, String, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "Started overlay update doInBackground");
            // One array is reused for every publish, holding RSSI as text, BSSID and AP name at
            // the indices onProgressUpdate reads.
            String[] output = new String[3];
            while (quitOverlayUpdateTask != true) {
                // Get the Wi-Fi RSSI, BSSID and AP name information
                SVMWifiInfo wifiInfo = StadiumVisionMobile.getWifiInfo();

                output[0] = String.valueOf(wifiInfo.rssi);
                output[1] = wifiInfo.bssId;
                output[2] = wifiInfo.apName;

                publishProgress(output);
                try {
                    // Polls every 5 s; an interrupt also ends the loop by setting the quit flag.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    quitOverlayUpdateTask = true;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... statsString) {
            super.onProgressUpdate(statsString);
            // Runs on the UI thread and looks up the three Wi-Fi labels on each update.
            TextView rssiTextView = (TextView) findViewById(R.id.wifiRssiTextView);
            rssiTextView.setText("RSSI: " + statsString[0] + " dBm");
            TextView bssidTextView = (TextView) findViewById(R.id.wifiBssIdTextView);
            bssidTextView.setText("BSSID: " + statsString[1]);
            TextView apNameTextView = (TextView) findViewById(R.id.wifiApNameTextView);
            apNameTextView.setText("AP Name: " + statsString[2]);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    };

    private class StatsDisplayTask extends AsyncTask<Void, String, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "stats doInBackground");
            // The published array is never filled; publishProgress only signals the UI thread,
            // which reads the latest map from statsHashMap instead.
            String[] statsStringArray = new String[4];
            while (quitStatsDisplayTask != true) {
                // Get updated stats from SVM service/daemon
                statsHashMap = StadiumVisionMobile.getStats();
                publishProgress(statsStringArray);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    quitStatsDisplayTask = true;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... statsString) {
            super.onProgressUpdate(statsString);
            TextView t;
            t = (TextView) findViewById(R.id.session_link_indicator);
            // A missing key makes get return null, which a TextView shows as empty text.
            t.setText(statsHashMap.get("session_link_indicator"));
            t = (TextView) findViewById(R.id.session_uptime);
            t.setText(statsHashMap.get("session_uptime"));
            int num;
            // Divides by 1000 with integer division and groups the digits, so 2345678 becomes
            // 2345, shown as "2,345". A missing or non-numeric value, or one outside int range,
            // throws NumberFormatException and shows 0.
            try {
                // bytes to KB
                num = Integer.parseInt(statsHashMap.get("total_num_bytes_written")) / 1000;
            } catch (NumberFormatException e) {
                num = 0;
            }
            DecimalFormat formatter = new DecimalFormat(",###");
            t = (TextView) findViewById(R.id.total_num_bytes_written);
            t.setText(formatter.format(num));
            t = (TextView) findViewById(R.id.num_ts_discontinuities);
            t.setText(statsHashMap.get("num_ts_discontinuities"));
            t = (TextView) findViewById(R.id.num_dropped_video_frames);
            t.setText(statsHashMap.get("num_dropped_video_frames"));

            // FEC STATS
            t = (TextView) findViewById(R.id.protection_windows);
            t.setText(statsHashMap.get("protection_windows"));
            t = (TextView) findViewById(R.id.window_no_loss);
            t.setText(statsHashMap.get("window_no_loss"));
            t = (TextView) findViewById(R.id.window_recovery_successes);
            t.setText(statsHashMap.get("window_recovery_successes"));
            t = (TextView) findViewById(R.id.window_recovery_failures);
            t.setText(statsHashMap.get("window_recovery_failures"));
            t = (TextView) findViewById(R.id.window_warning);
            t.setText(statsHashMap.get("window_warning"));
            t = (TextView) findViewById(R.id.window_error);
            t.setText(statsHashMap.get("window_error"));
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void executeAsyncTask(AsyncTask<Void, String, Void> asyncTask) {
        // From Honeycomb on, plain execute() runs tasks one at a time, so the endless overlay loop
        // would block the stats task. The thread pool lets both loop in parallel, and older
        // versions already run execute() in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncTask.execute();
        }
    }
}
