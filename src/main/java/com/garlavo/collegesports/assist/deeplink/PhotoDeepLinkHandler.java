/*
 * Deep-link handler that, once its menu is selected, asks the activity to show a photo album using
 * the link's palbid query value.
 */
package com.garlavo.collegesports.assist.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import com.garlavo.collegesports.ui.activity.impl.MainActivity;

public class PhotoDeepLinkHandler extends CommonDeepLinkHandler {
    public PhotoDeepLinkHandler(String expectedHost, String menuId) {
        super(expectedHost, menuId);
    }

    @Override
    protected void handerDetail(MainActivity mainActivity, Uri data) {
        String palbid = data.getQueryParameter("palbid");
        // A missing or empty palbid leaves only the menu switch.
        if (!TextUtils.isEmpty(palbid)) {
            mainActivity.onShowPhotoAlbumRequest(palbid);
        }
    }
}
