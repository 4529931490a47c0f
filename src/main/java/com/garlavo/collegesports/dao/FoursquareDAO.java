/*
 * Declares fetching a Foursquare user by criteria, checking in with parameters and getting a
 * String back, and fetching venue info.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.bean.FoursquareVenueInfo;

public interface FoursquareDAO {
    public FoursquareUser getUser(FoursquareUser.Criteria criteria);

    public String checkIn(FoursquareUser.CheckInParams params);

    public FoursquareVenueInfo getVenueInfo();
}
