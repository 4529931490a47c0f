/*
 * Loads standings through StandingsDAO on a background task, replacing an empty list with null.
 * Each call to loadHeadLines destroys the task started by the previous call before starting its
 * own, so mStandingsTask holds only the latest one.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.Standings;
import com.garlavo.collegesports.dao.StandingsDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class StandingsDP extends CSDataProvider {

    private StandingsDAO mStandingsDAO;

    /**
     * Kept so that the next request can destroy it.
     */
    private StandingsTask mStandingsTask;

    public void inject(StandingsDAO stDAO) {
        mStandingsDAO = stDAO;
    }

    public void loadHeadLines(DataProviderCallback<List<Standings>> callbacks) {
        if (mStandingsTask != null) {
            mStandingsTask.destroy();
        }
        mStandingsTask = new StandingsTask(callbacks) ;
        mStandingsTask.execute();
    }

    private class StandingsTask extends DataProvider.BaseTask<List<Standings>> {

        public StandingsTask(DataProviderCallback<List<Standings>> callbacks) {
            super(callbacks);
        }

        @Override
        protected List<Standings> doInBackground() throws NotFoundException, ConnectionException, ParserException {
            List<Standings> headline = mStandingsDAO.loadStandings();
            // An empty list becomes null, so an empty result is passed on the same way as a
            // missing one.
            if (headline != null && headline.isEmpty()) {
                headline = null;
            }
            return headline;
        }
    }

}
