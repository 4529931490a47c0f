/*
 * Holds the string keys shared across the college sports app as compile-time constants: NLID
 * identifiers for feeds and services, manager, tab, content and settings keys, and intent extras,
 * page names and an alert action. Every field is public static final with a literal value, so the
 * compiler copies each value into the code that reads it, and changing a value means rebuilding
 * every caller.
 */
package com.garlavo.collegesports;

import com.garlavo.framework.BaseConstants;

/**
 * The annotation only silences unused-member warnings on these constants; it has no effect at
 * runtime.
 */
@SuppressWarnings("unused")
public abstract class CSConstants_Common extends BaseConstants {

    /**
     * Feed identifiers; each value has the form nl.college.feed.<name>, except the video and image
     * path keys further down, which drop the feed segment.
     */
    public static final String NLID_FEED_GAME_DAY = "nl.college.feed.gameDay";
    public static final String NLID_FEED_LIVE = "nl.college.feed.live";
    public static final String NLID_FEED_ONDEMAND = "nl.college.feed.ondemand";
    public static final String NLID_FEED_NEWS = "nl.college.feed.news";
    public static final String NLID_FEED_SCHEDULE = "nl.college.feed.schedule";
    public static final String NLID_FEED_STATS = "nl.college.feed.stats";
    public static final String NLID_FEED_VENUES = "nl.college.feed.venues";
    public static final String NLID_FEED_STANDINGS = "nl.college.feed.standings";
    public static final String NLID_FEED_SPROTS = "nl.college.feed.sprots";
    public static final String NLID_FEED_SCHOOLS = "nl.college.feed.school.mapping";
    public static final String NLID_FEED_TWITTER = "nl.college.feed.twitter";
    public static final String NLID_FEED_INSTAGRAM = "nl.college.feed.instagram";
    public static final String NLID_FEED_ADS = "nl.college.feed.ads";
    public static final String NLID_FEED_ALBUMS = "nl.college.feed.albums";
    public static final String NLID_FEED_PHOTOS = "nl.college.feed.photos";
    public static final String NLID_FEED_VIDEOS = "nl.college.feed.videos";
    public static final String NLID_FEED_PLAYERS = "nl.college.feed.players";
    public static final String NLID_FEED_RELATED_CONTENTS = "nl.college.feed.news.related";
    public static final String NLID_FEED_LATEST = "nl.college.feed.latest";
    public static final String NLID_FEED_VIDEO_PATH = "nl.college.video.path";
    public static final String NLID_FEED_IMAGE_PATH = "nl.college.image.path";
    public static final String NLID_FEED_SCHOOL_LOGO = "nl.college.feed.school.logo";

    /**
     * Service identifiers, but the values do not all share one form: the custom tab and oems
     * values use the nl.college.feed form, and the stadium value omits the college segment, so go
     * by the value, not the group, when matching.
     */
    public static final String NLID_SERVICE_WEATHER = "nl.service.college.weather";
    public static final String NLID_SERVICE_FOURSQUARE = "nl.service.college.foursquare";
    public static final String NLID_SERVICE_SHARE = "nl.service.college.share";
    public static final String NLID_SERVICE_CUSTOM_TAB = "nl.college.feed.custom.tab";

    public static final String NLID_SERVICE_STADIUM = "nl.service.stadium";
    public static final String NLID_SERVICE_AUTHORIZATION = "nl.service.college.authorization";
    public static final String NLID_SERVICE_OEMS = "nl.college.feed.oems";
    public static final String NLID_SERVICE_REPORT = "nl.college.service.report";
    public static final String NLID_SERVICE_SPONSER_LOGO = "nl.service.sponser.logo";

    /**
     * Manager keys all use the app.manager. prefix followed by a lowercase name.
     */
    public static final String MANAGER_TIME = "app.manager.time";
    public static final String MANAGER_FONT_SIZE = "app.manager.font_size";
    public static final String MANAGER_AUTHENTICATION = "app.manager.authentication";

    public static final String MANAGER_ADVERTISEMENT = "app.manager.advertisement";
    public static final String MANAGER_SPORTS = "app.manager.sports";
    public static final String MANAGER_SCHOOLS = "app.manager.schools";
    public static final String MANAGER_FLAVORS = "app.manager.flavors";
    public static final String MANAGER_STADIUM_MOBILE = "app.manager.stadium_mobile";
    public static final String MANAGER_FOURSQUARE = "app.manager.foursquare";
    public static final String MANAGER_OEMS = "app.manager.oems";

    /**
     * Tab keys under app.tabs.; the numbered rosters key is a separate string, not derived from
     * the plain rosters key.
     */
    public static final String TABS_FACILITIES = "app.tabs.facilities";
    public static final String TABS_SOCIAL = "app.tabs.social";
    public static final String TABS_ROSTERS = "app.tabs.rosters";
    public static final String TABS_ROSTERS_NUMBERED = "app.tabs.rosters_numbered";
    public static final String TABS_STATS = "app.tabs.stats";

    public static final String CONTENT_ARTICLES = "app.content.articles";
    /**
     * Unlike its neighbours, this value has neither the app. prefix nor any dots.
     */
    public static final String CONTENT_CUSTOM_MENU = "content_custom_menu";

    public static final String SETTINGS_FONT_SIZE = "app.settings.font_size";

    public static final String SETTINGS_AUTHORIZATION_TOKEN = "app.settings.authorization.token";

    /**
     * A String.format pattern rather than a fixed key: formatting it with 2 yields
     * app.settings.authorization.username.item2, so one key exists per index.
     */
    public static final String SETTINGS_AUTHORIZATION_USERNAME_FORMAT = "app.settings.authorization.username.item%d";

    public static final String SETTINGS_FOURSQUARE_USER_NAME = "app.settings.foursquare_user_name";

    public static final String SETTINGS_FOURSQUARE_TOKEN = "app.settings.foursquare_token";

    public static final String SETTINGS_SPORT_ID = "app.settings.sport_id";

    /**
     * Extras use package-qualified names, the usual Android convention that keeps them from
     * clashing with extras from other apps.
     */
    public static final String EXTRA_MENU = "com.garlavo.collegesports.intent.extra.MENU";
    public static final String EXTRA_PAGE = "com.garlavo.collegesports.intent.extra.PAGE";
    public static final String EXTRA_SPORT_ID = "com.garlavo.collegesports.intent.extra.SPORT_ID";
    public static final String EXTRA_ADVERTISEMENT_ENABLED = "com.garlavo.collegesports.intent.extra.ADVERTISEMENT_ENABLED";
    /**
     * Page names are short plain words, not package-qualified like the extras around them.
     */
    public static final String PAGE_ON_DEMAND = "OnDemandPage";
    public static final String PAGE_NEWS = "NewsPage";
    public static final String ACTION_ALERT = "com.garlavo.collegesports.alert.NOTIFICATION";
    public static final String EXTRA_ALERT = "com.garlavo.collegesports.intent.extra.ALERT";
    public static final String EXTRA_ALERT_MESSAGE = "com.garlavo.collegesports.intent.extra.ALERT_MESSAGE";

}
