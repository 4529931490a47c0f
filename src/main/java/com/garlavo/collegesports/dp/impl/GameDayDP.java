/*
 * Loads game days through its own GameDayDAO on a background task. Each result is then
 * post-processed as a Schedule with the time, weather and home/away helpers inherited from
 * ScheduleDP. setGameDayDAO must run before loadGameDays.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.GameDay;
import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.dao.GameDayDAO;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class GameDayDP extends ScheduleDP
{
    /**
     * Separate from any DAO held by ScheduleDP; set through setGameDayDAO.
     */
    private GameDayDAO dao;

    public void setGameDayDAO(GameDayDAO dao)
    {
        this.dao = dao;
    }

    public void loadGameDays(GameDay.SearchCriteria criteria, DataProviderCallback<List<GameDay>> callback)
    {
        // A new task starts on each call; earlier ones are not tracked or destroyed.
        LoadGameDaysTask loadTask = new LoadGameDaysTask(criteria, callback);
        loadTask.execute();
    }

    private final class LoadGameDaysTask extends DataProvider.BaseTask<List<GameDay>>
    {
        private GameDay.SearchCriteria criteria;

        public LoadGameDaysTask(GameDay.SearchCriteria criteria,
                DataProviderCallback<List<GameDay>> callback)
        {
            super(callback);
            this.criteria = criteria;
        }

        @Override
        protected List<GameDay> doInBackground()
        {
            List<GameDay> result = dao.loadGameDays(criteria);
            // An empty result is turned into null, the same as no result.
            if (result != null && result.isEmpty())
            {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<GameDay> schedules, boolean isUserRefreshRequired)
        {

            // Each GameDay is handled as a Schedule, so the inherited helpers update it in place
            // before the list is passed on.
            for (Schedule schedule : schedules)
            {
                processTimeValues(schedule);

                checkShowWeather(schedule);

                processHomeAwayTeams(schedule);
            }

            super.onPostExecute(schedules, isUserRefreshRequired);
        }
    }

}
