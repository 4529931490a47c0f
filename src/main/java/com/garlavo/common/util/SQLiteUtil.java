/*
 * Converts booleans and dates to and from the integers stored in SQLite columns, with dates as
 * whole seconds since the epoch and -1 standing for a null date.
 */
package com.garlavo.common.util;

import java.util.Date;

public final class SQLiteUtil {

    private SQLiteUtil() {
    }

    public static int formatBoolean(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean parseBoolean(int value) {
        return value != 0;
    }

    /**
     * Milliseconds are truncated, so a Date of 1500 ms is stored as 1 and parses back as 1000 ms.
     */
    public static int formatDate(Date date) {
        return date != null ? (int) (date.getTime() / 1000) : -1;
    }

    public static Date parseDate(int date) {
        return date >= 0 ? new Date((long) date * 1000) : null;
    }
}
