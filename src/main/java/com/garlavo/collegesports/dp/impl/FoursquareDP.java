/*
 * Runs three independent Foursquare operations in the background: user lookup, venue info and
 * check-in. Each task simply forwards to FoursquareDAO and returns its result through the caller's
 * callback. No task is stored, so calls are never cancelled by later ones and can overlap.
 * setFoursquareDAO must run before any of them, because each task reads the dao field when it
 * executes.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.bean.FoursquareVenueInfo;
import com.garlavo.collegesports.dao.FoursquareDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

public class FoursquareDP extends CSDataProvider
{

    /**
     * Read by the tasks on their background threads when they run, not when they are created.
     */
    private FoursquareDAO dao;

    public void setFoursquareDAO(FoursquareDAO dao)
    {
        this.dao = dao;
    }

    /**
     * The criteria object is passed to the DAO unchanged.
     */
    public void getUser(FoursquareUser.Criteria criteria, DataProviderCallback<FoursquareUser> callback)
    {
        GetUserTask task = new GetUserTask(criteria, callback);
        task.execute();
    }

    /**
     * Takes no parameters; the DAO decides which venue is fetched.
     */
    public void getVenueInfo(DataProviderCallback<FoursquareVenueInfo> callback)
    {
        GetVenueInfoTask task = new GetVenueInfoTask(callback);
        task.execute();
    }

    /**
     * The check-in result is the string the DAO returns.
     */
    public void checkIn(FoursquareUser.CheckInParams params, DataProviderCallback<String> callback)
    {
        CheckInTask task = new CheckInTask(params, callback);
        task.execute();
    }

    protected final class GetVenueInfoTask extends DataProvider.BaseTask<FoursquareVenueInfo>
    {
        public GetVenueInfoTask(DataProviderCallback<FoursquareVenueInfo> callback)
        {
            super(callback);
        }

        @Override
        protected FoursquareVenueInfo doInBackground() throws NotFoundException,
                ConnectionException, ParserException
        {
            // Declared network, not-found and parse exceptions propagate to the base task.
            FoursquareVenueInfo info = dao.getVenueInfo();
            return info;
        }
    }

    protected final class GetUserTask extends DataProvider.BaseTask<FoursquareUser>
    {
        private FoursquareUser.Criteria criteria;

        public GetUserTask(FoursquareUser.Criteria criteria, DataProviderCallback<FoursquareUser> callback)
        {
            super(callback);
            this.criteria = criteria;
        }

        @Override
        protected FoursquareUser doInBackground() throws NotFoundException, ConnectionException,
                ParserException
        {
            // The user is fetched with the criteria captured when the task was created.
            FoursquareUser user = dao.getUser(criteria);
            return user;
        }
    }

    protected final class CheckInTask extends DataProvider.BaseTask<String>
    {
        private FoursquareUser.CheckInParams params;

        public CheckInTask(FoursquareUser.CheckInParams params, DataProviderCallback<String> callback)
        {
            super(callback);
            this.params = params;
        }

        @Override
        protected String doInBackground() throws NotFoundException, ConnectionException,
                ParserException
        {
            // The check-in params are passed to the DAO exactly as the caller gave them.
            String result = dao.checkIn(params);
            return result;
        }
    }
}
