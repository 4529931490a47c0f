/*
 * Plays one Video passed in the fragment arguments using the media library's
 * CommonVideoController. newInstance stores the video and its advertisement flag. Once the view
 * exists, initComponent sets up the controller, builds a MediaRequest carrying Google tracking and
 * QoS parameters, and opens it. When playback completes the fragment calls finish().
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.tracker.CSMediaAnalytics;
import com.garlavo.collegesports.tracker.GoogleTracker;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonVideoController;

public class VideoPlayerFragment extends CSBaseFragment {
    public static final String EXTRA_VIDEO =
            "com.garlavo.collegesports.ui.fragment.impl.VideoPlayerFragment.intent.extra.VIDEO";

    /**
     * Stores the serialized video under EXTRA_VIDEO and its advertisement flag under a separate
     * key. initComponent reads the video back from EXTRA_VIDEO, so the fragment needs that
     * argument, which this method supplies.
     */
    public static VideoPlayerFragment newInstance(Video video) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_VIDEO, video);
        arguments.putBoolean("com.garlavo.collegesports.intent.extra.ADVERTISEMENT_ENABLED",
                video.ismAdvertisementEnabled());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(View parent) {
        // The top control bar is marked unsupported and full-screen controls are turned off, so
        // playback stays inside this layout.
        VideoController.ControlBar topBar =
                (VideoController.ControlBar) parent.findViewById(com.garlavo.media.R.id.m_top_bar_panel);
        topBar.setSupported(false);

        CommonVideoController videoController = (CommonVideoController) parent.findViewById(R.id.video_controller);
        videoController.setOnCompletionListener(mOnCompletionListener);
        videoController.setMediaAnalytics(CSMediaAnalytics.getInstance());
        videoController.setSupportFullScreenControls(false);
        // The controller's advertisement mode follows isAdvertisementEnabled(): 1 when it is
        // enabled and 0 otherwise.
        if (isAdvertisementEnabled()) {
            videoController.setAdvertisementMode(1);
        } else {
            videoController.setAdvertisementMode(0);
        }

        Video video = (Video) getArguments().getSerializable(EXTRA_VIDEO);
        // The request carries the stream URL plus two tracking parameter objects, each stored
        // under its own class's KEY and both built from the same video.
        MediaRequest request = new MediaRequest(video.getUrl());
        request.putParam(GoogleTracker.GoogleMediaParams.KEY, createGoogleMediaParams(video));
        request.putParam(QosParams.KEY, createQosParams(video));
        videoController.openMedia(request);
    }

    private final MediaControl.OnCompletionListener mOnCompletionListener = new MediaControl.OnCompletionListener() {
        @Override
        public void onCompletion() {
            finish();
        }
    };

    private GoogleTracker.GoogleMediaParams createGoogleMediaParams(Video video) {
        GoogleTracker.GoogleMediaParams googleMediaParams = new GoogleTracker.GoogleMediaParams();
        // Live videos are tagged LIVE and all others VIDEOS, with the description used as the
        // label.
        googleMediaParams.setType(video.isLive() ? GoogleTracker.GoogleMediaParams.Type.LIVE
                : GoogleTracker.GoogleMediaParams.Type.VIDEOS);
        googleMediaParams.setLable(video.getDescription());
        return googleMediaParams;
    }

    private QosParams createQosParams(Video video) {
        QosParams qosParams = new QosParams();
        // Window mode is recorded as true, together with the same URL, description and live flag
        // that the request uses.
        qosParams.putWindowMode(true);
        qosParams.putStreamURL(video.getUrl());
        qosParams.putStreamDescription(video.getDescription());
        qosParams.putStreamType(video.isLive());
        return qosParams;
    }
}
