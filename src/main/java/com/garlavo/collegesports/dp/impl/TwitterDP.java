/*
 * Loads the Twitter list in the background through the TwitterDAO given to setTwitterDAO, which
 * must be called first. loadTwitter destroys any running TwitterTask and starts a new one whose
 * result, the DAO's list, goes to the given callback. destroy() stops the current task and clears
 * the field.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.Twitter;
import com.garlavo.collegesports.dao.TwitterDAO;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class TwitterDP extends DataProvider
{
    private TwitterTask mTwitterTask;
    private TwitterDAO mTwitterDAO;

    public void setTwitterDAO(TwitterDAO dao)
    {
        mTwitterDAO = dao;
    }

    @Override
    public void destroy()
    {
        super.destroy();
        if (mTwitterTask != null)
        {
            mTwitterTask.destroy();
            mTwitterTask = null;
        }
    }

    /**
     * Only the newest task is kept; a new load always destroys the previous task before starting.
     */
    public void loadTwitter(DataProviderCallback<List<Twitter>> callback)
    {
        if (mTwitterTask != null)
        {
            mTwitterTask.destroy();
        }
        mTwitterTask = new TwitterTask(callback);
        mTwitterTask.execute();
    }

    private final class TwitterTask extends BaseTask<List<Twitter>>
    {

        public TwitterTask(DataProviderCallback<List<Twitter>> callback)
        {
            super(callback);
        }

        @Override
        protected List<Twitter> doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            // Exceptions from the DAO pass straight out under the declared throws clause.
            return mTwitterDAO.loadTwitters();
        }

    }
}
