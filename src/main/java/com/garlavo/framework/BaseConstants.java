/*
 * Collects the string keys shared across the framework: NLID_ identifiers, the launch intent
 * action with its two extras, the MANAGER_ ids that key the manager registry, and CONTENT_ ids.
 * The class is abstract and holds only constants, so it works as a namespace and is never
 * instantiated.
 */
package com.garlavo.framework;

/**
 * Constants for export within whole framework.
 */
@SuppressWarnings({"UnusedDeclaration", "InterfaceNeverImplemented"})
public abstract class BaseConstants
{
    public static final String NLID_APP_CONFIG = "nl.app.config";
    public static final String NLID_APP_FAQ = "nl.app.faq";
    public static final String NLID_APP_INFO = "nl.app.info";
    @Deprecated
    public static final String NLID_APP_QOS = "nl.service.qos";
    public static final String NLID_APP_SETTINGS = "nl.app.settings";
    public static final String NLID_APP_TOS = "nl.app.tos";
    public static final String NLID_APP_GREETING = "nl.app.greeting";
    public static final String NLID_FEED_MENU = "nl.feed.menu";
    public static final String NLID_PLAYER_STRATEGY = "nl.player.strategy";
    public static final String NLID_SERVICE_APP = "nl.service.app";
    public static final String NLID_SERVICE_APP_SECURE = "nl.service.app.secure";
    public static final String NLID_SERVICE_DOUBLECLICK = "nl.service.doubleclick";
    public static final String NLID_SERVICE_QOS = "nl.service.qos";
    public static final String NLID_SERVICE_GAA = "nl.service.gaa";
    public static final String NLID_SERVICE_MENU_ADVERTISEMENT = "nl.service.menu.ad";
    // Alias of NLID_SERVICE_MENU_ADVERTISEMENT; both name the same string, so either spelling
    // reaches the same entry.
    public static final String NLID_SERVICE_MENU_AD = NLID_SERVICE_MENU_ADVERTISEMENT;
    /**
     * Intent action that launches the application.
     */
    public static final String ACTION_LAUNCH = "com.garlavo.framework.intent.action.LAUNCH";
    /**
     * {@link #ACTION_LAUNCH} will be located to which component of application.
     */
    public static final String EXTRA_LAUNCH_TARGET = "com.garlavo.framework.intent.extra.LAUNCH_TARGET";
    /**
     * {@link #ACTION_LAUNCH} want to be implemented in which mode. See
     * {@link #EXTRA_LAUNCH_TARGET}.
     */
    public static final String EXTRA_LAUNCH_TARGET_STATE = "com.garlavo.framework.intent.extra.LAUNCH_TARGET_STATE";
    // Registry keys for BaseManager.NLManagers; dispatchCreate copies each key into the bound
    // manager's id. BaseApplication binds only the application, configuration, content and date
    // managers under these keys, so getManager returns null for the others unless something else
    // binds them.
    public static final String MANAGER_CONFIGURATION = "lib.manager.configuration";
    public static final String MANAGER_LAUNCH = "lib.manager.launch";
    public static final String MANAGER_APPLICATION = "lib.manager.application";
    public static final String MANAGER_DATE = "lib.manager.date";
    public static final String MANAGER_MENU = "lib.manager.menu";
    public static final String MANAGER_CONTENT = "lib.manager.content";
    public static final String MANAGER_ADVERTISEMENT = "lib.manager.advertisement";
    public static final String MANAGER_MEDIA = "lib.manager.media";
    public static final String CONTENT_DYNAMIC_MENU = "lib.content.dynamic_menu";
    public static final String CONTENT_TESTINGS = "lib.content.testings";
}
