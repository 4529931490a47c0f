/*
 * Declares loading facilities and building static map, map and image URLs from coordinates and a
 * title, or from an image path.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.Facility;

import java.util.List;

public interface FacilityDAO {
    public List<Facility> loadFalilities();

    public String getStaticMapsUrl(String latitude, String longitude, String title);

    public String getMapsUrl(String latitude, String longitude, String title);

    public String getImagePathUrl(String imagePath);
}
