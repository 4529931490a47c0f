/*
 * Runs the app once under Robolectric, outside the normal test suite, and reports the state it
 * ends in. start hands the nested Run class to JUnitCore so that Robolectric's runner sets up the
 * Android environment, and it prints only the innermost cause of each failure. Run starts the feed
 * server before anything else and always stops it afterwards. In between it drives an AppHost
 * through a fixed order: optional testing selection, launch, wait, the clicks in order, and a
 * final report of the screen, the hand-offs and a screenshot.
 */
package com.garlavo.collegesports;

import android.app.Activity;
import android.content.Intent;

import com.garlavo.framework.application.manager.ConfigurationManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import feedserver.FeedServer;

import java.io.File;
import java.util.TreeSet;

/**
 * The README's start command: starts the feed server stand-in (unless -Dfeeds=off), selects the
 * served configuration's testing given as -Dlaunch.testing=group:item, if any, starts the app
 * from its launcher intent (with the deep-link URI given as -Dlaunch.uri, if any), lets it run
 * until its launch ends, clicks the texts given as -Dlaunch.click (separated by ';') one by one
 * ("(tap)" and "(swipe)" touch the screen's middle), then prints the activity showing and the
 * text on its screen and writes target/launch.png.
 * Not a test: surefire's default includes skip it.
 */
public class Launch {
    @Test
    public void start() {
        // JUnitCore gives Run the RobolectricTestRunner named in its annotation and collects
        // failures instead of throwing them, so start itself never fails.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            Throwable cause = failure.getException();
            // Follows the cause chain to its end, since the outer exceptions only wrap it. The
            // full trace is printed only when the system property launch.trace is "true".
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("The launch stopped: " + cause);
            if (Boolean.getBoolean("launch.trace")) {
                failure.getException().printStackTrace(System.out);
            }
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Run {
        @Test
        public void run() throws Exception {
            System.out.println("Application created: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());
            // Any value of feeds other than "off", including no value, starts the server on the
            // stubs directory.
            FeedServer feeds = "off".equals(System.getProperty("feeds")) ? null : FeedServer.start(new File("stubs"));
            try {
                run(feeds);
            } finally {
                if (feeds != null) {
                    System.out.println("Feeds asked for: " + feeds.requests());
                    feeds.stop();
                }
            }
        }

        private void run(FeedServer feeds) throws Exception {
            System.out.println(feeds != null ? "Feed server stand-in on http://127.0.0.1:" + FeedServer.PORT + "/" : "No feed server (-Dfeeds=off)");
            AppHost host = new AppHost();
            String testing = System.getProperty("launch.testing", "");
            // The value is split at ':' into group and item. For example, report:email selects
            // group report, item email.
            if (!testing.isEmpty()) {
                // a testing group of the served configuration, as a tester would pick it
                ConfigurationManager.getDefault().setSelectedTesting(testing.split(":")[0], testing.split(":")[1]);
            }
            Activity first = host.launch(System.getProperty("launch.uri"));
            System.out.println("Launcher activity started: " + first.getClass().getName());
            // now holds the activity showing after the latest wait. A null is kept and reported
            // below as the app having finished.
            Activity now = host.runUntilQuiet(3000, 60000);
            String clicks = System.getProperty("launch.click", "");
            // "".split(";") would yield one empty text to click, so an empty property is mapped to
            // no clicks at all.
            for (String text : clicks.isEmpty() ? new String[0] : clicks.split(";")) {
                if (text.equals("(tap)") || text.equals("(swipe)")) {
                    host.touch(text.equals("(swipe)"));
                    System.out.println("Touch " + text);
                    // briefly: what a touch shows may hide again by itself
                    now = host.runUntilQuiet(300, 300);
                } else {
                    System.out.println("Click \"" + text + "\": " + (host.click(text) ? "done" : "not showing"));
                    now = host.runUntilQuiet(3000, 60000);
                }
            }
            if (now == null) {
                System.out.println("No activity is showing: the app finished.");
                return;
            }
            System.out.println("Activity showing: " + now.getClass().getName());
            for (String text : host.screenText()) {
                System.out.println("  " + text);
            }
            for (Intent intent : host.outside()) {
                System.out.println("Handed to another app: " + intent.getAction() + " " + intent.getData()
                        + (intent.getExtras() != null ? " " + new TreeSet<>(intent.getExtras().keySet()) : ""));
            }
            File png = new File("target/launch.png");
            host.writePng(png);
            System.out.println("Screen written to " + png.getAbsolutePath());
        }
    }
}
