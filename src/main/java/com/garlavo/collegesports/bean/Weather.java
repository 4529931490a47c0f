/*
 * Holds weather details for display: four keyed strings (icon name, icon base, condition name,
 * Fahrenheit temperature) and two unkeyed strings, iconUrl and currentWeatherConditiond, which
 * change only through their setters.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Weather implements CommonParser.IXMLObject, Serializable {

    /**
     * Fixed identifier for Java serialization; keep it unchanged so that stored Weather objects
     * stay readable.
     */
    private static final long serialVersionUID = 3773012413932863648L;
    private String iconUrl;
    private String currentWeatherConditiond;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCurrentWeatherConditiond() {
        return currentWeatherConditiond;
    }

    public void setCurrentWeatherConditiond(String currentWeatherConditiond) {
        this.currentWeatherConditiond = currentWeatherConditiond;
    }

    /**
     * Nothing here joins iconUrlBase and iconUrlName into iconUrl; a caller that needs the full
     * icon address must build it and store it with setIconUrl.
     */
    @AutoFill(key = "icon_url_name")
    private String iconUrlName;
    @AutoFill(key = "icon_url_base")
    private String iconUrlBase;

    @AutoFill(key = "weather")
    private String weatherName;
    /**
     * Temperature stays text; no numeric parsing or unit conversion happens here.
     */
    @AutoFill(key = "temp_f")
    private String temperatureF;

    public String getIconUrlName() {
        return iconUrlName;
    }

    public void setIconUrlName(String iconUrlName) {
        this.iconUrlName = iconUrlName;
    }

    public String getIconUrlBase() {
        return iconUrlBase;
    }

    public void setIconUrlBase(String iconUrlBase) {
        this.iconUrlBase = iconUrlBase;
    }

    public String getWeatherName() {
        return weatherName;
    }

    public void setWeatherName(String weatherName) {
        this.weatherName = weatherName;
    }

    public String getTemperatureF() {
        return temperatureF;
    }

    public void setTemperatureF(String temperatureF) {
        this.temperatureF = temperatureF;
    }
}
