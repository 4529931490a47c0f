/*
 * Loads game schedules by building a feed URL from the search criteria, downloading it with
 * HttpDataService and turning the XML reply into Schedule objects through CommonParser and the
 * Schedules holder. A failed download or parse is printed and yields null rather than an
 * exception. The class also hands out two raw configuration strings, the schedule season range and
 * the season month rollover, read directly from ConfigurationManager.
 */
package com.garlavo.collegesports.dao.impl;

import android.text.TextUtils;

import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.bean.ScheduleSearchCriteria;
import com.garlavo.collegesports.dao.ScheduleDAO;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.ConfigurationManager.NLConfigurations.NLParams;

import java.util.Arrays;
import java.util.List;

public class ScheduleDAOImpl implements ScheduleDAO {

    @Override
    public List<Schedule> loadSchedules(ScheduleSearchCriteria criteria) {
        List<Schedule> singleSchedule = null;
        String url = createScheduleFeedUrl(criteria);
        String result = null;
        try {
            // Any exception from the download is printed and swallowed; result stays null, so the
            // parse step is skipped and loadSchedules returns null.
            result = HttpDataService.getRemoteData(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null) {
            singleSchedule = parseFromString(result);
        }

        return singleSchedule;
    }

    /**
     * Override this method for different url
     */
    protected String createScheduleFeedUrl(ScheduleSearchCriteria criteria) {
        // Criteria must be non-null, since both getters are called on it unchecked.
        String season = criteria.getSeason();
        long detailsId = criteria.getDetailsId();
        String url;
        // A non-empty season selects the season feed URL; a null or empty season falls back to the
        // detailsUrl parameter filled with the schedule id.
        if (!TextUtils.isEmpty(season)) {
            url = ConfigurationManager.getDefault().getUrl("nl.college.feed.schedule", NLParams.put("season", season));
        } else {
            url = ConfigurationManager.getDefault().getParam("nl.college.feed.schedule", "detailsUrl", NLParams.put("schid", detailsId));
        }
        return url;
    }

    /**
     * Parses the schedule xml into a list of schedules.
     *
     * @return the schedules, or null if none could be parsed
     */
    protected List<Schedule> parseFromString(String result) {

        Schedules schedule = null;

        try {
            schedule = CommonParser.parseFromString(result, new Schedules());
            if (schedule != null && schedule.getSchedules() != null) {
                // Arrays.asList gives a fixed-size list backed by the parsed array, so callers
                // cannot add or remove entries.
                return Arrays.asList(schedule.getSchedules());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Xml Body
     */
    public static class Schedules implements CommonParser.IXMLObject {
        /**
         * CommonParser fills this array from the schedule_score key; if nothing is filled it stays
         * null and parseFromString returns null.
         */
        @AutoFill(key = "schedule_score")
        private Schedule[] schedules;

        public Schedule[] getSchedules() {
            return schedules;
        }
    }

    @Override
    public String getScheduleRange() {
        // Returned as the raw configured string; any parsing is left to the caller.
        String range = ConfigurationManager.getDefault().getParam("nl.college.feed.schedule", "seasonRange");
        return range;
    }

    @Override
    public String getSeasonMonthRollover() {
        String rollover = ConfigurationManager.getDefault().getParam("nl.app.settings", "seasonMonthRollover");
        return rollover;
    }
}
