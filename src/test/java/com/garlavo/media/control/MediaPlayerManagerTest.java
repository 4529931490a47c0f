/*
 * Checks how MediaPlayerManager picks a decoder from its MediaStrategy and the media address, and
 * that a failed open reaches the error listener. The constructor copies the strategy before any
 * test changes it, and the copy is put back after each test.
 */
package com.garlavo.media.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlavo.collegesports.AppHost;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The player library's decoder choice and its error path. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerTest {

    private final AppHost host = new AppHost();
    private final MediaPlayerManager manager;

    private final MediaStrategy original = new MediaStrategy();

    public MediaPlayerManagerTest() {
        manager = MediaPlayerManager.newAudioInstance(RuntimeEnvironment.getApplication());
        original.from(manager.getMediaStrategy());
    }

    @After
    public void restoreStrategy() {
        // audio players share their configurator's strategy, which is static
        manager.setMediaStrategy(original);
    }

    /**
     * Each probe installs a fresh strategy, opens the address, reads the decoder chosen by the
     * open and releases the media, so no player carries over from one probe to the next.
     */
    private int decoder(int preferred, int minHardwareSdk, String url) {
        MediaStrategy strategy = new MediaStrategy();
        strategy.preferredDecoder = preferred;
        strategy.minHardwareDecoderSDK = minHardwareSdk;
        manager.setMediaStrategy(strategy);
        manager.openMedia(new MediaRequest(url));
        int decoder = manager.getCurrentDecoder();
        manager.releaseMedia();
        return decoder;
    }

    @Test
    public void theDecoderFollowsTheStrategyAndTheSource() {
        // HLS: the preferred GarlaVo decoder, or native only within the hardware SDK range
        assertEquals(2, decoder(2, 14, "http://127.0.0.1:9/live.m3u8"));
        assertEquals(3, decoder(3, 14, "http://127.0.0.1:9/live.m3u8"));
        assertEquals(1, decoder(1, 14, "http://127.0.0.1:9/live.m3u8"));
        // Preferring 1 with a minimum hardware SDK of 99, above the SDK the tests run on, falls
        // back to 2.
        assertEquals(2, decoder(1, 99, "http://127.0.0.1:9/live.m3u8"));
        // a local MP4 plays on GarlaVo unless native is preferred; anything else on native
        assertEquals(2, decoder(3, 14, "file:///sdcard/clip.mp4"));
        assertEquals(1, decoder(1, 14, "file:///sdcard/clip.mp4"));
        // Preference 3 gives 2 for a local MP4 but 1 for the same file over HTTP.
        assertEquals(1, decoder(3, 14, "http://127.0.0.1:9/clip.mp4"));
    }

    @Test
    public void anOpenThatFailsReachesTheErrorListener() throws Exception {
        FeedServer feeds = FeedServer.start(new File("stubs"));
        try {
            List<CharSequence> errors = new ArrayList<>();
            manager.setOnErrorListener(errors::add);
            // The address points at the feed server started above; the open is expected to fail
            // and report one error.
            manager.openMedia(new MediaRequest("http://127.0.0.1:8765/video/missing.mp4"));
            // The error is counted only after the host has run its pending work.
            host.runUntilQuiet(1000, 1000);
            assertEquals(1, errors.size());
            assertTrue(manager.getLastError() != null);
        } finally {
            feeds.stop();
        }
    }
}
