/*
 * Fetches a game's summary statistics feed in the background and hands the parsed JSON tree to the
 * caller's callback. loadGameStats destroys any task still held before it starts a new
 * GameStatsTask, so the provider keeps at most one, and destroy releases that task along with the
 * base provider. The task builds the stats feed URL from the sport and stats ids plus a configured
 * summary type, downloads it through HttpDataService and parses it with NLParser.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.collection.NLData;
import com.garlavo.framework.application.collection.NLParser;
import com.garlavo.framework.application.data.impl.DefaultParams;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

public class GameStatsDP extends CSDataProvider
{
    /**
     * The task started by the latest loadGameStats call; null before the first load and after
     * destroy.
     */
    private GameStatsTask mGameStatsTask;

    @Override
    public void destroy()
    {
        super.destroy();
        if (null != mGameStatsTask)
        {
            mGameStatsTask.destroy();
            mGameStatsTask = null;
        }
    }

    public void loadGameStats(DataProviderCallback<NLData> callbacks, String sportId, String statsId)
    {
        if (null != mGameStatsTask) mGameStatsTask.destroy();
        mGameStatsTask = new GameStatsTask(callbacks, sportId, statsId);
        mGameStatsTask.execute();
    }

    private final class GameStatsTask extends DataProvider.BaseTask<NLData>
    {
        private final String mSportId;
        private final String mStatsId;

        public GameStatsTask(DataProviderCallback<NLData> callbacks, String sportId, String statsId)
        {
            super(callbacks);
            mSportId = sportId;
            mStatsId = statsId;
        }

        @Override
        protected NLData doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            // The anonymous DefaultParams fills its values in initialize; the type value is the
            // summaryType parameter of the same feed configuration, which makes this request
            // return summary data rather than the play-by-play type used elsewhere with this feed.
            String gameStatsFeed = ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.stats", new DefaultParams()
            {
                @Override
                protected void initialize()
                {
                    put("type", ConfigurationManager.NLConfigurations.getParam("nl.college.feed.stats", "summaryType"));
                    put("sportId", mSportId);
                    put("statsId", mStatsId);
                }
            });

            try
            {
                NLData nlData = NLParser.newJSONInstance().parseData(HttpDataService.getRemoteData(gameStatsFeed));
                // An undefined parse result is reported to the callback as null rather than as an
                // empty tree.
                return (nlData.isUndefined()) ? null : nlData;
            } catch (NLParser.NLParseException e)
            {
                throw new ParserException(e);
            }
        }
    }
}
