/*
 * Serves the app's dynamic menu synchronously: loadRootMenu takes the root menu from
 * ContentManager, inserts a web-view entry for each configured custom tab at the first separator,
 * and calls onPreExecute then onPostExecute with SYNC_STATUS on the caller's thread. loadMenu
 * reports the node of the root menu that matches the given one.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.CollegeDynamicMenu;
import com.garlavo.collegesports.bean.CustomTabs;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.ContentManager;
import com.garlavo.framework.ui.dp.DataProviderCallback;

public class MenuDP extends CSDataProvider
{
    /**
     * Index of the first separator; as a field it keeps the value of an earlier call (0 at first)
     * when a menu has no separator.
     */
    int location = 0;

    public void loadRootMenu(DataProviderCallback<DynamicMenu> callbacks)
    {
        DynamicMenu menu = (DynamicMenu) ContentManager.NLContents.getContent("lib.content.dynamic_menu");
        CustomTabs customMenu = (CustomTabs) ContentManager.NLContents.getContent("content_custom_menu");

        // Determine the location of the separation
        for (int j = 0; j < menu.getChildren().size(); j++)
        {
            if (((DynamicMenu) menu.getChildren().get(j)).getType().equals(DynamicMenu.Type.SEPARATOR)) {
                location = j;
                break;
            }
        }

        if (customMenu != null) {
            for (int i = 0; i < customMenu.getCustomTabs().length; i++) {
                CollegeDynamicMenu dynamicMenu = new CollegeDynamicMenu();
                String webserviceUrl = ConfigurationManager.getDefault().getParam("nl.app.settings", "locServer");
                // The image URL is the locServer setting, then /college/tabImages/0/, then the
                // tab's image name.
                String image = webserviceUrl + "/college/tabImages/0/" + customMenu.getCustomTabs()[i].getCustomTabImage();

                dynamicMenu.setTitle(customMenu.getCustomTabs()[i].getCustomTabName());
                dynamicMenu.setType(DynamicMenu.Type.WEBVIEW);
                dynamicMenu.setUIComponent("WebViewPage");
                dynamicMenu.setPrimaryImage("none", image);
                dynamicMenu.setParams("url", customMenu.getCustomTabs()[i].getCustomTabUrl());

                // Set the children to the root menu
                menu.getChildren().add(location, dynamicMenu);
            }
        }

        callbacks.onPreExecute(SYNC_STATUS);
        callbacks.onPostExecute(menu, SYNC_STATUS);
    }

    public void loadMenu(DataProviderCallback<DynamicMenu> callbacks, DynamicMenu menu)
    {

        DynamicMenu rootMenu = (DynamicMenu) ContentManager.NLContents.getContent("lib.content.dynamic_menu");
        DynamicMenu found = DynamicMenu.Helper.find(rootMenu, menu);

        callbacks.onPreExecute(SYNC_STATUS);
        callbacks.onPostExecute(found, SYNC_STATUS);
    }
}
