/*
 * Decides which screens show advertisements and hands out ads in turn. After creation it turns the
 * "advertisement_mode" configuration parameter into a bit mask that isAdvertisementEnabled tests.
 * setAdvertisements replaces the ad list and restarts the rotation, and nextAdvertisement cycles
 * through that list. getDefault returns the instance bound under "app.manager.advertisement".
 */
package com.garlavo.collegesports.application.manager.impl;

import android.app.Application;

import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.collegesports.bean.Ads;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;

public class AdvertisementManager extends CSBaseManager {

    /**
     * Read in post-create, after every bound manager's onCreate has run.
     */
    @Override protected void onPostCreate(Application application) {
        super.onPostCreate(application);

        String s = ConfigurationManager.NLConfigurations.getParam("advertisement_mode");
        mMode = generateMode(s);
    }

    public void setAdvertisements(Ads ads) {
        // The index is reset so that a shorter new list cannot leave it out of range.
        mCurrent = 0;
        mAdvertisements = null == ads ? null : ads.getAds();
    }

    public boolean isAdvertisementEnabled(int mode) {
        // True if any bit of mode is set in the mask; with mMode 5 (page and video), menu (2)
        // gives 5 & 2 = 0, so false.
        return (mMode & mode) != 0;
    }

    public Ads.Ad nextAdvertisement() {
        Ads.Ad advertisement = null;

        if (null != mAdvertisements && mAdvertisements.length > 0) {
            advertisement = mAdvertisements[mCurrent];
            // Wraps round: with three ads the calls return indices 0, 1, 2, then 0 again; a null
            // or empty list returns null.
            mCurrent = (mCurrent + 1) % mAdvertisements.length;
        }

        return advertisement;
    }

    public static final int ADVERTISEMENT_MODE_PAGE = 1;
    public static final int ADVERTISEMENT_MODE_MENU = 1 << 1;
    public static final int ADVERTISEMENT_MODE_VIDEO = 1 << 2;

    /**
     * Example: " Page , video,foo" gives 1 | 4 = 5; matching ignores case, unknown tokens are
     * skipped, and null or blank input gives 0, which leaves every mode disabled.
     */
    private static final int generateMode(String mode) {
        int imode = 0;

        if (null != mode) {
            mode = mode.trim();
            if (mode.length() != 0) {
                String[] imodes = mode.split(",");
                String _mode;
                for (int i = 0; i < imodes.length; i++) {
                    _mode = imodes[i].trim();
                    if ("page".equalsIgnoreCase(_mode)) {
                        imode |= ADVERTISEMENT_MODE_PAGE;
                    } else if ("menu".equalsIgnoreCase(_mode)) {
                        imode |= ADVERTISEMENT_MODE_MENU;
                    } else if ("video".equalsIgnoreCase(_mode)) {
                        imode |= ADVERTISEMENT_MODE_VIDEO;
                    }
                }
            }
        }

        return imode;
    }

    public static AdvertisementManager getDefault() {
        return (AdvertisementManager) BaseManager.NLManagers.getManager("app.manager.advertisement");
    }

    private int mMode;
    private int mCurrent;
    private Ads.Ad[] mAdvertisements;

}
