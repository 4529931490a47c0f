/*
 * Loads the latest weather through the WeatherDAO set by setDAO. Before the callback sees it, two
 * display fields are derived from it: the full icon URL and a condition-plus-temperature string.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.Weather;
import com.garlavo.collegesports.dao.WeatherDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

public class WeatherDP extends CSDataProvider
{

    private WeatherDAO weatherDAO;

    public void setDAO(WeatherDAO dao)
    {
        weatherDAO = dao;
    }

    public void getLastUpdatedWeather(DataProviderCallback<Weather> callback)
    {
        // No reference to the task is kept, so each call starts an independent task and destroy()
        // in this class has none to stop.
        new LoadWeatherTask(callback).execute();
    }

    protected void postProcess(Weather weather)
    {
        // For example, base "icons/" with name "sun.png" gives "icons/sun.png", and weather
        // "Sunny" at 72 gives "Sunny 72".
        weather.setIconUrl(weather.getIconUrlBase() + weather.getIconUrlName());
        weather.setCurrentWeatherConditiond(weather.getWeatherName() + " " + weather.getTemperatureF());
    }

    private final class LoadWeatherTask extends DataProvider.BaseTask<Weather>
    {

        public LoadWeatherTask(DataProviderCallback<Weather> callback)
        {
            super(callback);
        }

        @Override
        protected Weather doInBackground()
        {
            return weatherDAO.loadWeather();
        }

        @Override
        protected void onPostExecute(Weather result, boolean refreshed)
        {
            // Runs on the result before the superclass delivers it, so the callback receives the
            // filled-in fields.
            postProcess(result);
            super.onPostExecute(result, refreshed);
        }

    }
}
