/*
 * Declares loading a list of Standings beans, taking no arguments.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.Standings;

import java.util.List;

public interface StandingsDAO {
    public List<Standings> loadStandings();
}
