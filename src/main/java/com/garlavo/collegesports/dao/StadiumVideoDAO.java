/*
 * Declares loading the single stadium video episode that matches given criteria.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.Episode;

public interface StadiumVideoDAO {
    public Episode loadEpisode(Criteria criteria);
}
