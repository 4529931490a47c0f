package com.garlavo.collegesports;

import com.cisco.svm.app.StadiumVisionMobile;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.ui.activity.impl.MainActivity;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the tests that run the app from its launch: the feed server stand-in on 127.0.0.1 and
 * the host, and afterwards the stadium SDK and its test sender stopped, whose state is static.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {

    protected FeedServer feeds;
    protected final AppHost host = new AppHost();

    @Before
    public void startFeeds() throws Exception {
        feeds = FeedServer.start(new File("stubs"));
    }

    @After
    public void stopApp() {
        feeds.stop();
        StadiumVisionMobile.shutdown();
        StadiumMobileManager.getDefault().disableLocalSender();
    }

    /** Launches the app (with a deep link, if given) and waits for MainActivity. */
    protected MainActivity launch(String uri) {
        host.launch(uri);
        MainActivity main = host.runUntil(MainActivity.class, 60000);
        assertNotNull("MainActivity never showed", main);
        host.runUntilQuiet(1000, 20000);
        return main;
    }

    /** Clicks each text in turn, letting the app settle after each; returns the screen's text. */
    protected List<String> click(String... texts) {
        for (String text : texts) {
            assertTrue("not showing: " + text + " in " + host.screenText(), host.click(text));
            host.runUntilQuiet(2000, 20000);
        }
        return host.screenText();
    }
}
