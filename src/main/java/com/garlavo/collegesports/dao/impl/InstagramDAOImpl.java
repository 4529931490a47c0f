/*
 * Loads Instagram items from the URL configured as "nl.college.feed.instagram". The JSON response
 * is parsed into the Instagrams wrapper, whose "data" array becomes Instagram beans, and these are
 * returned as a fixed-size list. A failed fetch skips parsing, and fetch or parse errors are
 * printed and give null.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.Instagram;
import com.garlavo.collegesports.dao.InstagramDAO;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.Arrays;
import java.util.List;

/**
 * Load instagrams from the configured feed.
 */
public class InstagramDAOImpl implements InstagramDAO {
    @Override
    public List<Instagram> loadInstagrams() {
        List<Instagram> list = null;

        String feedUrl = ConfigurationManager.getDefault().getUrl("nl.college.feed.instagram");
        String data = null;
        try {
            data = HttpDataService.getRemoteData(feedUrl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null) {
            list = parseFromString(data);
        }
        return list;
    }

    protected List<Instagram> parseFromString(String json) {
        List<Instagram> list = null;
        try {
            Instagrams instagrams = CommonParser.parseFromString(json, new Instagrams());
            if (instagrams != null && instagrams.getInstagrams() != null) {
                // Arrays.asList is backed by the parsed array, so the returned list cannot grow or
                // shrink.
                list = Arrays.asList(instagrams.getInstagrams());
            }
        } catch (Exception e) {
            //  error handling
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Marked as a JSON target, unlike the XML wrappers beside it; the "data" key names the array
     * to fill.
     */
    public static class Instagrams implements CommonParser.IJSONObject {
        @AutoFill(key = "data")
        private Instagram[] jsonarray;

        public Instagram[] getInstagrams() {
            return jsonarray;
        }

    }

}
