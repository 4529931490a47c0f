/*
 * UI tests of the app's service pages through AppTest's host. Each test launches, clicks through
 * texts and checks one of four things: screen text, the feed requests the server saw, intents
 * handed to other apps, or manager state. Some steps change shared state mid-test: a configuration
 * testing group is selected, or sign-ins are kept by AuthenticationManager and FoursquareManager.
 */
package com.garlavo.collegesports.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.AppTest;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.ui.activity.impl.VideoPlayerActivity;
import com.garlavo.framework.application.manager.ConfigurationManager;

import org.junit.Test;

import java.util.List;

/** Facilities, Foursquare, social feeds, web pages, the stadium report, settings, login and ads. */
public class ServicesTest extends AppTest {

    @Test
    public void aFacilityShowsItsPageAndTheVenueItsFoursquareInfo() {
        launch(null);
        // Check In opens the facility page. The venue's map shows only as an image, so the request
        // list is checked instead of the text.
        List<String> text = click("Facilities", "Check In");
        assertTrue(text.toString(), text.contains("Home of Riverside football since 1931.") && text.contains("(555) 010-0100"));
        // the venue's map, an image
        assertTrue(feeds.requests().toString(), feeds.requests().contains("/images/map.png"));
        click("Venues", "Riverside Stadium", "Seating chart");
        // The seating chart shows in Facility_Detail_Image, loaded from the venues image path.
        // Back then returns to the venue list for the next clicks.
        assertTrue(host.current().findViewById(R.id.Facility_Detail_Image).isShown());
        assertTrue(feeds.requests().toString(), feeds.requests().contains("/images/venues/stadium_seating.png"));
        host.current().onBackPressed();
        text = click("Riverside Stadium", "Location, directions and parking");
        assertTrue(text.toString(), String.join(" ", text).contains("Lots A to D open four hours before kickoff."));
    }

    @Test
    public void foursquareSignsInOnlyAListedAccountThroughItsPage() {
        launch(null);
        // A wrong password leaves no token. The same form then signs in with the listed password,
        // and settings offer to log out.
        click("Settings", "Log In to Foursquare", "Email=fan@example.edu", "Password=nope", "Log in");
        assertTrue(FoursquareManager.getDefault().getToken() == null);
        List<String> text = click("Email=fan@example.edu", "Password=goHerd1", "Log in");
        assertTrue(FoursquareManager.getDefault().getToken() != null);
        assertTrue(text.toString(), text.contains("Log Out of Foursquare"));
    }

    @Test
    public void socialFeedsAndWebPagesShow() {
        launch(null);
        List<String> text = click("Twitter");
        assertTrue(text.toString(), text.contains("Final: Riverside 31, Lakeview 24."));
        click("Open menu", "Instagram");
        // The Instagram page is checked through its image request.
        assertTrue(feeds.requests().toString(), feeds.requests().contains("/images/social/ig1.png"));
        text = click("Open menu", "Settings", "Terms of Service");
        assertTrue(text.toString(), text.contains("Terms of use Use of this app is subject to the Riverside Athletics terms."));
    }

    @Test
    public void theStadiumReportGoesBySmsOrElseByEmail() {
        launch(null);
        click("In the Stadium", "Report");
        // The last intent handed to another app is the report. By default it is an SMS to the
        // configured number, with the title and the prompt as its body.
        Intent sms = host.outside().get(host.outside().size() - 1);
        assertEquals("sms:5550100", sms.getDataString());
        assertEquals("Stadium report\nReport from my seat:", sms.getStringExtra("sms_body"));

        // Selecting testing group report, item email switches the same button to an email intent
        // with the title as its subject.
        ConfigurationManager.getDefault().setSelectedTesting("report", "email");
        click("Report");
        Intent email = host.outside().get(host.outside().size() - 1);
        assertEquals("mailto:guest.services@riverside.example.edu", email.getDataString());
        assertEquals("Stadium report", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void premiumVideoAsksForLoginAWrongPasswordFailsAndTheRightOnePlays() {
        launch(null);
        List<String> text = click("Video", "Full replay: Riverside vs. Northern Tech");
        assertTrue(text.toString(), text.contains("Sign in with your Riverside All-Access account."));
        click("User name=fan@example.edu", "Password=wrong", "Log In");
        // A wrong password leaves the user signed out. The right one signs in, and the replay then
        // opens the player.
        assertFalse(AuthenticationManager.getDefault().isAuthenticated());
        click("Password=goHerd1", "Log In");
        assertTrue(AuthenticationManager.getDefault().isAuthenticated());
        click("Full replay: Riverside vs. Northern Tech");
        assertTrue(String.valueOf(host.current()), host.current() instanceof VideoPlayerActivity);
        // signing out in settings gives the token back to the service
        host.current().finish();
        host.runUntilQuiet(500, 5000);
        text = click("Open menu", "Settings", "Account");
        assertFalse(AuthenticationManager.getDefault().isAuthenticated());
        assertTrue(text.toString(), text.contains("Log In"));
        // The authorization service is asked exactly 4 times over the whole test, sign-out
        // included.
        assertEquals(4, feeds.requests().stream().filter("/service/authorization"::equals).count());
    }

    @Test
    public void eachPageShownBringsTheNextAd() {
        launch(null);
        // The first page after launch requests the banner ad. After the Video and Photos pages,
        // the rotation has reached the store ad.
        assertTrue(feeds.requests().contains("/images/ad_banner.png"));
        click("Video", "Open menu", "Photos");
        assertTrue(feeds.requests().toString(), feeds.requests().contains("/images/ad_store.png"));
    }
}
