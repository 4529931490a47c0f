/*
 * Declares loading the game days that match given search criteria.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.GameDay;

import java.util.List;

public interface GameDayDAO {
    public List<GameDay> loadGameDays(GameDay.SearchCriteria criteria);
}
