package com.garlavo.collegesports.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cisco.svm.app.StadiumVisionMobile;
import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.AppHost;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.assist.getter.MenuDynamicTextGetter;
import com.garlavo.collegesports.tracker.js.JSEngine;
import com.garlavo.collegesports.ui.activity.impl.MainActivity;
import com.garlavo.collegesports.ui.activity.impl.SplashActivity;
import com.garlavo.collegesports.ui.fragment.impl.MenuDispatcherFragment;
import com.garlavo.collegesports.ui.fragment.impl.StandingsFragment;
import com.garlavo.framework.application.data.DynamicMenu;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launch from SplashActivity through the served configuration to MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void stopStadiumSdk() {
        // the served configuration starts the stadium SDK and its test sender, whose state is static
        StadiumVisionMobile.shutdown();
        StadiumMobileManager.getDefault().disableLocalSender();
    }

    private static MainActivity launch(AppHost host, String uri) {
        host.launch(uri);
        return host.runUntil(MainActivity.class, 60000);
    }

    @Test
    public void launchFollowsTheRedirectAndShowsTheServedMenu() throws Exception {
        FeedServer feeds = FeedServer.start(new File("stubs"));
        try {
            AppHost host = new AppHost();
            MainActivity main = launch(host, null);
            assertNotNull("MainActivity never showed", main);
            host.runUntilQuiet(1000, 20000);
            MenuDispatcherFragment menu = (MenuDispatcherFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            assertEquals("kNews", menu.getSelection().getId());
            // the menu list: the menu feed's items and the custom tabs from their own feed, but
            // not the disabled item
            ListView list = (ListView) menu.getView().findViewById(android.R.id.list);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                titles.add(MenuDynamicTextGetter.getInstance().get(((DynamicMenu) list.getAdapter().getItem(i)).getTitle()));
            }
            assertTrue(titles.toString(), titles.containsAll(Arrays.asList("News", "Facilities", "Camps", "Settings")));
            assertFalse(titles.toString(), titles.contains("Retired"));
            // the served configuration redirects this version to app.json, which names the menu
            List<String> asked = feeds.requests();
            assertTrue(asked.toString(), asked.indexOf("/config/app.json") > asked.indexOf("/config/dynamic.json"));
            assertTrue(asked.toString(), asked.contains("/menu.json"));
            // the launch loaded the tracker script that GoogleTracker drives
            assertNotNull(JSEngine.enter().getModule("google_tracker"));
        } finally {
            feeds.stop();
        }
    }

    @Test
    public void deepLinkSelectsItsMenuItem() throws Exception {
        FeedServer feeds = FeedServer.start(new File("stubs"));
        try {
            AppHost host = new AppHost();
            MainActivity main = launch(host, "collegesports://standings");
            assertNotNull("MainActivity never showed", main);
            host.runUntilQuiet(1000, 20000);
            MenuDispatcherFragment menu = (MenuDispatcherFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            assertEquals("kStandings", menu.getSelection().getId());
            Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(content), content instanceof StandingsFragment);
        } finally {
            feeds.stop();
        }
    }

    @Test
    public void withoutTheServerTheLaunchShowsTheOfflineErrorAndFinishes() {
        AppHost host = new AppHost();
        host.launch(null);
        host.runUntilQuiet(2000, 30000);
        assertTrue(host.current() instanceof SplashActivity);
        String offline = host.current().getString(R.string.APP_OFF_LINE_ERROR);
        assertTrue(host.screenText().toString(), host.screenText().contains(offline));
        assertTrue(host.click(host.current().getString(R.string.APP_DIALOG_BUTTON_OK)));
        assertNull(host.runUntilQuiet(500, 5000));
    }
}
