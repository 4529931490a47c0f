/*
 * Contract for deep-link handlers, which return true once the activity's link is handled.
 */
package com.garlavo.collegesports.assist.deeplink;

import com.garlavo.collegesports.ui.activity.impl.MainActivity;

public interface DeepLinkHandler {
    boolean handler(MainActivity mainActivity);
}
