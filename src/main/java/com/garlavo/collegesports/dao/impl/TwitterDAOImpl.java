/*
 * Downloads the configured Twitter feed and maps each JSON object in the returned array to a
 * Twitter bean holding creation time, text, the user's profile image, name and screen name, and
 * the first entity URL as a link. A failed download is printed and gives null. During parsing, any
 * missing required key or wrong JSON type raises JSONException, which discards the whole list and
 * returns null.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.Twitter;
import com.garlavo.collegesports.dao.TwitterDAO;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterDAOImpl implements TwitterDAO {

    @Override
    public List<Twitter> loadTwitters() {
        List<Twitter> twitters = null;
        String feedUrl = ConfigurationManager.getDefault().getUrl("nl.college.feed.twitter");
        String result = null;
        try {
            // Any download exception is printed and swallowed, so result stays null and parsing is
            // skipped.
            result = HttpDataService.getRemoteData(feedUrl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            twitters = parseFromString(result);
        }
        return twitters;
    }

    protected List<Twitter> parseFromString(String result) {
        List<Twitter> twitters = null;
        try {
            // The response must be a top-level JSON array; anything else throws JSONException and
            // yields null.
            JSONArray array = new JSONArray(result);
            twitters = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject myjObject = array.getJSONObject(i);
                Twitter t = new Twitter();
                // Each bean is added before its fields are set, but a JSONException part way
                // through drops the whole list anyway.
                twitters.add(t);
                t.set_created_at(myjObject.getString("created_at"));
                t.setText(myjObject.getString("text"));
                // Both entities and user are required objects; a tweet lacking either fails the
                // whole parse.
                JSONObject entities = myjObject.getJSONObject("entities");
                JSONObject user = myjObject.getJSONObject("user");
                t.setProfileImageUrl(user.getString("profile_image_url"));
                t.setUserName(user.getString("name"));
                t.setUserScreenName(user.getString("screen_name"));

                JSONArray urls = entities.getJSONArray("urls");
                // Only the first URL entity becomes the link; a tweet with an empty urls array
                // keeps no link.
                if (urls.length() > 0) {
                    String link = urls.getJSONObject(0).getString("url");
                    t.setLink(link);
                }
            }
        } catch (JSONException e) {
            twitters = null;
        }
        return twitters;
    }

    /**
     * Holder implementing CommonParser's JSON object interface around an array of tweets;
     * getTwitters returns that array as stored.
     */
    public static class Twitters implements CommonParser.IJSONObject {

        private Twitter[] jsonarray;

        public Twitter[] getTwitters() {
            return jsonarray;
        }
    }
}
