/*
 * Deep-link handler that, once its menu is selected, asks the activity to show an article using
 * the link's atclid query value.
 */
package com.garlavo.collegesports.assist.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import com.garlavo.collegesports.ui.activity.impl.MainActivity;

public class NewsDeepLinkHandler extends CommonDeepLinkHandler {
    public NewsDeepLinkHandler(String expectedHost, String menuId ) {
        super(expectedHost,menuId);
    }

    @Override
    protected void handerDetail(MainActivity mainActivity, Uri data) {
        String atclid = data.getQueryParameter("atclid");
        // A missing or empty atclid leaves only the menu switch.
        if (!TextUtils.isEmpty(atclid)) {
            mainActivity.onShowArticleRequest(atclid);
        }
    }
}
