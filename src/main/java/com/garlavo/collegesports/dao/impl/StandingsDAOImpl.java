/*
 * Fetches the standings feed from the configured URL and parses the XML into Standings objects
 * through the StandingsArray holder. Connection and not-found errors during download are printed,
 * and parsing still runs with the possibly null result. Any parse failure is printed as well, and
 * loadStandings then returns null.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.Standings;
import com.garlavo.collegesports.dao.StandingsDAO;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.Arrays;
import java.util.List;

public class StandingsDAOImpl implements StandingsDAO {

    @Override
    public List<Standings> loadStandings() {
        String url = getStandingsFeedUrl();
        String result = null;
        try {
            // Only ConnectionException and NotFoundException are caught; on either, result stays
            // null and is still handed to parseFromString.
            result = HttpDataService.getRemoteData(url);
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }

        // parse result to get the standings list
        return parseFromString(result);
    }

    private String getStandingsFeedUrl() {
        return ConfigurationManager.getDefault().getUrl("nl.college.feed.standings");
    }

    /**
     * Parses the standings xml into a list of standings.
     *
     * @return the standings, or null if none could be parsed
     */
    private List<Standings> parseFromString(String result) {

        StandingsArray array = null;

        try {
            // Connection, not-found and parser exceptions from this call are each printed and lead
            // to a null return.
            array = CommonParser.parseFromString(result, new StandingsArray());
            if (array != null && array.getStandings() != null) {
                // The list is a fixed-size view backed by the parsed array.
                return Arrays.asList(array.getStandings());
            }

        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * StandingsArray parser
     */
    public class StandingsArray implements CommonParser.IXMLObject {
        /**
         * Filled by CommonParser from the team key; it stays null when nothing is filled.
         */
        @AutoFill(key = "team")
        private Standings[] standings;

        public Standings[] getStandings() {
            return standings;
        }
    }
}
