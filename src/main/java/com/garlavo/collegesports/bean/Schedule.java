/*
 * Holds one scheduled game: teams, score, location, times, broadcast and article references, and
 * links. Most of these are strings paired with AutoFill keys, beside typed fields (Dates, enums,
 * the Team array, display flags) that carry no key and change only through their setters. Raw and
 * typed forms, such as gameDateTimeGMTString and gameDateTimeGMT, team_type and teamType, or
 * home_away and homeAway, are stored apart, and nothing here converts one into the other. A few
 * derived methods turn gameScheduleId into a number and join the teams and gameDateTimeUI into a
 * title and a description. Others read ConfigurationManager parameters to build a stats web-view
 * URL and to decide whether to use it.
 */
package com.garlavo.collegesports.bean;

import android.text.TextUtils;

import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.io.Serializable;
import java.util.Date;

public class Schedule implements Serializable {

    /**
     * Fixed identifier for Java serialization; keep it unchanged so that stored Schedule objects
     * stay readable after compatible field changes.
     */
    private static final long serialVersionUID = -7684387403653525220L;

    /**
     * Each AutoFill key gives the source name paired with the field below it. Accessor names
     * follow the field spelling, so underscore fields have accessors such as get_home_id and
     * set_home_id.
     */
    @AutoFill(key = "game_schedule_id")
    private String gameScheduleId;
    @AutoFill(key = "tournament_name")
    private String tournamentName;
    @AutoFill(key = "home_name")
    private String home_name;
    @AutoFill(key = "away_name")
    private String away_name;
    @AutoFill(key = "away_id")
    private String away_id;
    @AutoFill(key = "home_id")
    private String home_id;
    @AutoFill(key = "score_info")
    private String scoreInfo;
    @AutoFill(key = "location")
    private String location;

    /**
     * Scores are kept as text; nothing here compares them or derives win_loss from them.
     */
    @AutoFill(key = "home_score")
    private String home_score;
    @AutoFill(key = "opponent_score")
    private String opponent_score;
    /**
     * seasonMonth and itemHeaderVisible carry no key and stay null and false until their setters
     * run.
     */
    private String seasonMonth;
    private boolean itemHeaderVisible;

    /**
     * The GMT start exists both as this string and as the Date below. Each setter touches only its
     * own field, so whoever parses the string must also call setGameDateTimeGMT.
     */
    @AutoFill(key = "game_date_time_gmt")
    private String gameDateTimeGMTString;
    private Date gameDateTimeGMT;
    /**
     * Local date and time arrive as two separate strings, while gameDateTimeLocal holds a single
     * Date that only setGameDateTimeLocal sets.
     */
    @AutoFill(key = "game_date_localtime")
    private String gameDateLocal;
    @AutoFill(key = "game_time_localtime")
    private String gameTimeLocal;
    private Date gameDateTimeLocal;

    @AutoFill(key = "opponent_name")
    private String opponent_name;
    /**
     * As with the start time, the end-time string and gameEndDateTimeGMT are independent fields.
     */
    @AutoFill(key = "game_end_date_time_gmt")
    private String gameEndDateTimeGMTString;
    private Date gameEndDateTimeGMT;
    /**
     * Read by statsAvailable, which treats null, empty and 0 as meaning no stats.
     */
    @AutoFill(key = "game_stat_id")
    private String gameStatId;
    @AutoFill(key = "stat_file_received")
    private boolean statFileReceived;
    /**
     * Display text with no key; getDescription appends it, and a null value appears there as the
     * text null.
     */
    private String gameDateTimeUI;
    @AutoFill(key = "video_clip_id")
    private String videoClipId;
    @AutoFill(key = "tv_info")
    private String tvInfo;
    @AutoFill(key = "radio_info")
    private String radioInfo;
    @AutoFill(key = "stats_external_link")
    private String statsExternalLink;
    @AutoFill(key = "stats_article_id")
    private String statsArticleId;
    @AutoFill(key = "notes_article_id")
    private String notesArticleId;
    @AutoFill(key = "quotes_article_id")
    private String quotesArticleId;
    @AutoFill(key = "notes_external_link")
    private String notesExternalLink;
    @AutoFill(key = "quotes_external_link")
    private String quotesExternalLink;
    @AutoFill(key = "article_id")
    private String articleId;
    @AutoFill(key = "article_external_link")
    private String articleExternalLink;
    @AutoFill(key = "photo_gallery_id")
    private String photoGalleryId;
    @AutoFill(key = "school_timezone")
    private String schoolTimezone;

    /**
     * Unkeyed; stays null until setGameTimeGroup assigns FINAL, LIVE or UPCOMMING.
     */
    private GameTimeGroup gameTimeGroup;
    @AutoFill(key = "sport_id")
    private String sportId;
    /**
     * The raw team_type string and the teamType enum below are separate, so setting one leaves the
     * other unchanged; the same holds for home_away and homeAway.
     */
    @AutoFill(key = "team_type")
    private String team_type;
    private TeamType teamType;
    @AutoFill(key = "home_away")
    private String home_away;
    private TeamHomeAway homeAway;
    /**
     * Unkeyed; getTitle reads entries 0 and 1, so a non-null array needs at least two non-null
     * Team entries.
     */
    private Team[] teams;

    @AutoFill(key = "win_loss")
    private String win_loss;
    /**
     * Unkeyed display flag, false until setShowWeather(true) is called.
     */
    private boolean showWeather;
    @AutoFill(key = "tickets_link")
    private String ticketsLink;
    @AutoFill(key = "promotions_link")
    private String promotionsLink;

    public String getGameScheduleId() {
        return gameScheduleId;
    }

    public void setGameScheduleId(String gameScheduleId) {
        this.gameScheduleId = gameScheduleId;
    }

    public String get_home_id() {
        return home_id;
    }

    public void set_home_id(String home_id) {
        this.home_id = home_id;
    }

    public String get_away_id() {
        return away_id;
    }

    public void set_away_id(String away_id) {
        this.away_id = away_id;
    }

    public Date getGameEndDateTimeGMT() {
        return gameEndDateTimeGMT;
    }

    public void setGameEndDateTimeGMT(Date gameEndDateTimeGMT) {
        this.gameEndDateTimeGMT = gameEndDateTimeGMT;
    }

    public String getGameEndDateTimeGMTString() {
        return gameEndDateTimeGMTString;
    }

    public void setGameEndDateTimeGMTString(String gameEndDateTimeGMTString) {
        this.gameEndDateTimeGMTString = gameEndDateTimeGMTString;
    }

    public String getGameDateTimeGMTString() {
        return gameDateTimeGMTString;
    }

    public void setGameDateTimeGMTString(String gameDateTimeGMT) {
        this.gameDateTimeGMTString = gameDateTimeGMT;
    }

    public Date getGameDateTimeGMT() {
        return gameDateTimeGMT;
    }

    public void setGameDateTimeGMT(Date gameDateTimeGMT) {
        this.gameDateTimeGMT = gameDateTimeGMT;
    }

    public Date getGameDateTimeLocal() {
        return gameDateTimeLocal;
    }

    public void setGameDateTimeLocal(Date gameDateTimeLocal) {
        this.gameDateTimeLocal = gameDateTimeLocal;
    }

    public String getGameDateTimeUI() {
        return gameDateTimeUI;
    }

    public void setGameDateTimeUI(String gameDateTimeUI) {
        this.gameDateTimeUI = gameDateTimeUI;
    }

    public String getVideoClipId() {
        return videoClipId;
    }

    public void setVideoClipId(String videoClipId) {
        this.videoClipId = videoClipId;
    }

    public String getTvInfo() {
        return tvInfo;
    }

    public void setTvInfo(String tvInfo) {
        this.tvInfo = tvInfo;
    }

    public String getRadioInfo() {
        return radioInfo;
    }

    public void setRadioInfo(String radioInfo) {
        this.radioInfo = radioInfo;
    }

    public String getStatsExternalLink() {
        return statsExternalLink;
    }

    public void setStatsExternalLink(String statsExternalLink) {
        this.statsExternalLink = statsExternalLink;
    }

    public String getStatsArticleId() {
        return statsArticleId;
    }

    public void setStatsArticleId(String statsArticleId) {
        this.statsArticleId = statsArticleId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getNotesExternalLink() {
        return notesExternalLink;
    }

    public void setNotesExternalLink(String notesExternalLink) {
        this.notesExternalLink = notesExternalLink;
    }

    public String getNotesArticleId() {
        return notesArticleId;
    }

    public void setNotesArticleId(String notesArticleId) {
        this.notesArticleId = notesArticleId;
    }

    public String getQuotesArticleId() {
        return quotesArticleId;
    }

    public void setQuotesArticleId(String quotesArticleId) {
        this.quotesArticleId = quotesArticleId;
    }

    public String getQuotesExternalLink() {
        return quotesExternalLink;
    }

    public void setQuotesExternalLink(String quotesExternalLink) {
        this.quotesExternalLink = quotesExternalLink;
    }

    public void setArticleExternalLink(String articleExternalLink) {
        this.articleExternalLink = articleExternalLink;
    }

    public String getArticleExternalLink() {
        return articleExternalLink;
    }

    public String getPhotoGalleryId() {
        return photoGalleryId;
    }

    public void setPhotoGalleryId(String photoGalleryId) {
        this.photoGalleryId = photoGalleryId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getScoreInfo() {
        return scoreInfo;
    }

    public void setScoreInfo(String scoreInfo) {
        this.scoreInfo = scoreInfo;
    }

    public String get_home_score() {
        return home_score;
    }

    public void set_home_score(String home_score) {
        this.home_score = home_score;
    }

    public String get_opponent_score() {
        return opponent_score;
    }

    public void set_opponent_score(String opponent_score) {
        this.opponent_score = opponent_score;
    }

    public String get_away_name() {
        return away_name;
    }

    public void set_away_name(String away_name) {
        this.away_name = away_name;
    }

    public String getSeasonMonth() {
        return seasonMonth;
    }

    public void setSeasonMonth(String seasonMonth) {
        this.seasonMonth = seasonMonth;
    }

    public boolean isItemHeaderVisible() {
        return itemHeaderVisible;
    }

    public void setItemHeaderVisible(boolean itemHeaderVisible) {
        this.itemHeaderVisible = itemHeaderVisible;
    }

    public String get_home_name() {
        return home_name;
    }

    public void set_home_name(String home_name) {
        this.home_name = home_name;
    }

    public void set_opponent_name(String opponent_name) {
        this.opponent_name = opponent_name;
    }

    public String get_opponent_name() {
        return opponent_name;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    /**
     * Parses gameScheduleId as a long. Any failure, including a null or non-numeric id, prints the
     * stack trace and returns 0. So "1234" gives 1234, while "abc" gives 0 and cannot be told
     * apart from a real id of 0.
     */
    public long getId() {
        long r = 0;
        try {
            r = Long.parseLong(getGameScheduleId());
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Returns "" when teams is null; otherwise joins the first two team names, so teams named A
     * and B give "A vs B".
     */
    public String getTitle() {
        String r = "";
        if(teams != null) {
            r = teams[0].getName() + " vs " + teams[1].getName();
        }
        return r;
    }

    /**
     * Appends ':' and gameDateTimeUI to getTitle, so teams A and B with UI text 7 PM give "A vs
     * B:7 PM". With null teams the result starts with the colon.
     */
    public String getDescription() {
        String r = getTitle();
        r += ":";
        r += getGameDateTimeUI();
        return r;
    }

    public GameTimeGroup getGameTimeGroup() {
        return gameTimeGroup;
    }

    public void setGameTimeGroup(GameTimeGroup gameTimeGroup) {
        this.gameTimeGroup = gameTimeGroup;
    }

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public boolean isShowWeather() {
        return showWeather;
    }

    public void setShowWeather(boolean showWeather) {
        this.showWeather = showWeather;
    }

    public String getTicketsLink() {
        return ticketsLink;
    }

    public void setTicketsLink(String ticketsLink) {
        this.ticketsLink = ticketsLink;
    }

    public String getPromotionsLink() {
        return promotionsLink;
    }

    public void setPromotionsLink(String promotionsLink) {
        this.promotionsLink = promotionsLink;
    }

    public String getGameDateLocal() {
        return gameDateLocal;
    }

    public void setGameDateLocal(String gameDateLocal) {
        this.gameDateLocal = gameDateLocal;
    }

    public String getGameTimeLocal() {
        return gameTimeLocal;
    }

    public void setGameTimeLocal(String gameTimeLocal) {
        this.gameTimeLocal = gameTimeLocal;
    }

    public String getSchoolTimezone() {
        return schoolTimezone;
    }

    public void setSchoolTimezone(String schoolTimezone) {
        this.schoolTimezone = schoolTimezone;
    }

    public String get_team_type() {
        return team_type;
    }

    public void set_team_type(String team_type) {
        this.team_type = team_type;
    }

    public TeamType getTeamType() {
        return teamType;
    }

    public void setTeamType(TeamType teamType) {
        this.teamType = teamType;
    }

    public void set_home_away(String home_away) {
        this.home_away = home_away;
    }

    public String get_home_away() {
        return home_away;
    }

    public TeamHomeAway getHomeAway() {
        return homeAway;
    }

    public void setHomeAway(TeamHomeAway homeAway) {
        this.homeAway = homeAway;
    }

    public Team[] getTeams() {
        return teams;
    }

    public void setTeams(Team[] teams) {
        this.teams = teams;
    }

    public String get_win_loss() {
        return win_loss;
    }

    public void set_win_loss(String win_loss) {
        this.win_loss = win_loss;
    }

    public String getGameStatId() {
        return gameStatId;
    }

    public void setGameStatId(String gameStatId) {
        this.gameStatId = gameStatId;
    }

    public boolean isStatFileReceived() {
        return statFileReceived;
    }

    public void setStatFileReceived(boolean statFileReceived) {
        this.statFileReceived = statFileReceived;
    }

    /**
     * Uses its arguments, not this object's sportId or gameStatId, and reads locServer and oemId
     * from the nl.app.settings group on every call. With locServer S, oemId 5, sportId 2 and
     * statsId 90, the result is S followed by
     * /liveStats/newLiveStats.dbml?DB_OEM_ID=5&SPID=2&GAME_STAT_ID=90. Values are joined as given,
     * with no URL encoding.
     */
    public String statsWebviewUrl(String sportId, String statsId) {
        String locserver = ConfigurationManager.getDefault().getParam("nl.app.settings",
                "locServer");
        String OEMId = ConfigurationManager.getDefault().getParam("nl.app.settings",
                "oemId");

        String url = locserver + "/liveStats/newLiveStats.dbml?DB_OEM_ID=" + OEMId + "&SPID=" + sportId
                + "&GAME_STAT_ID=" + statsId;

        return url;
    }

    /**
     * True only when the useWebviewForStats parameter of nl.college.feed.stats equals true in any
     * letter case; null, empty or any other text gives false.
     */
    public boolean useWebviewForStats() {
        String webViewOptStr = ConfigurationManager.getDefault().getParam("nl.college.feed.stats",
                "useWebviewForStats");
        return "true".equalsIgnoreCase(webViewOptStr);
    }

    /**
     * TextUtils.isEmpty covers both null and "", and the id "0" also means none. So "15" gives
     * true, while null, "" and "0" give false. "00" passes, because only the exact text 0 is
     * rejected.
     */
    public boolean statsAvailable() {
        return !TextUtils.isEmpty(gameStatId) && !"0".equals(gameStatId);
    }

    /**
     * Enum constants serialize by name, so renaming any constant in these three enums breaks
     * reading Schedule objects serialized before the rename.
     */
    public enum TeamType {
        USE_OPPONENT,
        USE_TEAMS
    }

    public enum TeamHomeAway {
        LOCATION_HOME,
        LOCATION_AWAY,
        LOCATION_NEUTRAL
    }

    public enum GameTimeGroup {
        FINAL,
        LIVE,
        UPCOMMING
    }
}
