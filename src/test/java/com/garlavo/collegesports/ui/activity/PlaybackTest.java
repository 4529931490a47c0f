/*
 * Plays content through VideoPlayerActivity and AudioService after a normal launch. player waits
 * for the player activity, lets it settle and returns its VideoController. The tests then drive
 * that controller and query it for playing state, times in milliseconds, ad completion and live
 * status.
 */
package com.garlavo.collegesports.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.AppTest;
import com.garlavo.collegesports.ui.activity.impl.VideoPlayerActivity;
import com.garlavo.media.control.AudioService;
import com.garlavo.media.control.VideoController;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Video on demand and live events, played through the app's player and its analytics. */
public class PlaybackTest extends AppTest {

    private VideoController player() {
        // Waits at most 10000 ms for the activity and fails here rather than with a null pointer
        // later.
        VideoPlayerActivity activity = host.runUntil(VideoPlayerActivity.class, 10000);
        assertNotNull(activity);
        host.runUntilQuiet(1000, 5000);
        return (VideoController) activity.findViewById(R.id.video_controller);
    }

    @Test
    public void aClipFromTheVideoListPlaysPausesAndSeeks() {
        launch(null);
        click("Video", "Coach Miller after the win");
        VideoController player = player();
        assertTrue(player.isPlaying());
        // 140000 ms is 2 minutes 20 seconds, the length the served clip reports.
        assertEquals(140000, player.getDuration());
        player.pauseMedia();
        // The short waits let each pause or seek be processed before the state is checked.
        host.runUntilQuiet(500, 500);
        assertFalse(player.isPlaying());
        player.seekTo(60000);
        host.runUntilQuiet(500, 500);
        // The position may land within 500 ms of the 60000 ms seek target.
        assertEquals(60000, player.getCurrentPosition(), 500);
        player.resumeMedia();
        host.runUntilQuiet(1000, 1000);
        // After a further second of playback the position must have moved past the 60000 ms seek
        // point.
        assertTrue(player.isPlaying() && player.getCurrentPosition() > 60000);
        // the quality-of-service tracker reports to the configured receiver
        assertTrue(feeds.requests().toString(), feeds.requests().contains("/service/qos"));
    }

    @Test
    public void aClipAsksForAVideoAdWithTheConfiguredTagAndPlaysWhenTheAdFails() {
        launch(null);
        click("Video", "Coach Miller after the win");
        VideoController player = player();
        List<String> requests = new ArrayList<>();
        // Every log line under the IMA tag is collected. Exactly one is expected: the failed
        // request, carrying the configured tag with its size parameter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IMA")) {
            requests.add(item.msg);
        }
        assertEquals(Arrays.asList("Ad request for http://127.0.0.1:8765/ads/preroll.xml?sz=640x360 failed: no ad server here"), requests);
        // the ad's failure stopped the ad, and the clip's opening went on
        assertTrue(player.isAdvertisementCompleted());
        assertTrue(player.isPlaying());
    }

    @Test
    public void liveRadioPlaysInTheAudioServiceAndLiveVideoInThePlayer() {
        launch(null);
        click("Live", "Listen");
        // Live radio plays in AudioService's global player rather than in an activity, while Watch
        // opens the video player on the live stream.
        assertTrue(AudioService.getGlobalPlayer().isPlaying());
        click("Watch");
        VideoController player = player();
        assertTrue(player.isPlaying() && player.isLive());
        assertTrue(feeds.requests().contains("/video/live/riverside.m3u8"));
    }
}
