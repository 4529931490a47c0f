/*
 * Hosts the drawer menu, an optional page-ad frame and the content frame, and turns every fragment
 * callback into a screen change. A menu choice goes through onMenuSelected to showMenu. showMenu
 * clears the back stack and replaces the content with the page class configured for the item's UI
 * component. Other requests go through showDetail, which hides the current content and adds a new
 * screen on the back stack, or they start another activity or the browser. mMenu, the last menu
 * shown, is shared by the title logic, sport changes and deep links. A deep link that arrives
 * before any menu is shown waits in mDeepLinkPending.
 */
package com.garlavo.collegesports.ui.activity.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.android.collegesports.basename.BuildConfig;
import com.garlavo.collegesports.ui.fragment.impl.AdvertisementFragment;
import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.assist.ShareMessage;
import com.garlavo.collegesports.assist.deeplink.CompositeDeepLinkHandler;
import com.garlavo.collegesports.assist.getter.MenuDynamicTextGetter;
import com.garlavo.collegesports.bean.BrowserOptions;
import com.garlavo.collegesports.bean.Facility;
import com.garlavo.collegesports.bean.GameDay;
import com.garlavo.collegesports.bean.Instagram;
import com.garlavo.collegesports.bean.Photos;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.Rosters;
import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.bean.content.impl.PhotoAlbum;
import com.garlavo.collegesports.bean.content.impl.Story;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.bean.stadium.MobileChannel;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.FacilityDP;
import com.garlavo.collegesports.ui.activity.CSBaseActivity;
import com.garlavo.collegesports.ui.fragment.CSBaseDispatcherFragment;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.collegesports.ui.fragment.CSBaseWebViewDetailsFragment;
import com.garlavo.collegesports.ui.fragment.impl.AccountLoginFragment;
import com.garlavo.collegesports.ui.fragment.impl.AlertsFragment;
import com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsDispatcherFragment;
import com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment;
import com.garlavo.collegesports.ui.fragment.impl.ConferenceSportsFragment;
import com.garlavo.collegesports.ui.fragment.impl.ContentsFragment;
import com.garlavo.collegesports.ui.fragment.impl.FacilitiesListFragment;
import com.garlavo.collegesports.ui.fragment.impl.FacilityDetailsExtFragment;
import com.garlavo.collegesports.ui.fragment.impl.FoursquareVenueInfoFragment;
import com.garlavo.collegesports.ui.fragment.impl.FoursquareWebViewFragment;
import com.garlavo.collegesports.ui.fragment.impl.GameDayDetailsFragment;
import com.garlavo.collegesports.ui.fragment.impl.GameDayFragment;
import com.garlavo.collegesports.ui.fragment.impl.InstagramFragment;
import com.garlavo.collegesports.ui.fragment.impl.LiveEventsFragment;
import com.garlavo.collegesports.ui.fragment.impl.MenuDispatcherFragment;
import com.garlavo.collegesports.ui.fragment.impl.PhotoAlbumDetailsFragment;
import com.garlavo.collegesports.ui.fragment.impl.PhotoGalleryFragment;
import com.garlavo.collegesports.ui.fragment.impl.RelatedContentsFragment;
import com.garlavo.collegesports.ui.fragment.impl.RosterDetailsFragment;
import com.garlavo.collegesports.ui.fragment.impl.RostersFragment;
import com.garlavo.collegesports.ui.fragment.impl.SavedContentsFragment;
import com.garlavo.collegesports.ui.fragment.impl.ScheduleDetailsFragment;
import com.garlavo.collegesports.ui.fragment.impl.ScheduleListFragment;
import com.garlavo.collegesports.ui.fragment.impl.SettingsFragment;
import com.garlavo.collegesports.ui.fragment.impl.SportsFragment;
import com.garlavo.collegesports.ui.fragment.impl.StadiumMobileFragment;
import com.garlavo.collegesports.ui.fragment.impl.StadiumVideoEventFragment;
import com.garlavo.collegesports.ui.fragment.impl.StadiumVideoFragment;
import com.garlavo.collegesports.ui.fragment.impl.StatsFragment;
import com.garlavo.collegesports.ui.fragment.impl.TwitterFragment;
import com.garlavo.collegesports.ui.fragment.impl.WebViewFragment;
import com.garlavo.collegesports.util.CommonUtil;
import com.garlavo.framework.application.data.BuiltInConfiguration;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.framework.ui.util.NLFragments;
import com.garlavo.media.control.AudioService;

import java.util.List;

/**
 * The app's main screen: the menu in a drawer, and the content of the menu item selected. Every
 * screen the fragments ask for opens here: a menu item replaces the content, a detail goes on top
 * of it and back returns from it.
 */
public class MainActivity extends CSBaseActivity implements CSBaseFragment.FragmentCallback,
        CSBaseDispatcherFragment.FragmentCallback, MenuDispatcherFragment.FragmentCallback,
        ContentsFragment.FragmentCallback, PhotoAlbumDetailsFragment.FragmentCallback,
        SavedContentsFragment.FragmentCallback, LiveEventsFragment.FragmentCallback,
        ScheduleDetailsFragment.FragmentCallback, GameDayDetailsFragment.FragmentCallback,
        TwitterFragment.FragmentCallback, StadiumMobileFragment.FragmentCallback,
        StadiumVideoFragment.FragmentCallback, StadiumVideoEventFragment.FragmentCallback,
        RelatedContentsFragment.FragmentCallback, ArticleDetailsFragment.FragmentCallback,
        ArticleDetailsDispatcherFragment.FragmentCallback, RosterDetailsFragment.FragmentCallback,
        CSBaseWebViewDetailsFragment.FragmentCallback, SettingsFragment.FragmentCallback,
        RostersFragment.InsetRostersFragment.FragmentCallback, InstagramFragment.FragmentCallback,
        SportsFragment.FragmentCallback, ConferenceSportsFragment.FragmentCallback,
        FoursquareVenueInfoFragment.FragmentCallback, FacilitiesListFragment.FragmentCallback,
        GameDayFragment.FragmentCallback, ScheduleListFragment.FragmentCallback {

    /**
     * Keys for the arguments bundle of page fragments. showMenu sets all four, while showPage sets
     * only the page and sport keys.
     */
    private static final String EXTRA_MENU = "com.garlavo.collegesports.intent.extra.MENU";
    private static final String EXTRA_PAGE = "com.garlavo.collegesports.intent.extra.PAGE";
    private static final String EXTRA_SPORT_ID = "com.garlavo.collegesports.intent.extra.SPORT_ID";
    private static final String EXTRA_ADVERTISEMENT_ENABLED = "com.garlavo.collegesports.intent.extra.ADVERTISEMENT_ENABLED";

    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * The menu item last shown by showMenu. It stays null until some item's page is found, and
     * onNewIntent uses that to decide whether a deep link can run now.
     */
    private DynamicMenu mMenu;
    /**
     * Starts true so that the intent which launched the activity is handled as a deep link after
     * the first menu selection. It is cleared once that handling is posted.
     */
    private boolean mDeepLinkPending = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer);
        // the action bar's home button opens and closes the menu
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.APP_MENU_OPEN, R.string.APP_MENU_CLOSE);
        // The toggle also listens to the drawer, so the home icon follows the drawer while it is
        // dragged open or shut.
        mDrawer.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Brings the toggle icon in line with the drawer's current state straight away, since the
        // drawer may already be open when the view is restored.
        mDrawerToggle.syncState();
        // a detail shown or gone back from gives the title its state (a photo's place, say)
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onInvalidateFragmentState();
            }
        });
        // Only on a fresh start. After recreation the fragment manager restores the menu, ad and
        // content fragments itself, and adding them again would put duplicates in the frames.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .add(R.id.menu_frame, new MenuDispatcherFragment());
            // The ad frame gets a fragment only in page-ad mode. showMenu looks for it and asks
            // for no ad when the frame is empty.
            if (AdvertisementManager.getDefault().isAdvertisementEnabled(AdvertisementManager.ADVERTISEMENT_MODE_PAGE)) {
                transaction.add(R.id.advertisement_frame, AdvertisementFragment.newInstance());
            }
            transaction.commit();
            // Opens the menu so the first choice can be made. The content frame stays empty until
            // a menu is selected.
            mDrawer.openDrawer(GravityCompat.START);
        }
        // The audio player lives in its service, which keeps it across screens.
        startService(new Intent(this, AudioService.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent returns the new intent from here on, because the deep link
        // handler is given only the activity.
        setIntent(intent);
        // With no menu shown yet, the link waits and onMenuSelected runs it after the first
        // selection.
        if (mMenu != null) {
            new CompositeDeepLinkHandler().handler(this);
        } else {
            mDeepLinkPending = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press, opening or closing the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.app_actionbar_menu_sports) {
            // The configuration value is compared with "true" ignoring case. A missing value
            // compares false, which gives the plain sports picker.
            boolean conference = "true".equalsIgnoreCase(ConfigurationManager.NLConfigurations.getParam("nl.app.settings", "isConfApp"));
            showDetail(conference ? new ConferenceSportsFragment() : new SportsFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else if (!NLFragments.back(getSupportFragmentManager(), R.id.content_frame)) {
            super.onBackPressed();
        }
    }

    // ---------------------------------------------------------------------------------------
    // The menu and deep links
    // ---------------------------------------------------------------------------------------

    @Override
    public void onMenuSelected(DynamicMenu menu, boolean changed, boolean user) {
        if (menu == null) {
            return;
        }
        // The page is shown for a user choice or a changed item. It is also shown when the content
        // frame is still empty, as on the first selection after launch. An unchanged automatic
        // selection keeps the current page and its details.
        if (user || changed || getContentFragment() == null) {
            showMenu(menu);
        }
        if (user) {
            mDrawer.closeDrawer(GravityCompat.START);
        }
        // The pending link runs once. The flag is cleared before posting, so a second selection
        // before the post runs does not queue the link twice.
        if (mDeepLinkPending) {
            mDeepLinkPending = false;
            // After the menu has finished its own selection, so the link's selection stands.
            mDrawer.post(new Runnable() {
                @Override
                public void run() {
                    // The drawer closes only when a handler took the link, so a launch without a
                    // link leaves the menu open.
                    if (new CompositeDeepLinkHandler().handler(MainActivity.this)) {
                        mDrawer.closeDrawer(GravityCompat.START);
                    }
                }
            });
        }
    }

    /** Selects a top-level menu item as if the user tapped it. */
    public void selectMenuFromDeepLink(DynamicMenu menu) {
        // Going through the menu fragment keeps its own selection in step. If the menu frame holds
        // anything else, the page is shown directly.
        Fragment dispatcher = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        if (dispatcher instanceof MenuDispatcherFragment) {
            ((MenuDispatcherFragment) dispatcher).onMenuSelected(menu, true);
        } else {
            showMenu(menu);
        }
    }

    /** Shows the page the menu item names in its uiView, in place of the content and its details. */
    private void showMenu(DynamicMenu menu) {
        // The page is looked up by the item's UI component. An item with no configured page leaves
        // the content, the title and mMenu as they were.
        BuiltInConfiguration.Page page = ConfigurationManager.NLConfigurations.getPage(menu.getUIComponent());
        if (page == null) {
            return;
        }
        mMenu = menu;
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_MENU, menu);
        arguments.putString(EXTRA_PAGE, page.getId());
        arguments.putString(EXTRA_SPORT_ID, SportsManager.getDefault().getCurrentSport());
        // Pages reached from the menu have ads enabled. showPage leaves this key out.
        arguments.putBoolean(EXTRA_ADVERTISEMENT_ENABLED, true);
        FragmentManager manager = getSupportFragmentManager();
        // the details shown over the page go first, each on its own
        if (manager.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. Doing it immediately
            // empties the stack before the replace below, and because that replace is not added to
            // the back stack, back from a menu page does not return to an earlier page.
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The class comes from the configuration and is built by Fragment.instantiate, so it needs
        // a public no-argument constructor and takes everything from these arguments.
        final Fragment content = Fragment.instantiate(this, page.getClassName(), arguments);
        manager.beginTransaction()
                .replace(R.id.content_frame, content)
                .commit();
        // each page shown brings the next page ad
        final Fragment ad = manager.findFragmentById(R.id.advertisement_frame);
        if (ad instanceof AdvertisementFragment) {
            // Posted so that the ad is requested after the commit above has been carried out and
            // the new page is in the frame.
            mDrawer.post(new Runnable() {
                @Override
                public void run() {
                    ((AdvertisementFragment) ad).showAdvertisement(content);
                }
            });
        }
        setTitle(MenuDynamicTextGetter.getInstance().get(menu.getTitle()));
    }

    /** Shows a page of the named content type for a sport, on top of the content. */
    private void showPage(String pageId, String sportId) {
        // pageId must name a configured page, since there is no null check here. Its callers pass
        // fixed page ids.
        BuiltInConfiguration.Page page = ConfigurationManager.NLConfigurations.getPage(pageId);
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_PAGE, pageId);
        arguments.putString(EXTRA_SPORT_ID, sportId);
        // Goes on the back stack, so back returns to the screen it was opened from. No menu and no
        // ads key are passed.
        showDetail(Fragment.instantiate(this, page.getClassName(), arguments));
    }

    /**
     * Shows a screen on top of the content; back returns to what was there. The screen below is
     * hidden, not removed, so it keeps its view (and a load it has under way) for the way back.
     */
    private void showDetail(Fragment fragment) {
        // a page the menu has just asked for is the one to hide
        getSupportFragmentManager().executePendingTransactions();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment found is the one added to the frame last, which after a detail is that
        // detail, so each new detail hides the one before it.
        Fragment current = getContentFragment();
        if (current != null) {
            // Hidden rather than removed, so the same back stack entry shows it again when back
            // pops the new screen.
            transaction.hide(current);
        }
        transaction.add(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    private Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    // ---------------------------------------------------------------------------------------
    // The fragments' requests
    // ---------------------------------------------------------------------------------------

    @Override
    public void onInvalidateFragmentState() {
        Fragment fragment = getContentFragment();
        // A CSBaseFragment fills the state and returns true to supply its own title. Otherwise the
        // menu item's title is used, and with neither the title stays as it is.
        CSBaseFragment.FragmentState state = new CSBaseFragment.FragmentState();
        if (fragment instanceof CSBaseFragment && ((CSBaseFragment) fragment).onInflateState(state)) {
            setTitle(state.title);
        } else if (mMenu != null) {
            setTitle(MenuDynamicTextGetter.getInstance().get(mMenu.getTitle()));
        }
    }

    @Override
    public void onBackStackChanged(CSBaseDispatcherFragment fragment) {
        onInvalidateFragmentState();
    }

    @Override
    public void onOpenBrowserRequested(BrowserOptions options) {
        if (options instanceof BrowserOptions.InternalBrowserOptions) {
            showDetail(WebViewFragment.newInstance((BrowserOptions.InternalBrowserOptions) options));
        } else {
            // Options that are not for the internal browser open only their link, in a browser
            // outside the app.
            CommonUtil.openBrower(this, options.getLink());
        }
    }

    @Override
    public void onShowExternalLinkRequest(String title, String url) {
        BrowserOptions.InternalBrowserOptions options = new BrowserOptions.InternalBrowserOptions();
        // The zoom and navigation flags are OR-ed into one value so both are on for every outside
        // link shown here.
        options.setFlags(BrowserOptions.InternalBrowserOptions.FLAG_SUPPORT_ZOOM
                | BrowserOptions.InternalBrowserOptions.FLAG_SUPPORT_NAVIGATION);
        options.setLink(url);
        options.setTitle(title);
        showDetail(WebViewFragment.newInstance(options));
    }

    /** In upgrade mode the upgrade is had where the greeting's upgrade link leads. */
    @Override
    public void onUpgradeRequested() {
        String upgradeUrl = ConfigurationManager.NLConfigurations.getParam("nl.app.greeting", "upgradeUrl");
        // A missing or empty upgrade link does nothing.
        if (!TextUtils.isEmpty(upgradeUrl)) {
            CommonUtil.openBrower(this, upgradeUrl);
        }
    }

    @Override
    public void onLoginRequested() {
        showDetail(AccountLoginFragment.newInstance());
    }

    @Override
    public void onFinishFragment(CSBaseFragment fragment) {
        // Pops the top entry whichever fragment asked, so it removes the asking fragment only when
        // that fragment is the newest detail.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onStorySelected(Story story) {
        // The link URL wins over the external link. A story with neither is ignored.
        String link = !TextUtils.isEmpty(story.getLinkUrl()) ? story.getLinkUrl() : story.getLinkExternal();
        if (!TextUtils.isEmpty(link)) {
            onShowExternalLinkRequest(story.getTitle(), link);
        }
    }

    @Override
    public void onArticleSelected(Article article, List<? extends Content> data) {
        showDetail(ArticleDetailsFragment.newInstance(article, data));
    }

    @Override
    public void onPhotoAlbumSelected(PhotoAlbum photoAlbum) {
        showDetail(PhotoAlbumDetailsFragment.newInstance(photoAlbum));
    }

    @Override
    public void onClipSelected(Video video, boolean play) {
        // Clips go to the separate player activity instead of onto this activity's back stack.
        startActivity(VideoPlayerActivity.makeIntent(this, video));
    }

    @Override
    public void onPhotoSelected(List<? extends Photos.Photo> photos, String photoAlbumId, String photoAlbumTitle, int index) {
        showDetail(PhotoGalleryFragment.newInstance(photos, photoAlbumId, photoAlbumTitle, index));
    }

    @Override
    public void onShowArticleRequest(String articleId) {
        showDetail(ArticleDetailsDispatcherFragment.newInstance(articleId));
    }

    @Override
    public void onShowArticleRequest(String articleId, String title) {
        // The title is dropped, and the dispatcher fragment gets only the id.
        onShowArticleRequest(articleId);
    }

    @Override
    public void onShowPhotoAlbumRequest(String photoAlbumId) {
        showDetail(PhotoAlbumDetailsFragment.newInstance(photoAlbumId));
    }

    @Override
    public void onShowPhotoAlbumRequest(String title, String photoAlbumId) {
        showDetail(PhotoAlbumDetailsFragment.newInstance(photoAlbumId, title));
    }

    public void onShowScheduleDetailsRequest(long scheduleId) {
        showDetail(ScheduleDetailsFragment.newInstance(scheduleId));
    }

    /** Finds the venue among the facilities and shows it; an unknown venue shows nothing. */
    public void onShowFacilityDetailsRequest(final String venueId) {
        // A provider made for this one lookup. It is destroyed on both the result path and the
        // error path so it does not outlive the request.
        final FacilityDP facilities = CSDataProviderFactory.getInstance().createDataProvider(this, this, FacilityDP.class);
        facilities.loadFacilities(new CSDataProviderCallback<List<Facility>>() {
            @Override
            public void onPreExecute(DataProviderStatus status) {
            }

            @Override
            public void onPostExecute(List<Facility> data, DataProviderStatus status) {
                // A null result is treated as an empty list, so nothing is shown.
                for (Facility facility : data != null ? data : java.util.Collections.<Facility>emptyList()) {
                    // The first facility whose id equals venueId is shown and the search stops. An
                    // unknown venue shows nothing.
                    if (venueId.equals(facility.getId())) {
                        onFacilityItemSelected(facility);
                        break;
                    }
                }
                facilities.destroy();
            }

            @Override
            public void onError(DataProviderStatus status) {
                facilities.destroy();
            }
        });
    }

    /** Shows the venue; a venue with seating charts first asks which of its pages to show. */
    @Override
    public void onFacilityItemSelected(final Facility facility) {
        final Facility.Layout[] layouts = facility.getLayouts();
        if (layouts == null || layouts.length == 0) {
            showFacilityInformation(facility);
            return;
        }
        // One slot more than the layouts: index 0 is the information page and layout i sits at i +
        // 1. For example, two layouts give three items, and tapping item 2 opens layouts[1].
        String[] items = new String[layouts.length + 1];
        items[0] = getString(R.string.FACILITY_DETAILS_INFORMATION);
        for (int i = 0; i < layouts.length; i++) {
            items[i + 1] = layouts[i].getName();
        }
        new AlertDialog.Builder(this).setTitle(facility.getVenueName()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showFacilityInformation(facility);
                } else {
                    showDetail(FacilityDetailsExtFragment.newInstance(layouts[which - 1]));
                }
            }
        }).show();
    }

    /** The venue's page: where it is on the map, how to get there and where to park. */
    private void showFacilityInformation(Facility facility) {
        FacilityDP facilities = CSDataProviderFactory.getInstance().createDataProvider(this, this, FacilityDP.class);
        // Latitude and longitude are joined as "lat,lng" for both map URLs, each requested at 320
        // by 240.
        String geo = facility.getLatitude() + "," + facility.getLongitude();
        String map = facilities.getStaticMapsUrl(geo, "320", "240");
        String directions = facilities.getMapsUrl(geo, "320", "240");
        // The provider is needed only for the two URLs, so it is destroyed before the page is
        // built.
        facilities.destroy();
        StringBuilder html = new StringBuilder("<html><body>");
        // Name and location are HTML-escaped. String.valueOf turns a null into the text "null"
        // instead of failing.
        html.append("<h2>").append(TextUtils.htmlEncode(String.valueOf(facility.getVenueName()))).append("</h2>");
        html.append("<p>").append(TextUtils.htmlEncode(String.valueOf(facility.getVenueLocation()))).append("</p>");
        if (!TextUtils.isEmpty(map)) {
            // The map image links to the directions URL and is added only when a map URL came
            // back.
            html.append("<a href=\"").append(directions).append("\"><img src=\"").append(map).append("\" width=\"100%\"></a>");
        }
        if (!TextUtils.isEmpty(facility.getDirections())) {
            // The directions and parking sections each appear only when their text is non-empty.
            html.append("<h3>Directions</h3>").append(facility.getDirections());
        }
        if (!TextUtils.isEmpty(facility.getParking())) {
            html.append("<h3>Parking</h3>").append(facility.getParking());
        }
        html.append("</body></html>");
        showDetail(FacilityDetailsExtFragment.newInstance(html.toString()));
    }

    @Override
    public void onShowStatsRequest(String sportId, String statsId) {
        showDetail(StatsFragment.newInstance(sportId, statsId));
    }

    @Override
    public void onViewAllAlertsRequest() {
        showDetail(AlertsFragment.newInstance());
    }

    @Override
    public void onInstagramSelected(Instagram instagram) {
        // The image URL opens in the in-app browser with no title.
        onShowExternalLinkRequest(null, instagram.getImageUrl());
    }

    @Override
    public void onRelatedArticlesSelected(String sportId) {
        // Opens that sport's news page as a detail on top of the content, not as a menu change.
        // The videos request below works the same way.
        showPage("NewsPage", sportId);
    }

    @Override
    public void onRelatedVideosSelected(String sportId) {
        showPage("OnDemandPage", sportId);
    }

    @Override
    public void onShowRelatedContentsRequested(List<TypedGroup<RelatedContents.RelatedContent>> relatedContents) {
        showDetail(RelatedContentsFragment.newInstance(relatedContents));
    }

    @Override
    public void onRosterSelected(Rosters.Roster roster) {
        showDetail(RosterDetailsFragment.newInstance(roster));
    }

    @Override
    public void onGameDaySelected(GameDay gameDay) {
        showDetail(GameDayDetailsFragment.newInstance(gameDay));
    }

    @Override
    public void onScheduleItemSelected(Schedule schedule) {
        showDetail(ScheduleDetailsFragment.newInstance(schedule));
    }

    @Override
    public void onStadiumVideoChannelSelected(MobileChannel channel) {
        Intent intent = new Intent(this, StadiumVideoPlayerActivity.class);
        // The cast picks the Parcelable overload of putExtra for the channel object.
        intent.putExtra("channel", (android.os.Parcelable) channel.getSvmChannel());
        intent.putExtra("videoScalingMode", 1);
        startActivity(intent);
    }

    @Override
    public void onStadiumVideoEventSelected(Event event) {
        showDetail(StadiumVideoEventFragment.newInstance(event));
    }

    /** A sport picked by the user closes the picker; the sections then show the new sport. */
    @Override
    public void onSportSelected(Sports.Sport sport, boolean changed, boolean user) {
        // Only a user pick closes the picker, by popping the top entry. If the sport changed,
        // showMenu rebuilds the current page, reading the new sport from SportsManager.
        if (user) {
            getSupportFragmentManager().popBackStack();
            if (changed && mMenu != null) {
                showMenu(mMenu);
            }
        }
    }

    @Override
    public void onLoginFoursquareRequested(String venueId) {
        BrowserOptions.InternalBrowserOptions options = new BrowserOptions.InternalBrowserOptions();
        options.setLink(FoursquareManager.getDefault().getLoginUrl());
        showDetail(FoursquareWebViewFragment.newInstance(options, venueId));
    }

    @Override
    public void onSettingsSelected(int command) {
        // Any command not listed here does nothing.
        switch (command) {
            case SettingsFragment.COMMAND_GAME_ALERTS:
                showDetail(AlertsFragment.newInstance());
                break;
            case SettingsFragment.COMMAND_ACCOUNT_LOGIN:
                onLoginRequested();
                break;
            case SettingsFragment.COMMAND_UPGRADE:
                onUpgradeRequested();
                break;
            case SettingsFragment.COMMAND_SAVED_ITEMS:
                showDetail(SavedContentsFragment.newInstance());
                break;
            case SettingsFragment.COMMAND_SHARE:
                // The shared link points to the store listing for this build's application id.
                String link = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
                new ShareMessage(getString(R.string.APP_NAME), link, getString(R.string.APP_SHARE_CHOOSER)).share(this);
                break;
            case SettingsFragment.COMMAND_LOGIN_TO_FOURSQUARE:
                // No venue id is passed, so this login is not tied to any venue.
                onLoginFoursquareRequested(null);
                break;
            default:
                break;
        }
    }
}
