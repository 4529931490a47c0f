/*
 * Loads the Instagram items through an injected InstagramDAO on a background task and passes the
 * list to the caller's callback. setInstagramDAO must be called before loadInstagram, because the
 * task reads the DAO field when it runs, and each load destroys the previous task first.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.Instagram;
import com.garlavo.collegesports.dao.InstagramDAO;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class InstagramDP extends DataProvider
{
    private InstagramDAO mInstagramDAO;
    private InstagramTask mInstagramTask;

    public void setInstagramDAO(InstagramDAO instagramDAO)
    {
        mInstagramDAO = instagramDAO;
    }

    @Override
    public void destroy()
    {
        super.destroy();
        if (null != mInstagramTask)
        {
            mInstagramTask.destroy();
            mInstagramTask = null;
        }
    }

    public void loadInstagram(DataProviderCallback<List<Instagram>> callback)
    {
        // Destroying the earlier task means the provider holds only the newest request.
        if (null != mInstagramTask) mInstagramTask.destroy();
        mInstagramTask = new InstagramTask(callback);
        mInstagramTask.execute();
    }

    private final class InstagramTask extends BaseTask<List<Instagram>> {

        public InstagramTask(DataProviderCallback<List<Instagram>> callback) {
            super(callback);
        }

        @Override
        protected List<Instagram> doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            // Whatever the DAO returns, an empty list included, is passed on unchanged.
            return mInstagramDAO.loadInstagrams();
        }
    }

}
