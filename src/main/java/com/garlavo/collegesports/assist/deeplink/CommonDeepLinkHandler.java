/*
 * Checks the host of the link in the activity's intent against one expected host. On a match it
 * scans the children of the dynamic menu content for a matching id, selects that menu, then hands
 * the link to handerDetail. It returns true only when both the host and a menu id match.
 */
package com.garlavo.collegesports.assist.deeplink;

import android.net.Uri;

import com.garlavo.collegesports.ui.activity.impl.MainActivity;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ContentManager;

import java.util.List;

public class CommonDeepLinkHandler implements DeepLinkHandler {

    private String menuId;
    private String expectedHost;

    public CommonDeepLinkHandler(String expectedHost, String menuId) {
        this.expectedHost = expectedHost;
        this.menuId = menuId;
    }

    @Override
    public boolean handler(MainActivity mainActivity) {

        boolean handled = false;
        Uri data = mainActivity.getIntent().getData();
        String host = data.getHost();
        // The comparison ignores case. A null host does not match, so such a link falls through
        // with false.
        if (expectedHost.equalsIgnoreCase(host)) {
            DynamicMenu parent = (DynamicMenu) ContentManager.NLContents.getContent("lib.content.dynamic_menu");
            List<DynamicMenu> menuItems = parent.getChildren();
            for (DynamicMenu menu :
                    menuItems) {
                // The id match ignores case, and the loop stops at the first matching child, so
                // duplicate ids after it are never reached.
                if (menu.getId().equalsIgnoreCase(menuId)) {
                    mainActivity.selectMenuFromDeepLink(menu);
                    handerDetail(mainActivity, data);
                    handled = true;
                    break;
                }
            }
        }
        return handled;
    }

    /**
     * Hook run only after the menu is selected. It is empty here, so a plain host only switches
     * menus.
     */
    protected void handerDetail(MainActivity mainActivity, Uri data) {

    }
}
