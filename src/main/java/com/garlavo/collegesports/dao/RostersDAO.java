/*
 * Declares splitting a roster array into typed groups, then reordering such grouped lists by name
 * or by number; the ordering methods take a list shaped like the split output.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.Rosters;
import com.garlavo.collegesports.bean.collection.TypedGroup;

import java.util.List;

public interface RostersDAO {
    public List<TypedGroup<Rosters.Roster>> splitRosters(Rosters.Roster[] rosters);

    public List<TypedGroup<Rosters.Roster>> getRostersOrderedByName(List<TypedGroup<Rosters.Roster>> rawRosters);

    public List<TypedGroup<Rosters.Roster>> getRostersOrderedByNumber(List<TypedGroup<Rosters.Roster>> rawRosters);
}
