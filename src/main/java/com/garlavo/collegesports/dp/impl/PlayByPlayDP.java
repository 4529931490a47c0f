/*
 * Loads a game's play-by-play on a background task and returns its plays sorted into typed groups.
 * The task builds the nl.college.feed.stats URL with the configured pbpType, parses it into a
 * PlayByPlay bean and hands the periods to the injected PlayByPlayDAO for sorting. inject must be
 * called before loadPlayByPlay, since the task reads the DAO field when it runs.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.PlayByPlay;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.dao.PlayByPlayDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.data.impl.DefaultParams;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class PlayByPlayDP extends CSDataProvider
{
    /**
     * Latest task from loadPlayByPlay; destroyed and replaced on each new load and cleared by
     * destroy.
     */
    private PlayByPlayTask mPlayByPlayTask;
    private PlayByPlayDAO mPlayByPlayDAO;

    @Override
    public void destroy()
    {
        super.destroy();
        if (null != mPlayByPlayTask)
        {
            mPlayByPlayTask.destroy();
            mPlayByPlayTask = null;
        }
    }

    public void inject(PlayByPlayDAO playByPlayDAO)
    {
        mPlayByPlayDAO = playByPlayDAO;
    }

    public void loadPlayByPlay(DataProviderCallback<List<TypedGroup<PlayByPlay.Period.Play>>> callbacks, String sportId, String statsId)
    {
        if (null != mPlayByPlayTask) mPlayByPlayTask.destroy();
        mPlayByPlayTask = new PlayByPlayTask(callbacks, sportId, statsId);
        mPlayByPlayTask.execute();
    }

    private final class PlayByPlayTask extends DataProvider.BaseTask<List<TypedGroup<PlayByPlay.Period.Play>>>
    {
        private final String mSportId;
        private final String mStatsId;

        public PlayByPlayTask(DataProviderCallback<List<TypedGroup<PlayByPlay.Period.Play>>> callbacks, String sportId, String statsId)
        {
            super(callbacks);
            mSportId = sportId;
            mStatsId = statsId;
        }

        @Override
        protected List<TypedGroup<PlayByPlay.Period.Play>> doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            String pbpFeed = ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.stats", new DefaultParams()
            {
                @Override
                protected void initialize()
                {
                    // The pbpType parameter of the stats feed configuration selects play-by-play
                    // data; sportId and statsId come from the task's fields set at construction.
                    put("type", ConfigurationManager.NLConfigurations.getParam("nl.college.feed.stats", "pbpType"));
                    put("sportId", mSportId);
                    put("statsId", mStatsId);
                }
            });
            PlayByPlay playByPlay = CommonParser.parse(pbpFeed, new PlayByPlay());
            // Sorting and grouping of the plays is left entirely to the DAO.
            return mPlayByPlayDAO.getSortedPlays(playByPlay.getPeriods());
        }
    }

}
