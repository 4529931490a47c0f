/*
 * Test factory that behaves like CSDataProviderFactory except that schedule providers return
 * fixed, generated schedules instead of loading real ones; installing it with setInstance makes
 * every createDataProvider overload use it.
 */
package com.garlavo.collegesports.dp;

import android.content.Context;

import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.bean.ScheduleSearchCriteria;
import com.garlavo.collegesports.dao.impl.ScheduleDAOImpl;
import com.garlavo.collegesports.dp.impl.ScheduleDP;
import com.garlavo.common.assist.task.TaskContextProvider;
import com.garlavo.framework.ui.dp.DataProvider;

import java.util.ArrayList;
import java.util.List;

public class MockDataProviderFactory extends CSDataProviderFactory {
    public MockDataProviderFactory() {
    }

    @Override public <T extends DataProvider> T createDataProvider(Context context, TaskContextProvider taskContextProvider, Class<T> clazz) {
        T dp;
        if (clazz == ScheduleDP.class) {
            // The parent first builds and fills the provider with a real ScheduleDAOImpl, which
            // the anonymous DAO below then replaces.
            dp = super.createDataProvider(context, taskContextProvider, clazz);
            ((ScheduleDP) dp).setDAO(new ScheduleDAOImpl() {
                // Ignores the criteria and returns a new list of 50 identical schedules, each with
                // home score 3, opponent score 5 and the same date, team names and location.
                @Override public List<Schedule> loadSchedules(final ScheduleSearchCriteria criteria) {
                    final List<Schedule> schedules = new ArrayList<Schedule>();
                    for (int i = 0; i < 50; i++) {
                        final Schedule schedule = new Schedule();
                        schedule.setGameDateTimeGMTString("2014-05-06T07:08:09Z");
                        schedule.set_home_score("3");
                        schedule.set_home_name("Home team");
                        schedule.set_opponent_score("5");
                        schedule.set_away_name("Away team");
                        schedule.setLocation("the location");
                        schedules.add(schedule);
                    }
                    return schedules;
                }
            });
        }else{
            // Every other provider class is created exactly as by the parent.
            dp = super.createDataProvider(context, taskContextProvider, clazz);
        }
        return dp;
    }
}
