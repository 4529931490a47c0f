/*
 * Reshapes raw team statistics into a dictionary with home and away entries, taking roster index 1
 * as home and index 0 as away. For each side, every keyed stat group that has both a non-empty
 * rule and non-empty data becomes a dictionary of a capitalised name, the rule and the data. The
 * side's result holds these groups plus a columns count equal to the longest rule, or is null when
 * no group qualifies. The whole result is null for null or undefined input or an empty roster.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.dao.TeamStatsDAO;
import com.garlavo.framework.application.collection.NLData;
import com.garlavo.framework.application.collection.NLMutableArrayImpl;
import com.garlavo.framework.application.collection.NLMutableDictionary;
import com.garlavo.framework.application.collection.NLMutableDictionaryImpl;
import com.garlavo.framework.application.collection.NLMutablePrimitiveImpl;

import java.util.Locale;

public class TeamStatsDAOImpl implements TeamStatsDAO {

    private static final int AWAY = 0;
    private static final int HOME = 1;
    private static final boolean CAP = true;

    @Override
    public NLData generateTeamStats(NLData teamStats) {
        NLMutableDictionary teamStatsSet = null;

        if (teamStats != null && !teamStats.isUndefined()) {
            NLData roster = teamStats.get("roster");
            // Index HOME (1) becomes the home entry and AWAY (0) the away entry.
            if (!roster.isUndefined() && roster.length() != 0) {
                teamStatsSet = new NLMutableDictionaryImpl();
                teamStatsSet.put("home", generateSingleTeamStats(roster.get(HOME)));
                teamStatsSet.put("away", generateSingleTeamStats(roster.get(AWAY)));
            }
        }

        return teamStatsSet;
    }

    private NLData generateSingleTeamStats(NLData teamStats) {
        NLMutableArrayImpl statsList = null;
        int columns = 0;

        // Groups appear in the order the keys are returned, and groups without a rule or without
        // data are skipped.
        for (String key : teamStats.keys()) {
            NLData data = teamStats.get(key);

            NLData rule = data.get("rule");
            if (rule.length() == 0) continue;

            NLData dataList = data.get("data");
            if (dataList.length() == 0) continue;

            // Columns tracks the widest rule across kept groups; rules of lengths 3 and 5 give 5
            // columns.
            columns = Math.max(columns, rule.length());

            NLMutableDictionaryImpl statsGroup = new NLMutableDictionaryImpl();
            statsGroup.put("name", new NLMutablePrimitiveImpl(generateGroupName(key)));
            statsGroup.put("rule", rule);
            statsGroup.put("data", dataList);

            if (statsList == null) statsList = new NLMutableArrayImpl();
            statsList.add(statsGroup);
        }

        NLMutableDictionaryImpl result;
        // No qualifying group yields null for this side, which is still stored under its home or
        // away key.
        if (statsList == null) {
            result = null;
        } else {
            result = new NLMutableDictionaryImpl();
            result.put("columns", new NLMutablePrimitiveImpl(Integer.valueOf(columns)));
            result.put("groups", statsList);
        }

        return result;
    }

    private static String generateGroupName(String peculiarName) {
        String result;

        if (peculiarName == null) {
            result = null;
        } else {
            // The key is trimmed before its length is checked, so a blank key gives null.
            peculiarName = peculiarName.trim();
            final int length = peculiarName.length();
            switch (length) {
                case 0:
                    result = null;
                    break;
                case 1:
                    // Because CAP is true, the branches always capitalise: x becomes X, and
                    // passing becomes Passing with the rest unchanged; Locale.US keeps the result
                    // independent of the device locale.
                    result = CAP ? peculiarName.toUpperCase(Locale.US) : peculiarName;
                    break;
                default:
                    final String prefix = peculiarName.substring(0, 1);
                    final String suffix = peculiarName.substring(1);
                    result = (CAP ? prefix.toUpperCase(Locale.US) : prefix) + suffix;
                    break;
            }
        }

        return result;
    }
}
