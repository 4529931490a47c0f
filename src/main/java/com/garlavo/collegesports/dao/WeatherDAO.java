/*
 * Declares loading a single Weather bean, taking no arguments.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.Weather;

public interface WeatherDAO {
    public Weather loadWeather();
}
