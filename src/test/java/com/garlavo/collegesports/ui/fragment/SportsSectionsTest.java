/*
 * Drives the app's sports sections through the AppTest harness: each test launches the app, taps a
 * path of labels with click, and checks the returned screen text. It also checks state outside the
 * UI, such as the current sport, the scheduled alarm, posted notifications and the feed server's
 * request log. Robolectric's alarm and notification shadows record rather than deliver, so the
 * alert test fires its alarm by hand.
 */
package com.garlavo.collegesports.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garlavo.collegesports.AppTest;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.ui.activity.impl.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** The sports sections: the sports picker, schedule and alerts, game day, rosters, standings, stats. */
public class SportsSectionsTest extends AppTest {

    @Test
    public void theSportPickedDecidesTheStandingsShown() {
        launch(null);
        // Before any sport is picked the standings screen has nothing to show, so the message is
        // checked first; click returns the text on screen after its last tap.
        List<String> text = click("Standings");
        assertTrue(text.toString(), text.contains("This sport has no standings."));
        text = click("Sports", "Football");
        // The record and percentage agree: 5 wins in 7 games is 0.714, shown as .714.
        assertTrue(text.toString(), text.containsAll(List.of("Riverside", "5-2", ".714", "W2", "Northern Tech", "2-9")));
        // Picking Football also stores its id, "1", as the manager's current sport.
        assertEquals("1", SportsManager.getDefault().getCurrentSport());
        text = click("Key");
        assertTrue(text.toString(), host.dialog() != null);
    }

    @Test
    public void theScheduleShowsSeasonsAndAGamesDetailsWithItsWeather() {
        launch(null);
        List<String> text = click("Schedule");
        // seasonRange 1,1 around the season of this month (roll-over month 7)
        assertTrue(text.toString(), text.containsAll(List.of("2025-26", "2026-27", "2027-28")));
        // a season the server has no feed for says so
        text = click("2027-28");
        assertTrue(text.toString(), text.contains("Not available") && text.contains("This could not be loaded right now."));
        text = click("2026-27", "St. Mary's");
        assertTrue(text.toString(), text.contains("Riverside Radio Network") && text.contains("Partly Cloudy 48"));
        // a game without stats offers none
        assertFalse(text.toString(), text.contains("View Game Stats"));
    }

    @Test
    public void aGamesDetailsByDeepLinkShowAllItsRows() {
        launch("collegesports://scheduledetails?game_schedule_id=5103");
        List<String> text = host.screenText();
        // The deep-linked game 5103 carries a stats row and a tickets row, which the St. Mary's
        // game in the schedule test lacks.
        assertTrue(text.toString(), text.contains("ESPN3") && text.contains("View Game Stats") && text.contains("Tickets"));
    }

    @Test
    public void aGameAlertFiresItsNotificationAnHourAndTwoMinutesBeforeTheGame() throws Exception {
        launch(null);
        click("Schedule", "St. Mary's", "Alert", "1 hour before");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // the game is 36 hours away in the served schedule
        long before = System.currentTimeMillis() + 36 * 3600 * 1000L - alarm.triggerAtTime;
        assertEquals(62 * 60 * 1000L, before, 5 * 60 * 1000L);
        List<String> text = click("Alert", "View All Alerts");
        assertTrue(text.toString(), text.contains("St. Mary's"));

        // Sending the alarm's PendingIntent by hand plays the alarm going off, which the shadow
        // never does itself.
        alarm.operation.send();
        host.runUntilQuiet(500, 2000);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // Tapping the notification starts SplashActivity, checked through the intent saved in its
        // content PendingIntent.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void gameDayShowsTodaysGameWithItsSocialMedia() {
        launch(null);
        List<String> text = click("Game Day", "Coastal A&M");
        assertTrue(text.toString(), text.contains("Pregame: Riverside vs. Coastal A&M") && text.contains("RIVERSIDE SOCIAL MEDIA"));
        // feeds logs each path the app requested, so this shows both social feeds were fetched for
        // the game.
        assertTrue(feeds.requests().containsAll(List.of("/twitter.json", "/instagram.json")));
        text = click("Fan Information");
        // Joining turns the check into a substring search, so the sentence is found inside a
        // longer text; contains on the list needs an exact entry.
        assertTrue(text.toString(), String.join(" ", text).contains("Gates open two hours before kickoff."));
    }

    @Test
    public void numberedSportsGetANumberTabAndPlayersOpenTheirPage() {
        launch(null);
        List<String> text = click("Rosters", "Sports", "Baseball");
        assertFalse(text.toString(), text.contains("By Number"));
        text = click("Sports", "Football", "By Number");
        // Numeric order, 7 before 12 before 22, differs from string order, where "12" and "22"
        // would come before "7".
        assertTrue(text.toString(), text.indexOf("7") < text.indexOf("12") && text.indexOf("12") < text.indexOf("22"));
        text = click("Sam Ortiz");
        assertTrue(text.toString(), String.join(" ", text).contains("Sam Ortiz is a junior from Tampa, FL."));
    }

    @Test
    public void aLiveGamesStatsShowTheSummaryTeamsAndPlays() {
        launch(null);
        List<String> text = click("Live", "Stats");
        assertTrue(text.toString(), text.contains("First downs") && text.contains("412"));
        text = click("Team");
        assertTrue(text.toString(), text.contains("S. Ortiz") && text.contains("Offense"));
        text = click("Play by Play");
        assertTrue(text.toString(), text.contains("Ortiz pass complete to Price for 35 yards, touchdown."));
    }
}
