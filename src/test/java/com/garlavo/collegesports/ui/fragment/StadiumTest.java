package com.garlavo.collegesports.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cisco.svm.app.StadiumVisionMobile;
import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.AppHost;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.stadium.Episode;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.dao.impl.StadiumVideoDAOImpl;
import com.garlavo.collegesports.ui.activity.impl.MainActivity;
import com.garlavo.collegesports.ui.activity.impl.StadiumVideoPlayerActivity;
import com.garlavo.framework.application.manager.ConfigurationManager;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** The stadium section: live channels, replays, and the screen outside the stadium. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StadiumTest {

    private FeedServer feeds;
    private final AppHost host = new AppHost();

    @Before
    public void startFeeds() throws Exception {
        feeds = FeedServer.start(new File("stubs"));
    }

    @After
    public void stop() {
        feeds.stop();
        StadiumVisionMobile.shutdown();
        StadiumMobileManager.getDefault().disableLocalSender();
    }

    private List<String> open(String item) {
        host.launch(null);
        assertNotNull(host.runUntil(MainActivity.class, 60000));
        host.runUntilQuiet(3000, 20000);
        assertTrue(host.click("In the Stadium"));
        host.runUntilQuiet(500, 5000);
        assertTrue(host.click(item));
        host.runUntilQuiet(3000, 20000);
        return host.screenText();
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
    }

    @Test
    public void replaysListNewestFirstAndOpenTheirCameras() {
        List<String> text = open("Replays");
        assertTrue(text.toString(), text.indexOf("Interception in the end zone") < text.indexOf("Touchdown, Riverside")
                && text.indexOf("Touchdown, Riverside") < text.indexOf("Field goal, 42 yards"));
        assertTrue(host.click("Touchdown, Riverside"));
        host.runUntilQuiet(2000, 10000);
        text = host.screenText();
        // camera ids shown by the configuration's names for them
        assertTrue(text.toString(), text.contains("Sideline") && text.contains("End Zone"));
    }

    @Test
    public void outsideTheStadiumShowsTheConfiguredLines() {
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
        assertEquals("http://h/i/abc/def/ghi/abcdefghij_s.jpg", event.getFullImage());
        assertEquals("http://h/v/klm/nop/qrs/klmnopqrst_720.mp4", event.getCameras().get(0).getVideoUrl());
        assertEquals("CAM9", event.getCameras().get(0).getTitle());
        // a format the timeline does not describe gives no address
        assertNull(event.getCameras().get(1).getVideoUrl());
    }
}
