/*
 * Delivers the sport list synchronously on the calling thread, with no background task.
 * SportsManager supplies the sports, and the DAO turns them into a selected group around
 * currentSportId.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.collection.SelectedGroup;
import com.garlavo.collegesports.dao.SportsDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class SportsDP extends CSDataProvider {

    private SportsDAO mSportsDAO;

    public void inject(SportsDAO sportsDAO) {
        mSportsDAO = sportsDAO;
    }

    public void loadSports(DataProviderCallback<SelectedGroup<Sports.Sport>> callbacks, String currentSportId) {
        List<Sports.Sport> sports = SportsManager.getDefault().getSports();
        // onPreExecute is always called first, then exactly one of onPostExecute or onError, each
        // with SYNC_STATUS; a null list from SportsManager leads to onError.
        callbacks.onPreExecute(SYNC_STATUS);
        if (sports != null) {
            callbacks.onPostExecute(mSportsDAO.generateSports(sports, currentSportId), SYNC_STATUS);
        } else {
            callbacks.onError(SYNC_STATUS);
        }
    }
}
