/*
 * Deep-link handler that, once its menu is selected, asks the activity to show a facility's
 * details using the link's vid query value.
 */
package com.garlavo.collegesports.assist.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import com.garlavo.collegesports.ui.activity.impl.MainActivity;

public class FacilitiesDeepLinkHandler extends CommonDeepLinkHandler {
    public FacilitiesDeepLinkHandler(String expectedHost, String menuId) {
        super(expectedHost, menuId);
    }

    @Override
    protected void handerDetail(MainActivity mainActivity, Uri data) {
        String vid = data.getQueryParameter("vid");
        // A missing or empty vid leaves only the menu switch.
        if (!TextUtils.isEmpty(vid)) {
          mainActivity.onShowFacilityDetailsRequest(vid);
        }
    }
}
