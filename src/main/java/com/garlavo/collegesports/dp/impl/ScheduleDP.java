/*
 * Loads game schedules through a ScheduleDAO on a background task and fills in derived fields on
 * each Schedule before handing the list to the callback. For every schedule, post-processing
 * parses the GMT and local date strings, builds the display text and the live, final or upcoming
 * group, decides whether weather is shown, and builds a two-entry team array. A single pass over
 * the whole list then marks month headers. That pass also stores in the position field the index
 * of the first month header at or after the current month, which callers read through getPosition.
 * getScheduleRange is separate: it turns the stored range and rollover settings into a span of
 * seasons.
 */
package com.garlavo.collegesports.dp.impl;

import android.text.TextUtils;

import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.bean.ScheduleRange;
import com.garlavo.collegesports.bean.ScheduleSearchCriteria;
import com.garlavo.collegesports.bean.Team;
import com.garlavo.collegesports.dao.ScheduleDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.DateManager;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ScheduleDP extends CSDataProvider {


    /**
     * With both defaults at 1, getScheduleRange yields three seasons: the one before, the current
     * one and the one after.
     */
    private static final int DEFAULT_SCHEDULE_RANGE_REWIND = 1;

    private static final int DEFAULT_SCHEDULE_RANGE_FORWARD = 1;

    private ScheduleDAO scheduleDAO;

    /**
     * Used for every GMT parse and for reading the current time, so comparisons against game start
     * and end all happen in GMT.
     */
    private TimeZone mGmtTimeZone = TimeZone.getTimeZone("GMT");

    public void setDAO(ScheduleDAO dao) {
        this.scheduleDAO = dao;
    }

    public void loadSchedules(ScheduleSearchCriteria searchCriteria,
                              DataProviderCallback<List<Schedule>> callbacks) {
        new LoadSchedulesTask(searchCriteria, callbacks).execute();
    }

    private final class LoadSchedulesTask extends DataProvider.BaseTask<List<Schedule>> {

        private ScheduleSearchCriteria mSearchCriteria;


        public LoadSchedulesTask(ScheduleSearchCriteria searchCriteria,
                                 DataProviderCallback<List<Schedule>> callbacks) {
            super(callbacks);
            mSearchCriteria = searchCriteria;
        }


        @Override
        protected List<Schedule> doInBackground()  {
            // An empty list is turned into null, so an empty result and a missing one reach
            // onPostExecute the same way.
            List<Schedule> schedules = scheduleDAO.loadSchedules(mSearchCriteria);
            if (schedules != null && schedules.isEmpty()) {
                schedules = null;
            }
            // When a details id is requested, the result is kept only if its first schedule
            // carries that id; a null list fails this check too.
            if (mSearchCriteria.getDetailsId() != 0 && !verifyScheduleDetail(schedules)) {
                schedules = null;
            }
            return schedules;
        }


        private boolean verifyScheduleDetail(List<Schedule> schedules) {
            if (schedules != null && !schedules.isEmpty()) {
                Schedule schedule = schedules.get(0);
                return mSearchCriteria.getDetailsId() == schedule.getId();
            }
            return false;
        }


        @Override
        protected void onPostExecute(List<Schedule> schedules, boolean cache) {
            // Order matters: processTimeValues sets the GMT start that checkShowWeather reads and
            // the season month that processItemHeader reads, so it must run first for each
            // schedule.
            for (Schedule schedule : schedules) {
                processTimeValues(schedule);
                checkShowWeather(schedule);
                processHomeAwayTeams(schedule);
            }

            // Runs after the loop because each header depends on the schedule's seasonMonth and on
            // the item before it in list order.
            processItemHeader(schedules);

            super.onPostExecute(schedules, cache);
        }

    }

    protected void processTimeValues(Schedule schedule) {
        String gameDateTimeGMTString = schedule.getGameDateTimeGMTString();
        // The start is read as GMT from a zone-less ISO-style string matching
        // yyyy-MM-dd'T'HH:mm:ss.
        Date startDate = DateManager.NLDates.parse(gameDateTimeGMTString, "yyyy-MM-dd'T'HH:mm:ss", mGmtTimeZone);
        schedule.setGameDateTimeGMT(startDate);

        String gameEndDateTimeGMTString = schedule.getGameEndDateTimeGMTString();
        Date endDate = null;
        // An empty or null end string leaves endDate null, and the status is then decided by the
        // win/loss check instead of the end time.
        if (!TextUtils.isEmpty(gameEndDateTimeGMTString)) {
            endDate = DateManager.NLDates.parse(gameEndDateTimeGMTString, "yyyy-MM-dd'T'HH:mm:ss", mGmtTimeZone);
        }
        schedule.setGameEndDateTimeGMT(endDate);

        Date startDateLocal = parseGameDateLocal(schedule.getGameDateLocal());
        // The display text is the local date as "EEE, MMM d", a comma, then the raw local time
        // string; the school time zone is added only for a real clock time.
        String displayDateTime = DateManager.NLDates.format(startDateLocal, "EEE, MMM d") + ", " +
                schedule.getGameTimeLocal();

        Date startDateTimeLocal;
        // For "All Day" or "TBA" no clock time can be parsed, so the local date alone stands as
        // the start and no time zone suffix is added.
        if (isAllDaySchedule(schedule) || "TBA".equalsIgnoreCase(schedule.getGameTimeLocal())) {
            startDateTimeLocal = startDateLocal;
        } else {
            displayDateTime += " " + schedule.getSchoolTimezone();
            startDateTimeLocal = parseGameDateTimeLocal(schedule.getGameDateLocal(),
                    schedule.getGameTimeLocal());
        }
        schedule.setGameDateTimeLocal(startDateTimeLocal);
        schedule.setGameDateTimeUI(displayDateTime);

        // The month label comes from the GMT start, not the local date, and processItemHeader
        // groups by this label.
        String seasonMonth = DateManager.NLDates.format(startDate, "MMMM yyyy");
        schedule.setSeasonMonth(seasonMonth);
        Date current = Calendar.getInstance(mGmtTimeZone).getTime();
        // A missing start, or one still in the future, counts as upcoming; otherwise the end time,
        // when present, decides between final and live.
        if (startDate == null || current.before(startDate)) {
            schedule.setGameTimeGroup(Schedule.GameTimeGroup.UPCOMMING);
        } else {
            if (endDate != null) {
                if (current.after(endDate)) {
                    schedule.setGameTimeGroup(Schedule.GameTimeGroup.FINAL);
                } else if (current.after(startDate) && current.before(endDate)) {
                    schedule.setGameTimeGroup(Schedule.GameTimeGroup.LIVE);
                }
            } else if (isWinLossNone(schedule)) {
                schedule.setGameTimeGroup(Schedule.GameTimeGroup.LIVE);
            } else {
                schedule.setGameTimeGroup(Schedule.GameTimeGroup.FINAL);
            }
        }
    }

    private Date parseGameDateLocal(String dateString) {
        if (dateString == null) {
            return null;
        }
        String dateFormatString = getDateFormatString(dateString);
        return DateManager.NLDates.parse(dateString, dateFormatString);
    }


    private Date parseGameDateTimeLocal(String dateString, String timeString) {
        if (dateString == null || timeString == null) {
            return null;
        }
        // The local time is expected on a 12-hour clock with AM/PM, so the combined pattern
        // becomes, for example, "yyyy-MM-dd h:mm a".
        String dateTimeFormatString = getDateFormatString(dateString) + " h:mm a";
        return DateManager.NLDates.parse(dateString + " " + timeString, dateTimeFormatString);
    }

    private String getDateFormatString(String dateString) {
        // A value whose first dash is at index 2 (a two-character leading field) is read month
        // first; a leading four-digit year, or no dash at all (indexOf gives -1), falls to
        // yyyy-MM-dd.
        return dateString.indexOf("-") == 2 ? "MM-dd-yyyy" : "yyyy-MM-dd";
    }

    private boolean isWinLossNone(Schedule schedule) {
        String tmpScore = schedule.get_win_loss();
        // A "-" or empty win_loss means no result yet.
        if ("-".equalsIgnoreCase(tmpScore) || TextUtils.isEmpty(tmpScore)) {
            return true;
        } else if ("S".equalsIgnoreCase(tmpScore) || "SCORE".equalsIgnoreCase(tmpScore)) {
            String homeScore = schedule.get_home_score();
            String opponentScore = schedule.get_opponent_score();
            if (TextUtils.isEmpty(homeScore) || TextUtils.isEmpty(opponentScore)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllDaySchedule(Schedule schedule){
        return  "All Day".equalsIgnoreCase(schedule.getGameTimeLocal());
    }

    protected void checkShowWeather(Schedule schedule) {
        Date current = Calendar.getInstance(mGmtTimeZone).getTime();
        Date startDate = schedule.getGameDateTimeGMT();
        if (startDate == null) {
            schedule.setShowWeather(false);
            return;
        }
        long timeOffset = startDate.getTime() - current.getTime();
        // The window is 1000 * 3600 * 48 = 172,800,000 ms, so weather shows only for games that
        // start strictly after now and no more than 48 hours ahead.
        schedule.setShowWeather(timeOffset > 0 && timeOffset <= 1000 * 3600 * 48);
    }

    /**
     * Marks a header on each schedule whose seasonMonth differs from the one before it, so a month
     * forms one group only when its schedules are already next to each other in the list.
     */
    protected void processItemHeader(List<Schedule> schedules) {
        String previousHeaderText = "";
        for (int i = 0; i < schedules.size(); i++) {
            Schedule schedule = schedules.get(i);
            String seasonMonth = schedule.getSeasonMonth();
            SimpleDateFormat sdf =   new SimpleDateFormat("yyyyMM");
            String gameDateTimeGMTString = schedule.getGameDateTimeGMTString();
            Date startDate = DateManager.NLDates.parse(gameDateTimeGMTString, "yyyy-MM-dd'T'HH:mm:ss", mGmtTimeZone);
            // Both month strings are fixed-width yyyyMM, so compareMonth's string comparison
            // follows calendar order; a missing start gives "", which never qualifies.
            String startseasonMonth = startDate == null ? "" : sdf.format(startDate);
            Date d =  new Date(System.currentTimeMillis());
            String curseasonMonth = sdf.format(d);


            // The first schedule gets a header unless its seasonMonth is itself empty, since
            // previousHeaderText starts as "".
            boolean header = !seasonMonth.equals(previousHeaderText);
            schedule.setItemHeaderVisible(header);
            if (header) {
                schedule.setSeasonMonth(seasonMonth);
                previousHeaderText = seasonMonth;



                // Only the first qualifying header sets position; once notmoveNext is true, later
                // headers leave position unchanged, in this call and in any later call on the same
                // instance.
                if(!notmoveNext && compareMonth(startseasonMonth, curseasonMonth,i) ) notmoveNext = true;


            }
        }


    }

    /**
     * Returns the index recorded by processItemHeader, or 0 when none has been recorded.
     */
    public int getPosition(){
        return position;
    }
    private boolean notmoveNext = false;
    private int position;

    // Remembers the index of the first month that is not earlier than the current month.
    private boolean compareMonth(String seasonMonth, String nowmonth, int position){
        boolean movenext = false;

        // Equal months also qualify, so the current month's header is chosen when it exists.
        if(seasonMonth.compareTo(nowmonth) > 0 || seasonMonth.compareTo(nowmonth) == 0){
                this.position = position;
            movenext = true;
        }

        return movenext;


    }

    protected void processHomeAwayTeams(Schedule schedule) {
        // Team type and location are set first because processTwoTeams reads both from the
        // schedule.
        processTeamType(schedule);
        processTeamLocation(schedule);
        processTwoTeams(schedule);
    }

    private void processTeamType(Schedule schedule) {
        String team_type = schedule.get_team_type();
        if (TextUtils.isEmpty(team_type)) {
            // Do not have field.
            schedule.setTeamType(Schedule.TeamType.USE_OPPONENT);
        } else if (team_type.equalsIgnoreCase("OPPONENT")) {
            schedule.setTeamType(Schedule.TeamType.USE_OPPONENT);
        } else {
            // Use actual home and away team
            schedule.setTeamType(Schedule.TeamType.USE_TEAMS);
        }
    }

    private void processTeamLocation(Schedule schedule) {
        String home_away = schedule.get_home_away();
        // Matching ignores case; null or any unrecognised value, not only "N", is treated as
        // neutral.
        if ("H".equalsIgnoreCase(home_away) || "HOME".equalsIgnoreCase(home_away)) {
            schedule.setHomeAway(Schedule.TeamHomeAway.LOCATION_HOME);
        } else if ("A".equalsIgnoreCase(home_away) || "AWAY".equalsIgnoreCase(home_away)) {
            schedule.setHomeAway(Schedule.TeamHomeAway.LOCATION_AWAY);
        } else {
            // "N"
            schedule.setHomeAway(Schedule.TeamHomeAway.LOCATION_NEUTRAL);
        }
    }

    private void processTwoTeams(Schedule schedule) {
        // Index 0 takes the away side and index 1 the home side, with neutral games laid out like
        // home games; the array is attached to the schedule before it is filled.
        Team[] teams = new Team[]{new Team(), new Team()};
        schedule.setTeams(teams);
        Schedule.TeamType teamType = schedule.getTeamType();
        if (teamType == Schedule.TeamType.USE_TEAMS) {
            teams[0].setName(schedule.get_away_name());
            teams[0].setScore(schedule.get_opponent_score());
            teams[0].setId(schedule.get_away_id());
            teams[1].setName(schedule.get_home_name());
            teams[1].setScore(schedule.get_home_score());
            teams[1].setId(schedule.get_home_id());
        } else {
            // USE_OPPONENT
            String teamName = ConfigurationManager.getDefault().getParam("nl.app.settings", "teamName");
            String teamSchoolId = ConfigurationManager.getDefault().getParam("nl.app.settings", "teamSchoolId");
            Schedule.TeamHomeAway homeAway = schedule.getHomeAway();
            // Home and neutral games put the own team at index 1; away games put it at index 0 and
            // the opponent at index 1.
            if (homeAway == Schedule.TeamHomeAway.LOCATION_HOME || homeAway == Schedule.TeamHomeAway.LOCATION_NEUTRAL) {
                // Actual V at Home H.
                teams[0].setName(schedule.get_opponent_name());
                teams[0].setScore(schedule.get_opponent_score());
                teams[1].setName(teamName);
                teams[1].setId(teamSchoolId);
                teams[1].setScore(schedule.get_home_score());
            } else {
                teams[0].setName(teamName);
                teams[0].setId(teamSchoolId);
                teams[0].setScore(schedule.get_home_score());
                teams[1].setName(schedule.get_opponent_name());
                teams[1].setScore(schedule.get_opponent_score());
            }
        }
        // A missing score on either side is shown as "-".
        if (TextUtils.isEmpty(teams[0].getScore())) {
            teams[0].setScore("-");
        }
        if (TextUtils.isEmpty(teams[1].getScore())) {
            teams[1].setScore("-");
        }
    }


    /**
     * Example: config "2,1", rollover 8, curMonth 5 gives rewind 2 and forward 1; 5 < 7, so
     * current is curYear - 1, count is 4 and start is current - 2.
     */
    public ScheduleRange getScheduleRange(int curYear, int curMonth) {

        String scheduleRangeConfig = scheduleDAO.getScheduleRange();
        int rewind = DEFAULT_SCHEDULE_RANGE_REWIND;
        int forward = DEFAULT_SCHEDULE_RANGE_FORWARD;
        if (scheduleRangeConfig != null) {
            String[] rangeArray = scheduleRangeConfig.split(",");
            // A config with fewer than two comma-separated parts keeps both defaults; otherwise
            // only the first two parts are read, with 0 passed as the fallback for each.
            if (rangeArray != null && rangeArray.length >= 2) {
                rewind = ParseUtil.parseInt(rangeArray[0], 0);
                forward = ParseUtil.parseInt(rangeArray[1], 0);
            }
        }

        // 8 is passed as the fallback rollover month.
        int seasonMonthRollover = ParseUtil.parseInt(scheduleDAO.getSeasonMonthRollover(), 8);

        int current = curYear;
        // A month below the rollover minus one belongs to the season that began in the previous
        // year.
        if (curMonth < seasonMonthRollover - 1) {
            current--;
        }

        ScheduleRange scheduleRange = new ScheduleRange();
        scheduleRange.setCount(rewind + forward + 1);
        scheduleRange.setCurrent(current);
        scheduleRange.setStart(current - rewind);
        return scheduleRange;
    }

}
