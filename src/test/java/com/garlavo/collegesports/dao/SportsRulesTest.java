/*
 * Tests two derived values: the season range ScheduleDP computes from a season-range string and a
 * roll-over month, and the tables TeamStatsDAOImpl builds from a roster feed. range wires a fresh
 * ScheduleDP to an inline DAO that answers the two settings with the given strings, where null
 * stands for an unset setting. Its loadSchedules just returns null.
 */
package com.garlavo.collegesports.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.bean.ScheduleRange;
import com.garlavo.collegesports.bean.ScheduleSearchCriteria;
import com.garlavo.collegesports.dao.impl.TeamStatsDAOImpl;
import com.garlavo.collegesports.dp.impl.ScheduleDP;
import com.garlavo.framework.application.collection.NLData;
import com.garlavo.framework.application.collection.NLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The seasons a schedule pages through, and the team stats tables built from the stats feed. */
@RunWith(RobolectricTestRunner.class)
public class SportsRulesTest {

    private static ScheduleRange range(final String seasonRange, final String rollover, int year, int month) {
        ScheduleDP dp = new ScheduleDP();
        dp.setDAO(new ScheduleDAO() {
            public String getSeasonMonthRollover() {
                return rollover;
            }

            public String getScheduleRange() {
                return seasonRange;
            }

            public List<Schedule> loadSchedules(ScheduleSearchCriteria criteria) {
                return null;
            }
        });
        return dp.getScheduleRange(year, month);
    }

    @Test
    public void theSeasonRollsOverInItsMonthAndTheRangeCountsBackAndForward() {
        // months count from 0: with roll-over month 7 (July), June is still last year's season
        ScheduleRange june = range("2,1", "7", 2026, 5);
        // With "2,1" the range reaches two seasons back and one forward. Start is current minus 2,
        // and count is 4: the two earlier seasons, the current one and the next.
        assertEquals(2025, june.getCurrent());
        assertEquals(2023, june.getStart());
        assertEquals(4, june.getCount());
        // One month later, at the roll-over month itself, the current season becomes the calendar
        // year.
        assertEquals(2026, range("2,1", "7", 2026, 6).getCurrent());
        // defaults: one season each way, roll-over month 8
        ScheduleRange defaults = range(null, null, 2026, 6);
        assertEquals(2025, defaults.getCurrent());
        // Count 3 is one season back, the current one and one forward. Month 6 falls before the
        // default roll-over month 8, so the current season is still the previous year.
        assertEquals(3, defaults.getCount());
    }

    @Test
    public void teamStatsKeepTheGroupsWithRowsAndTheWidestRule() throws Exception {
        NLData feed = NLParser.newJSONInstance().parseData("{'roster': ["
                + "{'offense': {'rule': ['#', 'Player', 'Att', 'Yds'], 'data': [['4', 'J. Carter', '20', '180']]},"
                + " 'kicking': {'rule': ['#', 'Player', 'FG'], 'data': []}},"
                + "{'defense': {'rule': ['#', 'Player', 'Tkl', 'Sck', 'Int'], 'data': [['55', 'T. Baker', '9', '1', '0']]},"
                + " 'offense': {'rule': ['#', 'Player', 'Att'], 'data': [['7', 'S. Ortiz', '31']]}}]}");
        // The first roster entry is read back as away and the second as home.
        NLData stats = new TeamStatsDAOImpl().generateTeamStats(feed);
        NLData away = stats.get("away");
        // Away keeps only the group that has rows, because its kicking group has empty data. Group
        // names come out capitalized.
        assertEquals(1, away.get("groups").length());
        assertEquals("Offense", away.get("groups").get(0).get("name").stringValue());
        NLData home = stats.get("home");
        assertEquals(2, home.get("groups").length());
        // columns is the widest rule among home's groups: 5 from defense beats 3 from offense. An
        // empty roster gives null instead of empty tables.
        assertEquals(5, home.get("columns").intValue());
        assertTrue(new TeamStatsDAOImpl().generateTeamStats(NLParser.newJSONInstance().parseData("{'roster': []}")) == null);
    }
}
