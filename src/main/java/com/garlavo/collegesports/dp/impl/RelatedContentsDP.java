/*
 * Loads the content related to one article on a background task and returns it split into typed
 * groups. loadRelatedContents destroys any task still held before starting a new
 * RelatedContentsTask. The task fills the related-news feed URL with the id as articleId, parses
 * it into a RelatedContents bean and passes that bean to the injected RelatedContentsDAO for
 * splitting. inject must be called before a load, because the task reads the DAO field when it
 * executes.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.dao.RelatedContentsDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class RelatedContentsDP extends CSDataProvider
{
    /**
     * Holds at most one task; null before the first load and after destroy.
     */
    private RelatedContentsTask mRelatedContentsTask;
    private RelatedContentsDAO mRelatedContentsDAO;

    @Override
    public void destroy()
    {
        super.destroy();
        if (null != mRelatedContentsTask)
        {
            mRelatedContentsTask.destroy();
            mRelatedContentsTask = null;
        }
    }

    public void inject(RelatedContentsDAO relatedContentsDAO)
    {
        mRelatedContentsDAO = relatedContentsDAO;
    }

    public void loadRelatedContents(DataProviderCallback<List<TypedGroup<RelatedContents.RelatedContent>>> callbacks, String id)
    {
        if (null != mRelatedContentsTask) mRelatedContentsTask.destroy();
        mRelatedContentsTask = new RelatedContentsTask(callbacks, id);
        mRelatedContentsTask.execute();
    }

    private final class RelatedContentsTask extends DataProvider.BaseTask<List<TypedGroup<RelatedContents.RelatedContent>>>
    {
        private final String mId;

        public RelatedContentsTask(DataProviderCallback<List<TypedGroup<RelatedContents.RelatedContent>>> callbacks, String id)
        {
            super(callbacks);
            mId = id;
        }

        @Override
        protected List<TypedGroup<RelatedContents.RelatedContent>> doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            String relatedFeed = ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.news.related",
                    ConfigurationManager.NLConfigurations.NLParams.put("articleId", mId));
            RelatedContents relatedContents = CommonParser.parse(relatedFeed, new RelatedContents());
            // The DAO decides how the contents are grouped; this provider does no ordering of its
            // own.
            return mRelatedContentsDAO.splitRelatedContents(relatedContents);
        }
    }

}
