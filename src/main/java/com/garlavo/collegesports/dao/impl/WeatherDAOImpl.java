/*
 * Downloads a weather feed from a configured URL and parses the text into a Weather bean.
 * loadWeather gets the URL, fetches the remote text, and parses it only when the fetch returned
 * something. A failure in either step prints its stack trace and the result is null. Both steps
 * are protected, so a subclass can change the URL source or the parsing.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.Weather;
import com.garlavo.collegesports.dao.WeatherDAO;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.manager.ConfigurationManager;

public class WeatherDAOImpl implements WeatherDAO {

    @Override
    public Weather loadWeather() {
        Weather weather = null;
        String url =  getWeatherFeedUrl();
        String weatherString = null;
        try {
            weatherString = HttpDataService.getRemoteData(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null download skips parsing, so the method returns the initial null.
        weather = weatherString != null ? parseFromString(weatherString): weather;
        return weather;
    }

    protected String getWeatherFeedUrl() {
        return ConfigurationManager.getDefault().getUrl("nl.service.college.weather");
    }

    /**
     * Fills a fresh Weather from the text; a parse exception is printed and null is returned
     * instead.
     */
    protected Weather parseFromString(String weatherString) {
        Weather weather = null;
        try {
            weather = CommonParser.parseFromString(weatherString, new Weather());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weather;
    }
}
