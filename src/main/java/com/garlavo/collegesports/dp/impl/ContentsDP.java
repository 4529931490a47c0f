/*
 * Loads content lists page by page and merges each new page into what earlier pages returned. The
 * paging state lives between calls: page size, next start offset and the accumulated list.
 * loadContents copies that state into a ContentsCriteria for the background ContentsTask, which
 * fetches the feed, parses it and merges the result with the earlier list through the DAO.
 * onPostExecute then writes the new offset and list back. clearPaging, also called by setPageSize,
 * restarts from the first page.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.Contents;
import com.garlavo.collegesports.dao.ContentsDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.data.impl.DefaultParams;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.Comparator;
import java.util.List;

public class ContentsDP extends CSDataProvider
{
    private ContentsDAO mContentsDAO;

    private ContentsTask mContentsTask;

    /**
     * When 0 or less, no maxRows or start parameter is sent, so the service is called unpaged.
     */
    private int mPageSize;

    /**
     * Start offset for the next request: 0 after clearPaging, then the merged size plus one after
     * each load.
     */
    private int mPageNumber;

    /**
     * Merged list from earlier loads, handed to the DAO to merge into; null after clearPaging.
     */
    private List<Content> mContents;

    @Override
    public void destroy()
    {
        super.destroy();

        if (mContentsTask != null)
        {
            mContentsTask.destroy();
            mContentsTask = null;
        }
    }

    public void inject(ContentsDAO dao)
    {
        mContentsDAO = dao;
    }

    public void setPageSize(int pageSize)
    {
        mPageSize = pageSize;
        // The offset and the accumulated list were built with the old size, so they are reset.
        clearPaging();
    }

    public void clearPaging()
    {
        mPageNumber = 0;
        mContents = null;
    }

    public void loadContents(DataProviderCallback<Contents> callbacks, String service,
            Comparator<Content> comparator, String sportId, int pagerCount)
    {
        if (mContentsTask != null)
        {
            // Only the newest load keeps a tracked task; the previous one is destroyed first.
            mContentsTask.destroy();
        }

        // The field values are captured now, so later changes to mPageNumber or to the mContents
        // field do not reach the running task; the list object itself is the same reference.
        ContentsCriteria criteria = new ContentsCriteria();
        criteria.pageSize = mPageSize;
        criteria.pageNumber = mPageNumber;
        criteria.service = service;
        criteria.contents = mContents;
        criteria.comparator = comparator;
        criteria.sportId = sportId;
        criteria.pagerCount = pagerCount;

        mContentsTask = new ContentsTask(callbacks, criteria);
        mContentsTask.execute();
    }

    /**
     * Per-request snapshot of the paging state and request options, read on the background thread.
     */
    private static class ContentsCriteria
    {
        int pageSize;

        int pageNumber;

        String service;

        List<Content> contents;

        Comparator<Content> comparator;

        String sportId;

        /**
         * Passed through unchanged to the DAO's merge.
         */
        int pagerCount;
    }

    private final class ContentsTask extends DataProvider.BaseTask<Contents>
    {
        private final ContentsCriteria mCriteria;

        public ContentsTask(DataProviderCallback<Contents> callbacks, ContentsCriteria criteria)
        {
            super(callbacks);
            mCriteria = criteria;
        }

        @Override
        protected Contents doInBackground() throws NotFoundException, ConnectionException,
                ParserException
        {
            // Stays null if there is neither paging nor a sport filter, and getUrl then receives
            // null params.
            DefaultParams params = null;
            if (mCriteria.pageSize > 0)
            {
                params = new DefaultParams();
                // Example: page size 20 sends maxRows=20 with start=0 first; after 20 merged items
                // the next call sends start=21.
                params.put("maxRows",
                        String.valueOf(mCriteria.pageSize));

                params.put("start",
                        String.valueOf(mCriteria.pageNumber));
            }

            if (mCriteria.sportId != null)
            {
                if (params == null)
                {
                    params = new DefaultParams();
                }
                params.put("sportId", mCriteria.sportId);
            }

            String feed = ConfigurationManager.NLConfigurations.getUrl(mCriteria.service, params);
            String data = HttpDataService.getRemoteData(feed);

            List<Content> contents = mContentsDAO.parse(data);
            // The DAO merges the earlier list with the new page, using the comparator, page size
            // and pager count.
            Contents result = mContentsDAO.merge(mCriteria.contents, contents, mCriteria.comparator,
                    mCriteria.pageSize, mCriteria.pagerCount);

            return result;
        }

        @Override
        protected void onPostExecute(Contents result, boolean isUserRefreshRequired)
        {
            List<Content> contents = result.getContents();
            if (contents != null)
            {
                // The next start offset is the merged list size plus one, e.g. 20 merged items
                // give 21.
                mPageNumber = contents.size() + 1;
            }
            // Assigned even when null; in that case the accumulated list is cleared while
            // mPageNumber keeps its previous value.
            mContents = contents;

            super.onPostExecute(result, isUserRefreshRequired);
        }
    }
}
