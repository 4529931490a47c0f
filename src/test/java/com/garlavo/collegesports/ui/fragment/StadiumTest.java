/*
 * Robolectric tests of the stadium section, run through the app-level helpers that AppTest
 * provides (launch, click and the host driver). The three UI tests reach their screen through
 * open, which starts the app, waits until the channel announcements have arrived or the device is
 * known to be outside the stadium, and then walks the menu. They cover the live channel list and
 * its player, the order and playback of replays, and the message shown outside the stadium, which
 * a testing configuration selects. The last test feeds timeline XML straight to the DAO, with no
 * UI, to check how media addresses are built.
 */
package com.garlavo.collegesports.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.AppTest;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.stadium.ChannelType;
import com.garlavo.collegesports.bean.stadium.Episode;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.dao.impl.StadiumVideoDAOImpl;
import com.garlavo.collegesports.ui.activity.impl.StadiumVideoPlayerActivity;
import com.garlavo.collegesports.ui.activity.impl.VideoPlayerActivity;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.media.control.VideoController;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/** The stadium section: live channels, replays, and the screen outside the stadium. */
public class StadiumTest extends AppTest {

    /**
     * Returns the screen text that click gives back after choosing item under "In the Stadium", so
     * callers can assert on the labels shown there.
     */
    private List<String> open(String item) {
        launch(null);
        // until the venue's announcements have reached the SDK (they come once a second)
        for (int i = 0; i < 100 && StadiumMobileManager.getDefault().isInStadium()
                && StadiumMobileManager.getDefault().getChannels(ChannelType.Video) == null; i++) {
            // At most 100 rounds are run. The loop also stops as soon as isInStadium is false, so
            // a run outside the stadium does not wait for channels that never come.
            host.runUntilQuiet(100, 100);
        }
        return click("In the Stadium", item);
    }

    @Test
    public void liveChannelsAnnouncedInTheStadiumOpenInThePlayer() {
        List<String> text = open("Stadium Video");
        assertTrue(text.toString(), text.contains("Main Camera") && text.contains("Sky Cam"));
        assertTrue(host.click("Main Camera"));
        StadiumVideoPlayerActivity player = host.runUntil(StadiumVideoPlayerActivity.class, 10000);
        assertNotNull(player);
        assertEquals("Main Camera", ((TextView) player.findViewById(R.id.controlVideoChannelName)).getText().toString());
        host.touch(true);
        assertEquals(View.VISIBLE, player.findViewById(R.id.statsOverlay).getVisibility());
        // the SDK's receivers of its own broadcasts are not exported to other apps
        for (ShadowApplication.Wrapper receiver : shadowOf(player.getApplication()).getRegisteredReceivers()) {
            // Only receivers whose class is in the SDK's package, and whose first action is not a
            // platform "android." action, are checked, so receivers the SDK registers for system
            // broadcasts are left out.
            if (receiver.getBroadcastReceiver().getClass().getName().startsWith("com.cisco.svm")
                    && receiver.getIntentFilter().countActions() > 0 && !receiver.getIntentFilter().getAction(0).startsWith("android.")) {
                // Bit test on the registration flags: the check passes only if
                // RECEIVER_NOT_EXPORTED was set when the receiver was registered.
                assertTrue(receiver.toString(), (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        // once the decoder reports a 4:3 picture, zoom to fill grows the surface that fit to screen shrank
        player.onVideoSizeChanged(null, 640, 480);
        // The same LayoutParams object is read again after the click, so its fit-to-screen sizes
        // are copied into ints before the toggle.
        ViewGroup.LayoutParams surface = player.findViewById(R.id.videoSurfaceView).getLayoutParams();
        int fitWidth = surface.width;
        int fitHeight = surface.height;
        player.findViewById(R.id.toggleScalingModeButton).performClick();
        // The width may stay the same, for example when fit-to-screen already fills it, but the
        // height must grow.
        assertTrue(surface.width + "x" + surface.height, surface.width >= fitWidth && surface.height > fitHeight);
    }

    @Test
    public void replaysListNewestFirstAndOpenTheirCameras() {
        List<String> text = open("Replays");
        assertTrue(text.toString(), text.indexOf("Interception in the end zone") < text.indexOf("Touchdown, Riverside")
                && text.indexOf("Touchdown, Riverside") < text.indexOf("Field goal, 42 yards"));
        text = click("Touchdown, Riverside");
        // camera ids shown by the configuration's names for them
        assertTrue(text.toString(), text.contains("Sideline") && text.contains("End Zone"));
        // a camera's replay plays in the video player
        assertTrue(host.click("Sideline"));
        VideoPlayerActivity replay = host.runUntil(VideoPlayerActivity.class, 10000);
        // Gives playback time to start before isPlaying is checked.
        host.runUntilQuiet(1000, 5000);
        VideoController player = (VideoController) replay.findViewById(R.id.video_controller);
        assertTrue(player.isPlaying());
        assertEquals(12000, player.getDuration());
    }

    @Test
    public void outsideTheStadiumShowsTheConfiguredLines() {
        // Must be set before open launches the app so that the stadium screen picks up the
        // "outside" lines.
        ConfigurationManager.getDefault().setSelectedTesting("stadium", "outside");
        List<String> text = open("Stadium Video");
        assertTrue(text.toString(), text.contains("You are not in Riverside Stadium")
                && text.contains("Join the Riverside Stadium network on game day."));
    }

    @Test
    public void timelineMediaUrlsComeFromTheFirstAvailableKnownFormat() {
        Episode episode = new StadiumVideoDAOImpl().parseFromString("<timeline><default-values>"
                + "<possibleImageFormats><mediaFormat lookupName='thumb' extension='jpg' profile='s'><delivery url='http://h/i/'/></mediaFormat></possibleImageFormats>"
                + "<possibleVideoFormats><mediaFormat lookupName='hd' extension='mp4' profile='720'><delivery url='http://h/v/'/></mediaFormat></possibleVideoFormats>"
                + "</default-values><events><event tcInDate='12/06/2026' tcInTime='1000'><evsContent><title>Kick</title>"
                + "<thumb name='abcdefghij'><availableImageFormats><availableMediaFormat lookupName='thumb'/></availableImageFormats></thumb>"
                + "<detail><cams><cam id='CAM9'><video name='klmnopqrst'><availableVideoFormats><availableMediaFormat lookupName='hd'/>"
                + "</availableVideoFormats></video></cam><cam id='CAM8'><video name='uvwxyz1234'><availableVideoFormats>"
                + "<availableMediaFormat lookupName='sd'/></availableVideoFormats></video></cam></cams></detail></evsContent></event></events></timeline>");
        Event event = episode.getEvents().get(0);
        assertEquals("Kick", event.getTitle());
        // Address = delivery url + the first nine characters of the name split into three folders
        // + name + "_" + profile + "." + extension: "abcdefghij" gives
        // abc/def/ghi/abcdefghij_s.jpg.
        assertEquals("http://h/i/abc/def/ghi/abcdefghij_s.jpg", event.getFullImage());
        // Same rule with the 'hd' video format: "klmnopqrst" with profile 720 gives
        // klm/nop/qrs/klmnopqrst_720.mp4.
        assertEquals("http://h/v/klm/nop/qrs/klmnopqrst_720.mp4", event.getCameras().get(0).getVideoUrl());
        // No camera names are configured in this XML, so the title is the raw id.
        assertEquals("CAM9", event.getCameras().get(0).getTitle());
        // a format the timeline does not describe gives no address
        assertNull(event.getCameras().get(1).getVideoUrl());
    }
}
