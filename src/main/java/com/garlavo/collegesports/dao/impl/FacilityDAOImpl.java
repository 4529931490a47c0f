/*
 * Loads venue data and builds venue-related URLs. loadFalilities fetches the XML feed configured
 * under "nl.college.feed.venues", and parseFromString maps each "venue" element through the
 * Facilities wrapper into a list. The map URL builders fill the geo string (trimmed), width and
 * height placeholders in configured templates, and the image builder fills a path. Fetch and parse
 * failures are printed and give null instead of an exception.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.Facility;
import com.garlavo.collegesports.dao.FacilityDAO;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.Arrays;
import java.util.List;

/**
 * Parse facility xml data to Facility beans
 */
public class FacilityDAOImpl implements FacilityDAO {

    @Override
    public List<Facility> loadFalilities() {
        String feedUrl = ConfigurationManager.getDefault().getUrl("nl.college.feed.venues");
        // Left null if the request throws, and still handed to parseFromString; the other loaders
        // in this package skip parsing when data is null.
        String data = null;
        try {
            data = HttpDataService.getRemoteData(feedUrl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseFromString(data);
    }


    protected List<Facility> parseFromString(String xml) {
        List<Facility> list = null;
        try {
            Facilities facilities = CommonParser.parseFromString(xml, new Facilities());
            if (facilities != null && facilities.getFacilities() != null) {
                // Arrays.asList wraps the parsed array in a fixed-size list, so callers cannot add
                // or remove facilities.
                list = Arrays.asList(facilities.getFacilities());
            }
        } catch (Exception e) {
            //  error handling
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public String getMapsUrl(String geoString, String width, String hight) {
        // Reads the "mapsUrl" template under the venues feed. geoString is trimmed, so a null
        // geoString throws NullPointerException before the lookup. The hight argument fills the
        // "height" placeholder.
        return ConfigurationManager.getDefault().getParam("nl.college.feed.venues",
                                                          "mapsUrl",
                                                          ConfigurationManager.NLConfigurations.NLParams.put("geoString",
                                                                                                             geoString.trim()).put("width",
                                                                                                                                   width).put("height",
                                                                                                                                              hight));
    }

    @Override
    public String getStaticMapsUrl(String geoString, String width, String hight) {
        // Uses the same placeholders as getMapsUrl but reads the "staticmapsUrl" template.
        return ConfigurationManager.getDefault().getParam("nl.college.feed.venues",
                                                          "staticmapsUrl",
                                                          ConfigurationManager.NLConfigurations.NLParams.put("geoString",
                                                                                                             geoString.trim()).put("width",
                                                                                                                                   width).put("height",
                                                                                                                                              hight));
    }

    @Override
    public String getImagePathUrl(String path) {
        return ConfigurationManager.getDefault().getUrl("nl.college.image.path",
                                                        ConfigurationManager.NLConfigurations.NLParams.put("path", path));
    }

    /**
     * The parser fills this wrapper by reflection, turning each "venue" element into one Facility;
     * the getter can return null, which parseFromString checks.
     */
    public static class Facilities implements CommonParser.IXMLObject {
        @AutoFill(key = "venue")
        private Facility[] facilities;

        public Facility[] getFacilities() {
            return facilities;
        }
    }
}
