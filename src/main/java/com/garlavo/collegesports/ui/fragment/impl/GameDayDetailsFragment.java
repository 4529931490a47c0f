/*
 * Shows one game day as a scrolling screen: a header with both teams, the score, date, logos,
 * broadcast details and links to tickets, stats, an article, a video, fan information and related
 * content, above a list of Instagram or Twitter posts chosen by two tabs. The GameDay comes in
 * through the fragment arguments and is read in onAttach, which also gets the host callback and
 * the two data providers. onViewCreated then builds every section from that GameDay. Social posts
 * load asynchronously into two adapters that take turns on one PagingGridView, and the article
 * card fills in when its provider answers. Every navigation request goes to the host through
 * FragmentCallback.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.MediaManager;
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.assist.ShareMessage;
import com.garlavo.collegesports.bean.GameDay;
import com.garlavo.collegesports.bean.Instagram;
import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.bean.SocialMedia;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.Team;
import com.garlavo.collegesports.bean.Twitter;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.ArticleDetailsDP;
import com.garlavo.collegesports.dp.impl.SocialMediaDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.collegesports.ui.widget.LinkTextView;
import com.garlavo.collegesports.ui.widget.LinkTextViewMovementMethod;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.collegesports.ui.widget.PagingGridView;
import com.garlavo.collegesports.util.CommonUtil;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.DateManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.Calendar;
import java.util.Locale;

public class GameDayDetailsFragment extends CSBaseLoadingListFragment<ListView> {
    /**
     * Argument key under which newInstance stores the serialized GameDay and onAttach reads it
     * back.
     */
    private static final String EXTRA_GAME_DAY_DETAIL = "com.garlavo.collegesports.intent.extra.GAME_DAY_DETAIL";

    /**
     * Tab indices kept in mCurrentTab: they decide which adapter and column count
     * switchSocialMediaTab puts on the grid.
     */
    private static final int TAB_INSTAGRAM = 0;
    private static final int TAB_TWITTER = 1;

    /**
     * Read from the arguments in onAttach and used by nearly every init method, so it must be set
     * before onViewCreated runs.
     */
    private GameDay mGameDay;
    private ArticleDetailsDP mArticleDetailsDP;
    private ImageView mPlayButton;
    /**
     * One grid shared by both tabs; it carries the details header as its first row, and the
     * adapter is swapped on each tab change.
     */
    private PagingGridView mListView;
    /**
     * Both adapters are created in initSocialMedia before the tab setup, because
     * switchSocialMediaTab calls getCount on them and sets them on the grid.
     */
    private InstagramsAdapter mInstagramsAdapter;
    private TwittersAdapter mTwittersAdapter;
    private SocialMediaDP mSocialMedia;
    /**
     * Survives tab switches and data reloads; onPostExecute reapplies it so new data lands on the
     * tab the user is viewing.
     */
    private int mCurrentTab = TAB_INSTAGRAM;

    /**
     * Tab views stay null when the game hides social media; switchSocialMediaTab is reached only
     * on paths where they were found.
     */
    private TextView instagram_tab;
    private TextView twitter_tab;
    private View instagram_underline;
    private View twitter_underline;

    /**
     * Cleared in onDetach so that an article result arriving after detach skips the UI update
     * through the null check in the article callback.
     */
    private View schedule_article;
    private ImageView schedule_article_image;
    private TextView schedule_article_text;

    /**
     * Host listener, null before attach and after detach, so every use below checks it first.
     */
    private FragmentCallback mFragmentCallback;
    /**
     * Builds the stats page URL from the game's sport id and stat id, then opens it through the
     * host's external-link request under the stats title.
     */
    private View.OnClickListener mOnStatsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mFragmentCallback) {
                String title = getString(R.string.ACTION_BAR_TITLE_STATS);
                String url = mGameDay.statsWebviewUrl(mGameDay.getSportId(), mGameDay.getGameStatId());
                mFragmentCallback.onShowExternalLinkRequest( title, url);
            }
        }
    };

    /**
     * The GameDay goes into the arguments Bundle rather than a field so it is still there when the
     * system recreates the fragment; it must be Serializable for putSerializable.
     */
    public static GameDayDetailsFragment newInstance(GameDay gameDay) {
        GameDayDetailsFragment fragment = new GameDayDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_GAME_DAY_DETAIL, gameDay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before onCreateView, so the providers, the callback and mGameDay are ready by the time
     * initComponent uses them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        mSocialMedia = CSDataProviderFactory.getInstance().createDataProvider(activity, this, SocialMediaDP.class);
        mArticleDetailsDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, ArticleDetailsDP.class);
        mGameDay = (GameDay) getArguments().get(EXTRA_GAME_DAY_DETAIL);
    }

    /**
     * Providers are destroyed and released here, mirroring their creation in onAttach; a detached
     * fragment should not get results.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
        mSocialMedia.destroy();
        mSocialMedia = null;
        mArticleDetailsDP.destroy();
        mArticleDetailsDP = null;
        schedule_article = null;
    }

    /**
     * The header is inflated without a parent and added to the grid before any adapter is set, so
     * it sits above the social posts and scrolls with them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_game_day_details, container, false);
        mListView = (PagingGridView) root.findViewById(android.R.id.list);

        View header = inflater.inflate(R.layout.comp_game_day_details_list_header, null, false);
        mListView.addHeaderView(header);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Init components
        initComponent(view, savedInstanceState);
    }

    /**
     * Header rows get a negative id and are ignored. The row id, not the raw position, is then
     * used as the adapter index, because position also counts the header rows; this relies on the
     * adapter's ids matching item indexes.
     */
    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        if (isListHeader(id)) return;
        position = (int) id;

        // mCurrentTab names the adapter on the grid, so it also picks the type of the tapped item:
        // Instagram items go to the host directly, tweets open their link as an external page.
        if (mCurrentTab == TAB_INSTAGRAM) {
            if ( null != mInstagramsAdapter ) {
                Instagram instagram = mInstagramsAdapter.getItem(position);
                if (null != instagram && null != mFragmentCallback) {
                    mFragmentCallback.onInstagramSelected(instagram);
                }
            }
        }
        else {
            if ( null != mTwittersAdapter ) {
                Twitter twitter = mTwittersAdapter.getItem(position);
                if (null != twitter && null != mFragmentCallback) {
                    String title = getString(R.string.ACTION_BAR_TITLE_TWITTER);
                    mFragmentCallback.onShowExternalLinkRequest(title, twitter.getLink());
                }
            }
        }
    }

    /**
     * Header rows report a negative item id, while adapter rows are expected to have ids from zero
     * up.
     */
    private boolean isListHeader(long id) {
        return id < 0;
    }

    /**
     * Fills the header from mGameDay in a fixed order, and social media comes last. Its load
     * request, or the direct show of content when social is hidden, drives the loading and empty
     * state of the whole list.
     */
    private void initComponent(View root, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View header = root.findViewById(R.id.schedule_detail_header);
        // Header background is chosen per sport through SportsManager.
        int sportBackgroundDrawable = SportsManager.getDefault().getBackground(mGameDay.getSportId());
        header.setBackgroundResource(sportBackgroundDrawable);

        // Needs at least two entries in getTeams(); the first is shown on the left, the second on
        // the right.
        Team team1 = mGameDay.getTeams()[0];
        Team team2 = mGameDay.getTeams()[1];

        TextView first_team_name = (TextView) root.findViewById(R.id.first_team_name);
        first_team_name.setText(team1.getName());

        TextView second_team_name = (TextView) root.findViewById(R.id.second_team_name);
        second_team_name.setText(team2.getName());

        TextView team_scores = (TextView) root.findViewById(R.id.team_scores);
        // Scores are joined with " : ", so scores 21 and 14 read "21 : 14".
        team_scores.setText(team1.getScore() + " : " + team2.getScore());

        TextView schedule_date_time = (TextView) root.findViewById(R.id.schedule_date_time);
        schedule_date_time.setText(mGameDay.getGameDateTimeUI());

        ImageView first_school_icon = (ImageView) root.findViewById(R.id.first_school_icon);
        String logo = SchoolsManager.getDefault().getSchoolLogo(team1.getId(), team1.getName(), SchoolsManager.LogoSize.BIG);
        fetchImage(logo, first_school_icon);

        ImageView second_school_icon = (ImageView) root.findViewById(R.id.second_school_icon);
        logo = SchoolsManager.getDefault().getSchoolLogo(team2.getId(), team2.getName(), SchoolsManager.LogoSize.BIG);
        fetchImage(logo, second_school_icon);

        // INVISIBLE rather than GONE keeps the final-scores label's space, so the header layout
        // does not shift between final and unfinished games.
        if ( mGameDay.getGameTimeGroup() == Schedule.GameTimeGroup.FINAL ) {
            root.findViewById(R.id.final_scores).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.final_scores).setVisibility(View.INVISIBLE);
        }

        // Radio information
        showRadioInformation(root);

        // Tv information
        showTvInformation(root);

        // ticket
        initTickets(root);

        // Schedule article
        initScheduleArticle(root);

        // game stats information
        initGameStats(root);

        // Schedule video
        initScheduleVideo(root);

        // Fan information
        initFanInformation(root);

        // Relative articles
        initRelativedArticles(root);

        //Relative videos
        initRelativedVideos(root);

        // Social media
        initSocialMedia(root);
    }

    /**
     * The stats row stays in its layout state unless statsAvailable() is true; only then is it
     * shown and made clickable.
     */
    private void initGameStats(View root) {
        // Game Stats display only if available
        if(mGameDay.statsAvailable()) {
            View schedule_stat_information = root.findViewById(R.id.view_game_stats);
            schedule_stat_information.setVisibility(View.VISIBLE);
            schedule_stat_information.setOnClickListener(mOnStatsClickListener);
        }
    }

    /**
     * Related content is opened by sport id only, so the host gets no game-specific filter.
     */
    private void initRelativedArticles(View root) {
        View related_articles = root.findViewById(R.id.related_articles);
        related_articles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mFragmentCallback) {
                    mFragmentCallback.onRelatedArticlesSelected(mGameDay.getSportId());
                }
            }
        });
    }

    private void initRelativedVideos(View root) {
        View related_videos = root.findViewById(R.id.related_videos);
        related_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mFragmentCallback) {
                    mFragmentCallback.onRelatedVideosSelected(mGameDay.getSportId());
                }
            }
        });
    }

    /**
     * Sets the section title and date, creates both adapters, sets up the tabs, then either
     * requests posts or, for games that hide social media, ends the loading state at once.
     */
    private void initSocialMedia(View root) {
        // Social Media title
        TextView social_media_team_name = (TextView) root.findViewById(R.id.social_media_team_name);
        String teamName = ConfigurationManager.getDefault().getParam("nl.app.settings", "teamName");
        // Team name from the configuration, joined and uppercased with a fixed Locale.US so the
        // result does not depend on the device locale; a name of "x" becomes "X SOCIAL MEDIA".
        String socialMediaTitle = (teamName + " " + "social media").toUpperCase(Locale.US);
        social_media_team_name.setText(socialMediaTitle);

        // Social Media date
        String dateUI = DateManager.NLDates.format(Calendar.getInstance().getTime(), "MMM d yyyy");
        // Date is today's date in the "MMM d yyyy" pattern (short month, day without padding,
        // four-digit year), not the game date.
        TextView social_media_date = (TextView) root.findViewById(R.id.social_media_date);
        social_media_date.setText(dateUI);

        // Adapters must exist before initSocialMediaTab, whose switchSocialMediaTab call reads
        // their counts.
        mInstagramsAdapter = new InstagramsAdapter(getActivity());
        mTwittersAdapter = new TwittersAdapter(getActivity());
        initSocialMediaTab(root);

        // retrieve social media unless the game hides it
        if (!mGameDay.isHideSocial())
            mSocialMedia.loadSocialMedia(mSocialMediaCallback.setLoaded(false));
        else {
            // No request is made for hidden social media, so the refresh spinner and loading view
            // are cleared here to show the content at once.
            stopRefreshing();
            setContentVisible(true);
            setLoadingVisible(false);
        }
    }

    /**
     * Shows the game's TV info, or a "no TV information" string when it is null or empty.
     */
    private void showTvInformation(View root) {
        String radio = mGameDay.getTvInfo();
        if (TextUtils.isEmpty(radio)) {
            radio = getResources().getString(R.string.SCHEDULES_NO_TV_INFORMATION);
        }
        TextView tv_info = (TextView) root.findViewById(R.id.tv_info);
        tv_info.setText(radio);
    }

    /**
     * Shows the game's radio info, or a "no radio information" string when it is null or empty.
     */
    private void showRadioInformation(View root) {
        String network = mGameDay.getRadioInfo();
        if (TextUtils.isEmpty(network)) {
            network = getResources().getString(R.string.SCHEDULES_NO_RADIO_INFORMATION);
        }
        TextView radio_info = (TextView) root.findViewById(R.id.radio_info);
        radio_info.setText(network);
    }

    /**
     * The tickets row is shown and wired only when the game has a non-empty tickets link;
     * otherwise it keeps its layout visibility.
     */
    private void initTickets(View root) {
        String ticketsLink = mGameDay.getTicketsLink();
        if (!TextUtils.isEmpty(ticketsLink)) {
            View ticket_information = root.findViewById(R.id.tickets);
            ticket_information.setVisibility(View.VISIBLE);
            ticket_information.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mFragmentCallback) {
                        String title = getString(R.string.GAME_DAY_TICKETS);
                        mFragmentCallback.onShowExternalLinkRequest(title, mGameDay.getTicketsLink());
                    }
                }
            });

        }
    }

    /**
     * An article id takes precedence: the card is then shown only when the provider returns. Only
     * without an id is an external link used directly. With neither, the card keeps its layout
     * visibility.
     */
    private void initScheduleArticle(View root) {
        schedule_article = root.findViewById(R.id.schedule_article);
        schedule_article_image = (ImageView) root.findViewById(R.id.schedule_article_image);
        schedule_article_text = (TextView) root.findViewById(R.id.schedule_article_text);
        if ( !TextUtils.isEmpty(mGameDay.getArticleId())) {
            mArticleDetailsDP.loadArticleDetails(mArticleDetailsCallback, mGameDay.getArticleId());
        }
        else if ( !TextUtils.isEmpty( mGameDay.getArticleExternalLink() )) {
            schedule_article.setVisibility(View.VISIBLE);
            schedule_article.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mFragmentCallback) {
                        String title = getString(R.string.ACTION_BAR_TITLE_GAME_DAY_ARTICLE);
                        mFragmentCallback.onShowExternalLinkRequest(title, mGameDay.getArticleExternalLink());
                    }
                }
            });
        }
    }

    /**
     * Hidden only when both the video path and the external m3u8 are empty; either source alone is
     * enough to show the video card.
     */
    private void initScheduleVideo(View root) {
        View schedule_video = root.findViewById(R.id.schedule_video);
        if (TextUtils.isEmpty(mGameDay.getVideoPath()) && TextUtils.isEmpty(mGameDay.getExternalM3u8())) {
            schedule_video.setVisibility(View.GONE);
        } else {
            schedule_video.setVisibility(View.VISIBLE);

            // Schedule video image
            ImageView schedule_video_image = (ImageView) root.findViewById(R.id.schedule_video_image);
            // Thumbnail URL is built from the configured image path template with the game's
            // thumbnail path put in as "path".
            String videoImageUrl = ConfigurationManager.getDefault().getUrl("nl.college.image.path",
                    ConfigurationManager.NLConfigurations.NLParams.put("path", mGameDay.get_video_thumbnail_image_url()));
            fetchImage(videoImageUrl, schedule_video_image);
            mPlayButton = (ImageView) root.findViewById(R.id.play);
            // Play button and card share one listener; the listener tells them apart by comparing
            // the clicked view with mPlayButton.
            mPlayButton.setOnClickListener(mVideoOnClickListener);
            schedule_video.setOnClickListener(mVideoOnClickListener);

            // Schedule video text
            TextView schedule_video_text = (TextView) root.findViewById(R.id.schedule_video_text);
            schedule_video_text.setText(mGameDay.getVideoShortDescription());
        }
    }

    /**
     * Shown only for games not yet final whose sport has a fan page content id; an unknown sport
     * gives a null id and hides the row.
     */
    private void initFanInformation(View root) {
        View fan_information = root.findViewById(R.id.fan_information);
        Sports.Sport sport = SportsManager.getDefault().findSport(mGameDay.getSportId());
        // Final so the click listener below can capture it.
        final String contentId =  sport == null ? null : sport.getFanPageContentId();
        // display only for games that are not final
        if (mGameDay.getGameTimeGroup() != Schedule.GameTimeGroup.FINAL
                && !TextUtils.isEmpty(contentId)) {

            fan_information.setVisibility(View.VISIBLE);
            fan_information.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mFragmentCallback) {
                        String title = getString(R.string.GAME_DAY_FAN_INFORMATION);
                        mFragmentCallback.onShowArticleRequest(contentId, title);
                    }
                }
            });
        }
        else{
            fan_information.setVisibility(View.GONE);
        }
    }

    /**
     * For games that hide social media the whole tab header is removed and no tab views are looked
     * up, so they stay null.
     */
    private void initSocialMediaTab(View root) {
        if ( mGameDay.isHideSocial() ) {
            View header = root.findViewById(R.id.header_social_media);
            header.setVisibility(View.GONE);
            return;
        }
        instagram_tab = (TextView) root.findViewById(R.id.instagram_tab);
        instagram_tab.setOnClickListener(new TabOnClickListener(TAB_INSTAGRAM));

        twitter_tab = (TextView) root.findViewById(R.id.twitter_tab);
        twitter_tab.setOnClickListener(new TabOnClickListener(TAB_TWITTER));

        instagram_underline = root.findViewById(R.id.instagram_underline);
        twitter_underline = root.findViewById(R.id.twitter_underline);

        // Applies the stored tab so the matching adapter and underline are in place before any
        // data arrives.
        switchSocialMediaTab(mCurrentTab);
    }

    /**
     * Shows the chosen tab: Instagram as a two-column grid, Twitter as one column. An empty
     * adapter counts as "no posts" only after a load has finished; while loading, the loading view
     * is left as it is.
     */
    private void switchSocialMediaTab(int tab) {
        mCurrentTab = tab;
        if (mCurrentTab == TAB_INSTAGRAM) {
            instagram_tab.setSelected(true);
            twitter_tab.setSelected(false);
            instagram_underline.setVisibility(View.VISIBLE);
            twitter_underline.setVisibility(View.INVISIBLE);
            mListView.setNumColumns(2);
            mListView.setAdapter(mInstagramsAdapter);
            // Three cases: empty and loaded shows the no-Instagram message, any items hide the
            // loading view, empty but not yet loaded leaves the loading state to the data
            // callback.
            if (mInstagramsAdapter.getCount() == 0 && mSocialMediaCallback.isLoaded()) {
                showErrorMessage(R.string.LOADING_NO_INSTAGRAM_P, R.string.LOADING_NO_INSTAGRAM_S);
            } else if (mInstagramsAdapter.getCount() > 0) {
                setLoadingVisible(false);
            }
        } else {
            instagram_tab.setSelected(false);
            twitter_tab.setSelected(true);
            instagram_underline.setVisibility(View.INVISIBLE);
            twitter_underline.setVisibility(View.VISIBLE);
            mListView.setNumColumns(1);
            mListView.setAdapter(mTwittersAdapter);
            if (mTwittersAdapter.getCount() == 0 && mSocialMediaCallback.isLoaded()) {
                showErrorMessage(R.string.LOADING_NO_TWITTER_P, R.string.LOADING_NO_TWITTER_S);
            } else if (mTwittersAdapter.getCount() > 0) {
                setLoadingVisible(false);
            }
        }
    }

    /**
     * Each tab view gets its own listener holding its tab index; a click on the tab already shown
     * is ignored, so the adapter is not reset.
     */
    private class TabOnClickListener implements View.OnClickListener {
        private int tab;
        public TabOnClickListener(int tab) {
            this.tab = tab;
        }

        @Override
        public void onClick(View v) {
            if (tab != mCurrentTab) {
                GameDayDetailsFragment.this.switchSocialMediaTab(tab);
            }
        }
    }

    /**
     * Clearing first removes items already in the menu so only this screen's share menu is
     * inflated, before super adds its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.game_day_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the share item is handled here; any other item goes to the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.app_actionbar_menu_share:
                shareInSystem();
                handled = true;
                break;
            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Builds a share message from the game title and formatted date and hands its subject, body
     * and chooser title to the shared share helper.
     */
    private void shareInSystem() {

        Context context = getActivity();
        ShareMessage.GameShareBuilder builder = new ShareMessage.GameShareBuilder(context);
        builder.setDescription(mGameDay.getTitle());
        builder.setDate(mGameDay.getGameDateTimeUI());

        ShareMessage message = builder.build();
        CommonUtil.share ( context, message.subject, message.body, message.chooser );
    }

    /**
     * Fills the schedule article card once the article details arrive. Start and error do nothing,
     * so a failed load leaves the card as the layout had it.
     */
    private final CSDataProviderCallback<Object> mArticleDetailsCallback = new CSDataProviderCallback<Object>() {

        @Override
        public void onPreExecute(DataProviderStatus status) {
        }

        @Override
        public void onPostExecute(Object result, DataProviderStatus status) {
            // Result is cast to Article; the provider is only started with an article id in
            // initScheduleArticle.
            final Article article = (Article) result;

            // Skipped when the fragment has detached, since onDetach clears schedule_article.
            if (schedule_article != null) {
                schedule_article.setVisibility(View.VISIBLE);

                // Schedule article image
                String thumbnailImageUrl = ConfigurationManager.getDefault().getUrl("nl.college.image.path",
                        ConfigurationManager.NLConfigurations.NLParams.put("path", article.getThumbnailImage()));
                fetchImage(thumbnailImageUrl, schedule_article_image);
                schedule_article.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mFragmentCallback) {
                            mFragmentCallback.onShowArticleRequest(article.getId(), article.getTitle());
                        }
                    }
                });

                // Schedule article text
                schedule_article_text.setText(article.getTitle());
            }
        }

        @Override
        public void onError(DataProviderStatus status) {
        }

    };

    /**
     * Plays the game video only when a host is attached and checkPermission(4, false) passes. The
     * URL comes from MediaManager choosing between the video path and the external m3u8; the clip
     * is never live, and the host is told whether the tap came from the play button.
     */
    private View.OnClickListener mVideoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mFragmentCallback) {
                if (checkPermission(4, false)) {
                    Video video = new Video();
                    String url = MediaManager.getDefault().getPreferredDataSource(mGameDay.getVideoPath(), mGameDay.getExternalM3u8());
                    video.setUrl(url);
                    video.setDescription(mGameDay.getVideoShortDescription());
                    video.setLive(false);
                    mFragmentCallback.onClipSelected(video, v == mPlayButton);
                }
            }
        }
    };

    /**
     * Drives the list's loading, empty and error states for the social posts. The loaded flag is
     * reset when each request is made in initSocialMedia and set on success; switchSocialMediaTab
     * reads it to choose between a "no posts" message and still waiting.
     */
    private final CSDataProviderCallback<SocialMedia> mSocialMediaCallback = new CSDataProviderCallback<SocialMedia>() {

        @Override
        public void onPreExecute(DataProviderStatus status) {
            // A non-refresh request that has not loaded yet shows the loading view with its
            // message hidden; a refresh only shows the refresh indicator over the current content.
            final boolean initSearch = !status.isRefreshing();
            startRefreshing(initSearch);
            if (initSearch && !isLoaded()) {
                setContentVisible(true);
                setLoadingVisible(true);

                if (getEmpty() != null) {
                    getEmpty().setMessageShown(false);
                }
            }
        }

        @Override
        public void onPostExecute(SocialMedia result, DataProviderStatus status) {
            // Loaded is set before the tab is reapplied, so an empty list for the current tab now
            // shows the "no posts" message instead of staying in loading.
            setLoaded(true);
            stopRefreshing();
            setContentVisible(true);
            setLoadingVisible(false);
            if (mInstagramsAdapter != null) {
                mInstagramsAdapter.setData(result.getInstagrams());
            }
            if (mTwittersAdapter != null) {
                mTwittersAdapter.setData(result.getTwitters());
            }
            // Reapplies the current tab so the grid picks up the new data and the empty or loaded
            // state is recomputed.
            switchSocialMediaTab(mCurrentTab);
        }

        @Override
        public void onError(DataProviderStatus status) {
            stopRefreshing();
            if (!status.isRefreshing() && !isLoaded()) {
                setContentVisible(true);
                setLoadingVisible(true);
                if (getEmpty() != null) {
                    getEmpty().setMessageShown(true);
                }
            }
        }
    };

    /**
     * Shows the empty view with the given primary and secondary strings; without an empty view
     * only the content is made visible.
     */
    private void showErrorMessage(int messagePrimary, int messageSecondary) {
        setContentVisible(true);
        LoadingLayout emptyForListView = getEmpty();
        if (emptyForListView != null) {
            setLoadingVisible(true);
            emptyForListView.setPrimaryMessage(messagePrimary);
            emptyForListView.setSecondaryMessage(messageSecondary);
            emptyForListView.setMessageShown(true);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden list container takes no space.
     */
    private void setContentVisible(boolean visible) {
        View listContainer = getContent();
        if (listContainer != null) {
            listContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Visibility of the empty/loading view that the base fragment supplies; no-op when it has
     * none.
     */
    private void setLoadingVisible(boolean visible) {
        LoadingLayout emptyForListView = getEmpty();
        if (emptyForListView != null) {
            emptyForListView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Renders tweets one per row. isEmpty always reports false, so an AdapterView never switches
     * to an empty view on this adapter's account; empty states come from showErrorMessage instead.
     */
    private final class TwittersAdapter extends CommonAdapter<Twitter> {

        TwittersAdapter(Context context) {
            super(context);
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * Standard view-holder reuse: views are looked up once per inflated row and kept in its
         * tag, then every field is rebound for the current tweet.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TwittersAdapterHolder holder;
            Twitter twitter = getItem(position);
            if (convertView == null) {
                holder = new TwittersAdapterHolder();
                convertView = getInflater().inflate(R.layout.item_twitter, parent, false);
                holder.profile_image = (ImageView) convertView.findViewById(R.id.profile_image);
                holder.text = (LinkTextView) convertView.findViewById(R.id.text);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                holder.screen_name = (TextView) convertView.findViewById(R.id.screen_name);
                convertView.setTag(holder);
            } else {
                holder = (TwittersAdapterHolder) convertView.getTag();
            }

            fetchImage(twitter.getProfileImageUrl(), holder.profile_image);
            // The auto-link mask must be set before setText, because links are detected when the
            // text is set; web URLs and email addresses become clickable spans.
            holder.text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            holder.text.setText(twitter.getText());
            LinkTextViewMovementMethod movementMethod = LinkTextViewMovementMethod.getInstance();
            // The link listener is set again on every bind, so link taps in any tweet go to
            // mTwitterLinkOnClickListener.
            movementMethod.setOnLinkClickListener(mTwitterLinkOnClickListener);
            holder.text.setLinkTextViewMovementMethod(movementMethod);
            holder.date.setText(twitter.getDateUI());
            holder.user_name.setText(twitter.getUserName());
            holder.screen_name.setText(twitter.getUserScreenName());

            return convertView;
        }
    }

    /**
     * Opens tapped tweet links as external pages; only URLSpan links are handled, and any other
     * span type is ignored.
     */
    private LinkTextViewMovementMethod.OnLinkClickListener mTwitterLinkOnClickListener = new LinkTextViewMovementMethod.OnLinkClickListener() {

        @Override
        public void OnLinkClick(ClickableSpan clickableSpan) {
            if (null != mFragmentCallback && clickableSpan instanceof URLSpan) {
                URLSpan span = (URLSpan) clickableSpan;
                String title = getString(R.string.ACTION_BAR_TITLE_TWITTER);
                mFragmentCallback.onShowExternalLinkRequest(title, span.getURL());
            }
        }

    };

    /**
     * Cached row views for one tweet row, stored in the row's tag.
     */
    private final class TwittersAdapterHolder {

        ImageView profile_image;
        LinkTextView text;
        TextView date;
        TextView user_name;
        TextView screen_name;

    }

    /**
     * Renders Instagram posts as image cells in the two-column grid; isEmpty always reports false
     * for the same reason as the tweet adapter.
     */
    private final class InstagramsAdapter extends CommonAdapter<Instagram> {

        InstagramsAdapter(Context context) {
            super(context);
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * Reuses rows through the holder in the tag; only the image is bound for each post.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InstagramsAdapterHolder holder;
            Instagram instagram = getItem(position);
            if (convertView == null) {
                holder = new InstagramsAdapterHolder();
                convertView = getInflater().inflate(R.layout.item_instagram, parent, false);
                holder.image = (ImageView) convertView.findViewById(com.garlavo.android.v7.R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (InstagramsAdapterHolder) convertView.getTag();
            }

            fetchImage(instagram.getImageUrl(), holder.image);
            return convertView;
        }
    }

    /**
     * Cached image view for one Instagram cell.
     */
    private final class InstagramsAdapterHolder {
        ImageView image;
    }

    /**
     * Host contract obtained in onAttach through FragmentUtil.getCallback; the fragment sends
     * every navigation through it, and its calls are skipped while it is null.
     */
    public static interface FragmentCallback {
        void onClipSelected(Video video, boolean notsubscriber);

        void onShowArticleRequest(String articleId, String articleTitleText);
        
        void onShowExternalLinkRequest(String articleTitleText, String externaLink);

        void onShowStatsRequest(String articleTitleText, String externaLink);

        void onInstagramSelected(Instagram instagram);

        void onRelatedArticlesSelected(String sportId);

        void onRelatedVideosSelected(String sportId);
    }
}
