/*
 * Formats time spans and time zones for the app. It turns the gap between two instants into
 * localized text built from string resources that have singular and plural variants. It also keeps
 * the "tz" custom configuration parameter in step with the DateManager time zone. onPostCreate
 * writes the zone once and then subscribes to zone changes. The zone is written as "GMT" or as
 * "GMT" followed by a sign and HHMM.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.app.Application;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.DateManager;

import java.util.Locale;
import java.util.TimeZone;

public class TimeManager extends CSBaseManager {

    public static final long TIME_MILLIS_SECOND = 1000;
    public static final long TIME_MILLIS_MINUTE = 60 * TIME_MILLIS_SECOND;
    public static final long TIME_MILLIS_HOUR = 60 * TIME_MILLIS_MINUTE;
    public static final long TIME_MILLIS_DAY = 24 * TIME_MILLIS_HOUR;
    /**
     * A year counts as exactly 365 days, with no leap days.
     */
    public static final long TIME_MILLIS_YEAR = 365 * TIME_MILLIS_DAY;

    public static TimeManager getDefault() {
        return (TimeManager) BaseManager.NLManagers.getManager("app.manager.time");
    }

    @Override
    protected void onPostCreate(final Application application) {
        super.onPostCreate(application);
        final DateManager dateManager = DateManager.getDefault();
        // Runs before the listener is registered, so "tz" holds the current zone from startup even
        // if the zone never changes.
        onTimeZoneChanged(dateManager.getTimeZone());
        DateManager.getDefault().registerOnTimeZoneChangedListener(new DateManager.OnTimeZoneChangedListener() {

            @Override
            public void onTimeZoneChanged(final DateManager dateManager, final TimeZone timeZone,
                    final TimeZone timeZone_Format) {
                TimeManager.this.onTimeZoneChanged(timeZone);
            }
        });
    }

    protected void onTimeZoneChanged(final TimeZone timeZone) {
        ConfigurationManager.NLConfigurations.putCustomParam("tz", generateTimeZone(timeZone));
    }


    public String getHumanizedOffsetWithHoursAndMinutes(final long timeMillis, final boolean lineFeed) {
        return getHumanizedOffsetWithHoursAndMinutes(System.currentTimeMillis(), timeMillis, lineFeed);
    }
    /**
     * Shows days alone when the gap is at least one day. Below that, it joins the hours and the
     * leftover minutes with a newline or a space. For example, 90 minutes gives one hour and 30
     * minutes, 2 days 5 hours gives only the days, and a gap under a minute returns an empty
     * string.
     */
    public String getHumanizedOffsetWithHoursAndMinutes(final long fromTimeMillis, final long toTimeMillis, final boolean lineFeed) {
        final long deltaTimeMillis = Math.abs(fromTimeMillis - toTimeMillis);

        String rs = "";
        long delta = deltaTimeMillis / TIME_MILLIS_DAY;
        if (delta > 0) {
            rs = getQuantityString(R.string.APP_DATE_HUMANIZED_OFFSET_DAY, delta);
        }
        else{
            delta = deltaTimeMillis / TIME_MILLIS_HOUR;
            if (delta > 0) {
                rs = getQuantityString(R.string.APP_DATE_HUMANIZED_OFFSET_HOUR, delta);
            }
            // Takes what is left after whole hours: 5400000 ms leaves 1800000 ms, which is 30
            // minutes.
            delta = deltaTimeMillis %TIME_MILLIS_HOUR / TIME_MILLIS_MINUTE;
            if (delta > 0) {
                if(rs.length()>0){
                    if(lineFeed) {
                        rs += "\n";
                    }
                    else{
                        rs += " ";
                    }
                }
                rs += getQuantityString(R.string.APP_DATE_HUMANIZED_OFFSET_MINUTE, delta);
            }
        }
        return rs;
    }

    public String getHumanizedOffset(final long timeMillis) {
        return getHumanizedOffset(System.currentTimeMillis(), timeMillis);
    }

    /**
     * Picks the single largest whole unit and truncates. 90 minutes gives 1 hour and 400 days
     * gives 1 year. A gap under a minute falls through to seconds, which can be 0.
     */
    public String getHumanizedOffset(final long fromTimeMillis, final long toTimeMillis) {
        final long deltaTimeMillis = Math.abs(fromTimeMillis - toTimeMillis);

        String rs;
        long delta = deltaTimeMillis / TIME_MILLIS_YEAR;
        if (delta > 0) {
            rs = getQuantityString(R.string.APP_DATE_HUMANIZED_OFFSET_YEAR, delta);
        }
        else{
            delta = deltaTimeMillis / TIME_MILLIS_DAY;
            if (delta > 0) {
                rs = getQuantityString(R.string.APP_DATE_HUMANIZED_OFFSET_DAY, delta);

            } else {
                delta = deltaTimeMillis / TIME_MILLIS_HOUR;
                if (delta > 0) {
                    rs = getQuantityString(R.string.APP_DATE_HUMANIZED_OFFSET_HOUR, delta);

                } else {
                    delta = deltaTimeMillis / TIME_MILLIS_MINUTE;
                    if (delta > 0) {
                        rs = getQuantityString(R.string.APP_DATE_HUMANIZED_OFFSET_MINUTE, delta);

                    } else {
                        delta = deltaTimeMillis / TIME_MILLIS_SECOND;
                        rs = getQuantityString(R.string.APP_DATE_HUMANIZED_OFFSET_SECOND, delta);
                    }
                }
            }
        }

        return rs;
    }

    /**
     * Swaps in the singular resource for year, day, hour and minute when the count casts to 1;
     * seconds always use the plural resource. The count is passed to the resource as an int format
     * argument.
     */
    private String getQuantityString(final int res, final long UNIT) {
        int resID = res;
        if ((int) UNIT == 1) {
            switch (res) {
                case R.string.APP_DATE_HUMANIZED_OFFSET_YEAR:
                    resID = R.string.APP_DATE_HUMANIZED_OFFSET_YEAR_ONE;
                    break;
                case R.string.APP_DATE_HUMANIZED_OFFSET_DAY:
                    resID = R.string.APP_DATE_HUMANIZED_OFFSET_DAY_ONE;
                    break;
                case R.string.APP_DATE_HUMANIZED_OFFSET_HOUR:
                    resID = R.string.APP_DATE_HUMANIZED_OFFSET_HOUR_ONE;
                    break;
                case R.string.APP_DATE_HUMANIZED_OFFSET_MINUTE:
                    resID = R.string.APP_DATE_HUMANIZED_OFFSET_MINUTE_ONE;
                    break;
                default:
                    break;
            }
        }
        return getResources().getString(resID, (int) UNIT);
    }

    private static final String generateTimeZone(final TimeZone timeZone) {
        final String format;
        // getRawOffset excludes daylight saving, so the text reflects standard time only.
        final int rawOffset = timeZone.getRawOffset();
        if (rawOffset == 0) {
            format = "GMT";
        } else {
            final String h;
            if (rawOffset > 0) {
                h = "+";
            } else {
                h = "-";
            }
            final int hours;
            final int minutes;
            // Gives whole minutes of offset. -18000000 ms gives 300, then hours 5 and minutes 0,
            // so "GMT-0500". 19800000 ms gives 330 and "GMT+0530".
            final int seconds = Math.abs(rawOffset) / 60000;
            hours = seconds / 60;
            minutes = seconds % 60;
            format = String.format(Locale.US, "GMT%s%02d%02d", h, hours % 24, minutes);
        }

        return format;
    }
}
