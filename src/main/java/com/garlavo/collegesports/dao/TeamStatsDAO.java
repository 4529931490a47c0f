/*
 * Declares producing team stats as NLData from an input NLData.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.framework.application.collection.NLData;

public interface TeamStatsDAO {
    public NLData generateTeamStats(NLData data);
}
