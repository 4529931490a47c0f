/*
 * Calls Foursquare using URLs, a token and an API version supplied by FoursquareManager. getUser
 * fetches a user JSON response and takes the first and last name from response.user. checkIn posts
 * the venue id, OAuth token, a public broadcast flag and the version. getVenueInfo lets
 * CommonParser fetch and fill a FoursquareVenueInfo. Each call prints and swallows its errors and
 * signals failure with null rather than by throwing.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.bean.FoursquareVenueInfo;
import com.garlavo.collegesports.dao.FoursquareDAO;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Access data from Foursquare.com.<p/> Foursquare api document : https://developer.foursquare.com/docs/responses/venue
 */
public class FoursquareDAOImpl implements FoursquareDAO{

    @Override
    public FoursquareUser getUser(FoursquareUser.Criteria criteria) {
        FoursquareUser user = null;
        String url = createUsersUrl(criteria);
        String data = null;
        try {
            // If the request throws, data stays null, parsing is skipped and getUser returns null.
            data = HttpDataService.getRemoteData(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null) {
            user = parseFromString(data);
        }

        return user;
    }

    private String createUsersUrl(FoursquareUser.Criteria criteria) {
        // A null criteria is passed on as a null user id; FoursquareManager decides the URL for
        // that case.
        return FoursquareManager.getDefault().getUsersUrl(criteria == null ? null : criteria.getUserId());
    }

    public FoursquareUser parseFromString(String json) {
        FoursquareUser user = null;
        try {
            // Created before parsing, so a malformed response still returns this bean. The names
            // are set only after both are read, so any failure leaves both unset.
            user = new FoursquareUser();

            JSONObject count = (JSONObject) new JSONTokener(json).nextValue();
            // Expects the shape {"response":{"user":{"firstName":…,"lastName":…}}}. A missing key
            // or wrong type throws and lands in the catch.
            JSONObject   respones =(JSONObject)count.get("response");
            JSONObject object = (JSONObject)respones.get("user");
            String firstname = object.getString("firstName");
            String lastname = object.getString("lastName");

            user.setFirstName(firstname);
            user.setLastName(lastname);

        } catch (Exception e) {
            //  error handling
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public String checkIn(FoursquareUser.CheckInParams params) {
        FoursquareManager foursquareManager = FoursquareManager.getDefault();
        List<NameValuePair> mParams = new ArrayList<NameValuePair>();
        mParams.add(new BasicNameValuePair("venueId",  params.getVenueId() ));
        mParams.add(new BasicNameValuePair("oauth_token",   foursquareManager.getToken()));
        mParams.add(new BasicNameValuePair("broadcast",  "public"));
        mParams.add(new BasicNameValuePair("v", foursquareManager.getVersion()));


        String result = null;
        String url = FoursquareManager.getDefault().getCheckinUrl();

        HttpDataTask task = HttpDataTask.obtain(url);
        // Network only, so the POST is never answered from a cache.
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        task.requestMode = HttpDataTask.RequestMode.POST;
        task.parameters = mParams;
        try {
            HttpDataService.getRemoteData(task);
            // Reached only when the request returns without throwing. The response body is
            // discarded, so the result is just "success" or null.
            result = "success";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

   @Override
    public FoursquareVenueInfo getVenueInfo() {
        String url = FoursquareManager.getDefault().getVenueInfoUrl();
        FoursquareVenueInfo foursquareVenueInfo = new FoursquareVenueInfo();
        try {
            // Fetches url and fills the bean in place. On any of the three exceptions the partly
            // filled bean is dropped and null is returned.
            CommonParser.parse(url, foursquareVenueInfo);
            return foursquareVenueInfo;
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        }
        return null;
    }


}
