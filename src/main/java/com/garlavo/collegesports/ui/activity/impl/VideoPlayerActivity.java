/*
 * Hosts one VideoPlayerFragment for a Video passed in the launch intent. Callers build that intent
 * with makeIntent. On creation the activity configures the QoS tracker, sets its layout and adds
 * the fragment to the fragment_video_player container. As the fragment's callback host, it opens
 * the browser links the fragment requests and finishes itself when that same fragment reports it
 * is done. It ignores the upgrade, invalidate and login requests.
 */
package com.garlavo.collegesports.ui.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.android.tracker.qos.NLQosTracker;
import com.garlavo.collegesports.bean.BrowserOptions;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.tracker.ConfigurationFactory;
import com.garlavo.collegesports.ui.activity.CSBaseActivity;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.collegesports.ui.fragment.impl.VideoPlayerFragment;
import com.garlavo.collegesports.util.CommonUtil;

/**
 * Video Player Activity
 */
public class VideoPlayerActivity extends CSBaseActivity implements CSBaseFragment.FragmentCallback {

    public static final String EXTRA_VIDEO =
            "com.garlavo.collegesports.ui.activity.impl.VideoPlayerActivity.intent.extra.VIDEO";

    public static Intent makeIntent(Context context, Video video) {
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        // The Video is stored as a serializable extra, so initComponent reads it back with
        // getSerializableExtra and a cast.
        intent.putExtra(EXTRA_VIDEO, video);
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NLQosTracker.configureAppMeasurement(ConfigurationFactory.create(this));
        setContentView(R.layout.activity_video_player);
        initComponent(savedInstanceState);
    }

    private void initComponent(Bundle savedInstanceState) {
        // This runs only on a fresh start. After a state restore, the fragment manager re-creates
        // the fragment it already held, so adding it again would put a second player in the
        // container.
        if (savedInstanceState == null) {
            final FragmentManager manager = getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fragment_video_player, VideoPlayerFragment.newInstance((Video) getIntent().getSerializableExtra(EXTRA_VIDEO)));
            transaction.commit();
        }
    }

    @Override
    public void onUpgradeRequested() {

    }

    @Override
    public void onInvalidateFragmentState() {

    }

    @Override
    public void onLoginRequested() {

    }

    @Override
    public void onOpenBrowserRequested(BrowserOptions options) {
        CommonUtil.openBrower(this, options.getLink());
    }

    @Override
    public void onFinishFragment(CSBaseFragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment videoPlayerFragment = fragmentManager.findFragmentById(R.id.fragment_video_player);
        // The check is by identity against whatever fragment sits in the player container now.
        // Finish requests from any other fragment leave the activity open.
        if (fragment == videoPlayerFragment) {
            finish();
        }
    }
}
