package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.Rosters;
import com.garlavo.collegesports.bean.Rosters.Roster;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.dao.RostersDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RostersDAOImpl implements RostersDAO {

    /**
     * Orders by last name ignoring case; a null last name sorts after every non-null one, and two
     * nulls compare equal.
     */
    private static final Comparator<Roster> COMPARATOR_NAME = new Comparator<Rosters.Roster>() {
        @Override
        public int compare(Roster lhs, Roster rhs) {
            String lhsName = lhs.getLastName();
            String rhsName = rhs.getLastName();

            if (lhsName == null) return rhsName == null ? 0 : 1;
            if (rhsName == null) return -1;

            return lhsName.compareToIgnoreCase(rhsName);
        }
    };

    /**
     * Orders by the computed jersey number, ascending, by subtracting the two values.
     */
    private static final Comparator<Roster> COMPARATOR_NUMBER = new Comparator<Rosters.Roster>() {
        @Override
        public int compare(Roster lhs, Roster rhs) {
            return lhs.getComputedValues().number - rhs.getComputedValues().number;
        }
    };

    /**
     * Splits game rosters into the coaches and others.
     *
     * @param rosters The rosters to process
     * @return A new list containing up to two groups of TypedGroup&lt;Roster>: one for coaches (type 1)
     * and one for others (type 0), or null if there are no rosters.
     */
    @Override
    public List<TypedGroup<Roster>> splitRosters(Roster[] rosters) {
        List<TypedGroup<Roster>> result;

        if (rosters != null && rosters.length != 0) {
            TypedGroup<Roster> coaches = null;
            TypedGroup<Roster> others = null;
            for (Roster roster : rosters) {
                // Called for its side effect so the computed values exist before any later sort by
                // number reads them.
                roster.getComputedValues();  // Init computed values
                if (roster.isCoach()) {
                    // Groups are created lazily, so a type with no members produces no group at
                    // all.
                    if (coaches == null) coaches = new TypedGroup<Rosters.Roster>(new ArrayList<Roster>(), 1);
                    coaches.list.add(roster);
                } else {
                    if (others == null) others = new TypedGroup<Rosters.Roster>(new ArrayList<Roster>(), 0);
                    others.list.add(roster);
                }
            }
            // Coaches always come first when present; if only one kind exists the list holds a
            // single group.
            result = new ArrayList<TypedGroup<Roster>>(2);
            if (coaches != null) result.add(coaches);
            if (others != null) result.add(others);
        } else {
            // Null or empty input yields null rather than an empty list.
            result = null;
        }

        return result;
    }

    /**
     * Get and sort the original rosters by last name.
     * <p/>
     * Player list only, coach list will keep the original order.
     *
     * @param rosters The original rosters.
     * @return A new ordered list.
     * @see #splitRosters(Rosters.Roster[])
     */
    @Override
    public List<TypedGroup<Roster>> getRostersOrderedByName(List<TypedGroup<Roster>> rosters) {
        // Sorting works on a copy, so the caller's groups and lists keep their order.
        List<TypedGroup<Roster>> result = clone(rosters);
        if (result != null) {
            for (TypedGroup<Roster> group : result) {
                // Type 1 marks the coach group, which is left in its incoming order.
                if (group.type != 1 && group.list != null) {
                    // Collections.sort is stable, so rosters with equal last names keep their
                    // relative order.
                    Collections.sort(group.list, COMPARATOR_NAME);
                }
            }
        }
        return result;
    }

    /**
     * Get and sort the original rosters by jersey number.
     * <p/>
     * Player list only, coach list will keep the original order.
     *
     * @param rosters The original rosters.
     * @return A new ordered list.
     * @see #splitRosters(Rosters.Roster[])
     */
    @Override
    public List<TypedGroup<Roster>> getRostersOrderedByNumber(List<TypedGroup<Roster>> rosters) {
        // Sorting works on a copy, so the caller's groups and lists keep their order.
        List<TypedGroup<Roster>> result = clone(rosters);
        if (result != null) {
            for (TypedGroup<Roster> group : result) {
                if (group.type != 1 && group.list != null) {
                    Collections.sort(group.list, COMPARATOR_NUMBER);
                }
            }
        }
        return result;
    }

    /**
     * Shallow copy: new group objects and new lists, but the same Roster instances.
     */
    private static List<TypedGroup<Roster>> clone(List<TypedGroup<Roster>> rosters) {
        List<TypedGroup<Roster>> result;
        if (rosters == null) {
            result = null;
        } else {
            result = new ArrayList<TypedGroup<Roster>>(rosters.size());
            for (TypedGroup<Roster> group : rosters) result.add(clone(group));
        }
        return result;
    }

    private static TypedGroup<Roster> clone(TypedGroup<Roster> group) {
        TypedGroup<Roster> result;

        if (group == null) {
            result = null;
        } else {
            result = new TypedGroup<Roster>(group.type);
            // A group whose list is null keeps a null list in the copy.
            if (group.list != null) result.list = new ArrayList<Roster>(group.list);
        }

        return result;
    }
}
