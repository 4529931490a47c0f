/*
 * Declares turning an array of play-by-play periods into a sorted list of typed groups of plays.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.PlayByPlay;
import com.garlavo.collegesports.bean.collection.TypedGroup;

import java.util.List;

public interface PlayByPlayDAO {
    public List<TypedGroup<PlayByPlay.Period.Play>> getSortedPlays(PlayByPlay.Period[] periods);
}
