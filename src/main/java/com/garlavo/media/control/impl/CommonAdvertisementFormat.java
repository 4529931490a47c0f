/*
 * Formats an ad break's counter and time left; the index is shown as given, so formatCounter(2, 3)
 * gives "Ad 2 of 3", and 65000 ms left gives "1:05".
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.AdvertisementController;

/**
 * "Ad 1 of 3" and the time left as m:ss.
 */
public class CommonAdvertisementFormat implements AdvertisementController.AdvertisementFormat {

    @Override
    public CharSequence formatCounter(int index, int count) {
        return "Ad " + index + " of " + count;
    }

    @Override
    public CharSequence formatRemaining(long milliseconds) {
        return CommonMediaTimeFormat.format(milliseconds);
    }
}
