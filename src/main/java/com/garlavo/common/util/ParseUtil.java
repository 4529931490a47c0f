/*
 * Static parsers that trim the text first and never throw on bad text; there is no per-value
 * state.
 */
package com.garlavo.common.util;

/**
 * Lenient parsing of configuration and feed values: surrounding blanks are ignored, and a value
 * that is missing or malformed gives the default.
 */
public final class ParseUtil {

    private ParseUtil() {
    }

    /** True only for "true", in any case; null and anything else give false. */
    public static boolean parseBoolean(String value) {
        return value != null && Boolean.parseBoolean(value.trim());
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            // " 42 " gives 42, while "4.2", an empty string or a value outside int range throws
            // NumberFormatException and yields the default.
            return value != null ? Integer.parseInt(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            // The same rules as parseInt, over the long range.
            return value != null ? Long.parseLong(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
