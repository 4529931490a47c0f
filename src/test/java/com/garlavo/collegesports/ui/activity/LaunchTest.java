/*
 * End-to-end launches through AppTest's host and its feed server. Each test starts the app, with
 * or without a deep link. It then reads the selected menu item, the content fragment, the menu
 * list's titles or the recorded feed requests. The last test stops the server before launching, to
 * reach the offline path.
 */
package com.garlavo.collegesports.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.AppTest;
import com.garlavo.collegesports.assist.getter.MenuDynamicTextGetter;
import com.garlavo.collegesports.tracker.js.JSEngine;
import com.garlavo.collegesports.ui.activity.impl.MainActivity;
import com.garlavo.collegesports.ui.activity.impl.SplashActivity;
import com.garlavo.collegesports.ui.fragment.impl.MenuDispatcherFragment;
import com.garlavo.collegesports.ui.fragment.impl.StandingsFragment;
import com.garlavo.framework.application.data.DynamicMenu;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launch from SplashActivity through the served configuration to MainActivity's menu. */
public class LaunchTest extends AppTest {

    @Test
    public void launchFollowsTheRedirectAndShowsTheServedMenu() {
        MainActivity main = launch(null);
        // The menu fragment lives in menu_frame. Its selection is the item the launch opened,
        // kNews when there is no deep link.
        MenuDispatcherFragment menu = (MenuDispatcherFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        assertEquals("kNews", menu.getSelection().getId());
        // the menu list: the menu feed's items and the custom tabs from their own feed, but not
        // the disabled item
        ListView list = (ListView) menu.getView().findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles are resolved through MenuDynamicTextGetter, so the checks compare displayed
            // text, not menu ids.
            titles.add(MenuDynamicTextGetter.getInstance().get(((DynamicMenu) list.getAdapter().getItem(i)).getTitle()));
        }
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("News", "Facilities", "Camps", "Settings")));
        assertFalse(titles.toString(), titles.contains("Retired"));
        // the served configuration redirects this version to app.json, which names the menu
        List<String> asked = feeds.requests();
        // The redirect target must be fetched after the configuration that names it, and the menu
        // feed must have been requested too.
        assertTrue(asked.toString(), asked.indexOf("/config/app.json") > asked.indexOf("/config/dynamic.json"));
        assertTrue(asked.toString(), asked.contains("/menu.json"));
        // the launch loaded the tracker script that GoogleTracker drives
        assertNotNull(JSEngine.enter().getModule("google_tracker"));
    }

    @Test
    public void deepLinkSelectsItsMenuItem() {
        // The standings deep link both selects kStandings in the menu and puts a StandingsFragment
        // into content_frame.
        MainActivity main = launch("collegesports://standings");
        MenuDispatcherFragment menu = (MenuDispatcherFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        assertEquals("kStandings", menu.getSelection().getId());
        Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(content), content instanceof StandingsFragment);
    }

    @Test
    public void withoutTheServerTheLaunchShowsTheOfflineErrorAndFinishes() {
        // Stopping the server before launch makes the configuration fetch fail, so SplashActivity
        // stays showing the offline error.
        feeds.stop();
        host.launch(null);
        host.runUntilQuiet(2000, 30000);
        assertTrue(host.current() instanceof SplashActivity);
        String offline = host.current().getString(R.string.APP_OFF_LINE_ERROR);
        assertTrue(host.screenText().toString(), host.screenText().contains(offline));
        assertTrue(host.click(host.current().getString(R.string.APP_DIALOG_BUTTON_OK)));
        // Confirming the dialog finishes the splash activity. With nothing left showing,
        // runUntilQuiet returns null.
        assertNull(host.runUntilQuiet(500, 5000));
    }
}
