/*
 * Groups plays under their period. Each period with at least one play becomes a TypedGroup whose
 * object is the period and whose list holds its plays in array order. Periods that are null or
 * have no plays are skipped, and the result is null when no group is made.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.PlayByPlay;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.dao.PlayByPlayDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Group plays by period.
 */
public class PlayByPlayDAOImpl implements PlayByPlayDAO{


     @Override
    public List<TypedGroup<PlayByPlay.Period.Play>> getSortedPlays(PlayByPlay.Period[] periods) {
        List<TypedGroup<PlayByPlay.Period.Play>> list = null;
        if(periods != null  && periods.length != 0) {
            PlayByPlay.Period period;
            for (int i = 0; i < periods.length; i++) {
                period = periods[i];
                if(period != null) {
                    PlayByPlay.Period.Play[] plays = period.getPlays();
                    if(plays != null && plays.length != 0) {
                        if(list == null) {
                            list = new ArrayList<TypedGroup<PlayByPlay.Period.Play>>();
                        }
                        // The group is added before its plays are copied in; the list holds a
                        // reference, so the added group still receives them.
                        TypedGroup<PlayByPlay.Period.Play> plays1 = new TypedGroup<PlayByPlay.Period.Play>(new ArrayList<PlayByPlay.Period.Play>());
                        plays1.object = period;
                        list.add(plays1);
                        // Plays keep the array's order; nothing here sorts them.
                        for(PlayByPlay.Period.Play play : plays){
                            plays1.list.add(play);
                        }
                    }
                }
            }
        }
        return  list;
    }

}
