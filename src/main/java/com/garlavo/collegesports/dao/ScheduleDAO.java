/*
 * Declares loading schedules by search criteria, plus reading the season month rollover and the
 * schedule range as plain strings.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.bean.ScheduleSearchCriteria;

import java.util.List;

public interface ScheduleDAO {
    public String getSeasonMonthRollover();

    public String getScheduleRange();

    public List<Schedule> loadSchedules(ScheduleSearchCriteria searchCriteria);
}
