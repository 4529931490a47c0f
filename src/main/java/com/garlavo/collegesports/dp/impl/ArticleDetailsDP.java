/*
 * Loads one article's details on a background task: it builds the news feed URL from configuration
 * with the article id, fetches the feed and parses it through ArticleDetailsDAO. Related contents
 * go to a RelatedContentsDP, which is created in onBind. So onBind must run before
 * loadRelatedContents or destroy, and inject must run before loading. Only one details task is
 * tracked: each new load destroys the previous one, and destroy tears down both the task and the
 * related-contents provider.
 */
package com.garlavo.collegesports.dp.impl;

import android.content.Context;

import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.dao.ArticleDetailsDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.common.assist.task.TaskContextProvider;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.data.impl.DefaultParams;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class ArticleDetailsDP extends CSDataProvider
{
    /**
     * Used both by the background parse and by the synchronous getRelatedArticles.
     */
    private ArticleDetailsDAO mArticleDetailsDAO;

    /**
     * Stays null until onBind runs; destroy and loadRelatedContents dereference it.
     */
    private RelatedContentsDP mRelatedContentsDP;

    /**
     * The most recently started details task, or null after destroy.
     */
    private ArticleDetailsTask mArticleDetailsTask;

    @Override
    protected void onBind(Context context, TaskContextProvider taskContextProvider)
    {
        mRelatedContentsDP = CSDataProviderFactory.getInstance().createDataProvider(context,
                taskContextProvider, RelatedContentsDP.class);
    }

    @Override
    public void destroy()
    {
        super.destroy();

        // The child provider is destroyed along with this one, because it was created here in
        // onBind.
        mRelatedContentsDP.destroy();

        if (mArticleDetailsTask != null)
        {
            mArticleDetailsTask.destroy();
            mArticleDetailsTask = null;
        }
    }

    public void inject(ArticleDetailsDAO dao)
    {
        this.mArticleDetailsDAO = dao;
    }

    public void loadArticleDetails(DataProviderCallback<Object> callbacks, String articleId)
    {
        // The earlier request's task is destroyed before the field is overwritten, so at most one
        // tracked task is live.
        if (mArticleDetailsTask != null)
        {
            mArticleDetailsTask.destroy();
        }

        mArticleDetailsTask = new ArticleDetailsTask(callbacks, articleId);
        mArticleDetailsTask.execute();
    }

    public void loadRelatedContents(
            DataProviderCallback<List<TypedGroup<RelatedContents.RelatedContent>>> callbacks,
            String id)
    {
        mRelatedContentsDP.loadRelatedContents(callbacks, id);
    }

    /**
     * Runs on the caller's thread, with no background task.
     */
    public Article.RelatedArticles getRelatedArticles(Article article, List<Article> articles)
    {
        return mArticleDetailsDAO.getRelatedArticles(article, articles);
    }

    private final class ArticleDetailsTask extends DataProvider.BaseTask<Object>
    {
        private final String mArticleId;

        public ArticleDetailsTask(DataProviderCallback<Object> callbacks, String articleId)
        {
            super(callbacks);
            mArticleId = articleId;
        }

        @Override
        protected Object doInBackground() throws NotFoundException, ConnectionException,
                ParserException
        {
            // The URL template comes from the configuration key, with this task's article id
            // filled in as a parameter.
            String feed = ConfigurationManager.NLConfigurations.getUrl(
                    "nl.college.feed.news", new DefaultParams()
                    {
                        @Override
                        protected void initialize()
                        {
                            put("spid", "");
                            put("articleId", mArticleId);
                        }
                    });

            // Network, not-found and parse exceptions propagate out of doInBackground to the base
            // task.
            String data = HttpDataService.getRemoteData(feed);
            return mArticleDetailsDAO.parse(data);
        }
    }
}
