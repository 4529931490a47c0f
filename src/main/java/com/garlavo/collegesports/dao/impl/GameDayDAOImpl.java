/*
 * Loads game-day schedules for a date. The criteria's date fills the "gameDate" placeholder of the
 * "nl.college.feed.gameDay" URL. The fetched XML is parsed into the Schedules wrapper, whose
 * "schedule_score" elements become GameDay beans, and these are returned as a fixed-size list.
 * Fetch or parse failures are printed and give null.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.GameDay;
import com.garlavo.collegesports.dao.GameDayDAO;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.Arrays;
import java.util.List;

/**
 * Parse game day xml data to {@link com.garlavo.collegesports
 * .bean.GameDay} beans
 */
public class GameDayDAOImpl implements GameDayDAO {
    @Override
    public List<GameDay> loadGameDays(GameDay.SearchCriteria criteria) {
        List<GameDay> list = null;
        String scheduleFeedUrl = createFeedUrl(criteria);
        String data = null;
        try {
            data = HttpDataService.getRemoteData(scheduleFeedUrl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null) {
            // Parsing is skipped when the fetch failed, so a null result can mean no data as well
            // as a parse failure.
            list = parseFromString(data);
        }
        return list;
    }

    protected String createFeedUrl(GameDay.SearchCriteria criteria) {
        // criteria must be non-null; its date is passed on as given, with no formatting here.
        String date = criteria.getDate();
        return ConfigurationManager.getDefault().getUrl("nl.college.feed.gameDay",
                                                        ConfigurationManager.NLConfigurations.NLParams.put("gameDate", date));
    }

    protected List<GameDay> parseFromString(String xml) {
        List<GameDay> list = null;
        try {
            Schedules schedules = CommonParser.parseFromString(xml, new Schedules());
            if (schedules != null && schedules.getSchedules() != null) {
                list = Arrays.asList(schedules.getSchedules());
            }
        } catch (Exception e) {
            //  error handling
            e.printStackTrace();
        }
        return list;
    }

    /**
     * CommonParser fills this wrapper by reflection; the getter can return null, which
     * parseFromString checks.
     */
    public static class Schedules implements CommonParser.IXMLObject {
        @AutoFill(key = "schedule_score")
        private GameDay[] schedules;

        public GameDay[] getSchedules() {
            return schedules;
        }
    }

}
