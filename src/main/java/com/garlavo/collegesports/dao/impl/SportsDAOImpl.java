/*
 * Wraps a list of sports in a SelectedGroup and picks the current one: the sport whose id equals
 * currentSportId, or the first sport in the list when none matches.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.Sports.Sport;
import com.garlavo.collegesports.bean.collection.SelectedGroup;
import com.garlavo.collegesports.dao.SportsDAO;

import java.util.List;

public class SportsDAOImpl implements SportsDAO {

    @Override
    public SelectedGroup<Sport> generateSports(List<Sport> source, String currentSportId) {
        SelectedGroup<Sport> result = new SelectedGroup<Sport>(source);

        // With a null id this method sets no selection; with a non-null id the source list must be
        // non-null.
        if (currentSportId != null) {
            for (Sport sport : source) {
                if (currentSportId.equals(sport.getId())) {
                    result.selection = sport;
                    break;
                } else if (result.selection == null) {
                    result.selection = sport;
                }
            }
        }

        return result;
    }
}
