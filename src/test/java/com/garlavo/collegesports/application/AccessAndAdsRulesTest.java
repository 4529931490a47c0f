/*
 * Unit checks of two singleton managers: the permission codes AuthenticationManager gives for
 * radio and video before and after sign-in, and the round-robin AdvertisementManager keeps over a
 * parsed ad list.
 */
package com.garlavo.collegesports.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.bean.Ads;
import com.garlavo.collegesports.bean.Authentication;
import com.garlavo.common.parser.CommonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Who may play what (the builtin login mode, radio free, video by item), and the page ads' turn. */
@RunWith(RobolectricTestRunner.class)
public class AccessAndAdsRulesTest {

    /**
     * This is the shared default instance, so the sign-ins and the mode set below change the state
     * that checkPermission reads.
     */
    private final AuthenticationManager access = AuthenticationManager.getDefault();

    /**
     * Parses a login-success reply that wraps the given package elements into an Authentication
     * and installs it, replacing any earlier sign-in.
     */
    private void signIn(String userPackage) throws Exception {
        access.setAuthentication(CommonParser.parseFromString("<data_root><code>loginsuccess</code><userPackage>"
                + userPackage + "</userPackage></data_root>", new Authentication()), 0);
    }

    @Test
    public void freeContentPassesAndPremiumAsksForLoginThenForThePackage() throws Exception {
        int video = AuthenticationManager.PERMISSION_LIVE_VIDEO;
        // The codes asserted are: 0 plays, 2 asks to log in, 1 means signed in without the needed
        // package, and 3 asks to upgrade. Radio, and video with a true second argument, pass while
        // signed out.
        assertEquals(0, access.checkPermission(AuthenticationManager.PERMISSION_LIVE_RADIO, false));
        assertEquals(0, access.checkPermission(video, true));
        assertEquals(2, access.checkPermission(video, false));
        signIn("<live_radio>true</live_radio>");
        assertEquals(1, access.checkPermission(video, false));
        signIn("<live_video>true</live_video>");
        assertEquals(0, access.checkPermission(video, false));
        // in upgrade mode premium content asks for the upgrade instead
        ReflectionHelpers.setField(access, "mAuthenticationMode", AuthenticationManager.AUTHENTICATION_MODE_UPGRADE);
        assertEquals(3, access.checkPermission(video, false));
    }

    @Test
    public void pageAdsTakeTurnsInTheFeedsOrder() throws Exception {
        AdvertisementManager ads = AdvertisementManager.getDefault();
        ads.setAdvertisements(CommonParser.parseFromString("<ads><ad><ad_id>1</ad_id></ad><ad><ad_id>2</ad_id></ad>"
                + "<ad><ad_id>3</ad_id></ad></ads>", new Ads()));
        StringBuilder turns = new StringBuilder();
        // Four turns over three ads wrap back to the first, giving 1, 2, 3 and then 1 again.
        for (int i = 0; i < 4; i++) {
            turns.append(ads.nextAdvertisement().getId());
        }
        assertEquals("1231", turns.toString());
        // With no list installed, nextAdvertisement returns null rather than throwing.
        ads.setAdvertisements(null);
        assertNull(ads.nextAdvertisement());
    }
}
