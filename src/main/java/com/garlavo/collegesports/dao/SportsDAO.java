/*
 * Declares building a SelectedGroup of sports from a sport list and a raw sport id string.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.collection.SelectedGroup;

import java.util.List;

public interface SportsDAO {
    public SelectedGroup<Sports.Sport> generateSports(List<Sports.Sport> sportList, String rawSportId);
}
