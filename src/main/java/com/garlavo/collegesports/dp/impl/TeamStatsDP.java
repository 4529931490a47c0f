/*
 * Fetches one team-stats feed per request in the background and returns the DAO's reshaping of it.
 * loadTeamStats replaces any running TeamStatsTask with a new one. That task builds the URL from
 * the "nl.college.feed.stats" configuration, downloads it with HttpDataService and parses it as
 * JSON into NLData. It then passes that to the injected TeamStatsDAO, whose return value is the
 * task's result for the callback. inject has to run before the first load, because the DAO is only
 * read inside the background step.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.dao.TeamStatsDAO;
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

public class TeamStatsDP extends CSDataProvider
{
    /**
     * Holds the latest task only; each load destroys the previous one, and destroy() destroys and
     * clears it.
     */
    private TeamStatsTask mTeamStatsTask;
    private TeamStatsDAO mTeamStatsDAO;

    @Override
    public void destroy()
    {
        super.destroy();
        if (mTeamStatsTask != null)
        {
            mTeamStatsTask.destroy();
            mTeamStatsTask = null;
        }
    }

    /**
     * This is the only place mTeamStatsDAO is set, so it must be called before loadTeamStats
     * starts a task that reads it.
     */
    public void inject(TeamStatsDAO dao)
    {
        mTeamStatsDAO = dao;
    }

    public void loadTeamStats(DataProviderCallback<NLData> callbacks, String sportId, String statsId)
    {
        if (mTeamStatsTask != null)
        {
            mTeamStatsTask.destroy();
        }
        mTeamStatsTask = new TeamStatsTask(callbacks, sportId, statsId);
        mTeamStatsTask.execute();
    }

    private final class TeamStatsTask extends DataProvider.BaseTask<NLData>
    {
        private final String mSportId;
        private final String mStatsId;

        public TeamStatsTask(DataProviderCallback<NLData> callbacks, String sportId, String statsId)
        {
            super(callbacks);
            mSportId = sportId;
            mStatsId = statsId;
        }

        @Override
        protected NLData doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            // The anonymous DefaultParams fills the URL template's placeholders in initialize.
            // "type" comes from the same configuration key's "rosterType" parameter, while sportId
            // and statsId are the caller's values.
            String statsUrl = ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.stats",
                    new DefaultParams()
                    {
                        @Override
                        protected void initialize()
                        {
                            put("type", ConfigurationManager.NLConfigurations.getParam(
                                    "nl.college.feed.stats", "rosterType"));
                            put("sportId", mSportId);
                            put("statsId", mStatsId);
                        }
                    });

            NLData data = null;
            try
            {
                // A parse failure is rewrapped as ParserException so it leaves through the
                // declared throws clause; connection and not-found errors from the download
                // propagate unchanged.
                data = NLParser.newJSONInstance().parseData(HttpDataService.getRemoteData(statsUrl));
            }
            catch (NLParser.NLParseException e)
            {
                throw new ParserException(e);
            }

            return mTeamStatsDAO.generateTeamStats(data);
        }
    }
}
