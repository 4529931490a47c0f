/*
 * Loads the roster feed on a background task and returns its entries split into typed groups, and
 * offers synchronous reordering of such groups by name or number. All splitting and ordering is
 * done by the injected RostersDAO, so inject must be called before any of these methods.
 * loadRosters destroys any task still held before starting a new one.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.Rosters;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.dao.RostersDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class RostersDP extends CSDataProvider
{
    private RostersTask mRostersTask;
    private RostersDAO mRostersDAO;

    @Override
    public void destroy()
    {
        super.destroy();
        if (null != mRostersTask)
        {
            mRostersTask.destroy();
            mRostersTask = null;
        }
    }

    public void inject(RostersDAO rostersDAO)
    {
        mRostersDAO = rostersDAO;
    }

    public void loadRosters(DataProviderCallback<List<TypedGroup<Rosters.Roster>>> callbacks)
    {
        if (null != mRostersTask) mRostersTask.destroy();
        mRostersTask = new RostersTask(callbacks);
        mRostersTask.execute();
    }

    /**
     * Runs on the caller's thread rather than as a task; the result comes straight from the DAO.
     */
    public List<TypedGroup<Rosters.Roster>> getRostersOrderedByName(List<TypedGroup<Rosters.Roster>> rosters)
    {
        return mRostersDAO.getRostersOrderedByName(rosters);
    }

    public List<TypedGroup<Rosters.Roster>> getRostersOrderedByNumber(List<TypedGroup<Rosters.Roster>> rosters)
    {
        return mRostersDAO.getRostersOrderedByNumber(rosters);
    }

    private final class RostersTask extends DataProvider.BaseTask<List<TypedGroup<Rosters.Roster>>>
    {
        public RostersTask(DataProviderCallback<List<TypedGroup<Rosters.Roster>>> callbacks)
        {
            super(callbacks);
        }

        @Override
        protected List<TypedGroup<Rosters.Roster>> doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            // The players feed URL is built with no extra parameters.
            String rostersFeed = ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.players");
            Rosters rosters = CommonParser.parse(rostersFeed, new Rosters());
            // The parsed roster array is handed to the DAO to be split into groups.
            return mRostersDAO.splitRosters(rosters.getRoster());
        }
    }

}
