/*
 * Runs a fixed chain of host-specific handlers over the activity's deep link and reports whether
 * any of them handled it. Each call builds fresh handlers, each pairing a link host with a menu
 * id.
 */
package com.garlavo.collegesports.assist.deeplink;

import android.content.Intent;

import com.garlavo.collegesports.ui.activity.impl.MainActivity;

public class CompositeDeepLinkHandler implements DeepLinkHandler {
    @Override
    public boolean handler(MainActivity mainActivity) {
        Intent intent = mainActivity.getIntent();
        // This guard is needed because the handlers read getData() and its host without a null
        // check of their own.
        if (intent != null && intent.getData() != null) {
            // || short-circuits, so a handler runs only when every earlier one returned false. For
            // example, host "photos" passes through the first five handlers before
            // PhotoDeepLinkHandler takes it.
            return new NewsDeepLinkHandler("news", "kNews").handler(mainActivity) ||
                    new CommonDeepLinkHandler("live", "kLive").handler(mainActivity) ||
                    new CommonDeepLinkHandler("video", "kOnDemand").handler(mainActivity) ||
                    new CommonDeepLinkHandler("schedules", "kSchedule").handler(mainActivity) ||
                    new ScheduleDetailsDeepLinkHandler("scheduledetails", "kSchedule").handler(mainActivity) ||
                    new PhotoDeepLinkHandler("photos", "kPhotos").handler(mainActivity) ||
                    new CommonDeepLinkHandler("standings", "kStandings").handler(mainActivity) ||
                    new FacilitiesDeepLinkHandler("facilities", "kFacilities").handler(mainActivity) ||
                    new CommonDeepLinkHandler("gameday", "kGameDay").handler(mainActivity) ||
                    new ScheduleDetailsDeepLinkHandler("scheduledetails", "kSchedule").handler(mainActivity);
        } else {
            return false;
        }
    }
}
