/*
 * Deep-link handler that, once its menu is selected, parses the link's game_schedule_id as a long
 * and asks the activity to show that schedule's details.
 */
package com.garlavo.collegesports.assist.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import com.garlavo.collegesports.ui.activity.impl.MainActivity;

public class ScheduleDetailsDeepLinkHandler extends CommonDeepLinkHandler {
    public ScheduleDetailsDeepLinkHandler(String expectedHost, String menuId) {
        super(expectedHost, menuId);
    }

    @Override
    protected void handerDetail(MainActivity mainActivity, Uri data) {
        String scheduleId = data.getQueryParameter("game_schedule_id");
        long schId = 0;
        // Parse failures are swallowed and schId stays 0. For example, "12345" yields 12345, while
        // "abc" yields 0.
        if (!TextUtils.isEmpty(scheduleId)) {
            try {
                schId = Long.parseLong(scheduleId);
            } catch (Exception ex) {

            }
        }

        // Zero doubles as the "no id" marker, so an id of 0 is never forwarded.
        if (schId != 0) {
            mainActivity.onShowScheduleDetailsRequest(schId);
        }
    }
}
