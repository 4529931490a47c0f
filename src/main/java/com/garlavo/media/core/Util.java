/*
 * Static helpers for the player core. They cover key-value parsing of native event text, lenient
 * number parsing, hex decoding, time formatting and conversion, a sleep that keeps interrupts, and
 * data-source path checks that ignore the query and case.
 */
package com.garlavo.media.core;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Parsing and timing helpers for the player's native events and data sources.
 */
public class Util {

    /** The value of the first pair with this key, ignoring case; "" when there is none. */
    public static String findKeyValue(ArrayList<DataType.KeyValue> keyValues, String key) {
        // Returns the first match in list order; a null list gives "", as a missing key does.
        if (keyValues != null) {
            for (DataType.KeyValue keyValue : keyValues) {
                if (keyValue.isSameKey(key)) {
                    return keyValue.value;
                }
            }
        }
        return "";
    }

    /** Splits "k1=v1;k2=v2" style text into pairs; a piece without the separator is a key with value "". */
    public static ArrayList<DataType.KeyValue> splitKeyValues(String text, String separator, String keyValueSeparator) {
        ArrayList<DataType.KeyValue> result = new ArrayList<DataType.KeyValue>();
        if (text != null && text.length() > 0) {
            // The separator is quoted, so characters such as "." or "|" are taken literally; empty
            // pieces are skipped.
            for (String piece : text.split(java.util.regex.Pattern.quote(separator))) {
                if (piece.length() == 0) {
                    continue;
                }
                int at = piece.indexOf(keyValueSeparator);
                // Only the first key-value separator splits the piece, so "a=b=c" gives key "a"
                // and value "b=c".
                result.add(at < 0 ? new DataType.KeyValue(piece, "")
                        : new DataType.KeyValue(piece.substring(0, at), piece.substring(at + keyValueSeparator.length())));
            }
        }
        return result;
    }

    public static String charArray2String(char[] chars, int count) {
        // count is clamped to the range 0 through the array length; a null array gives "".
        return chars != null ? new String(chars, 0, Math.min(Math.max(count, 0), chars.length)) : "";
    }

    /** 0 when the text is no number. */
    public static int String2int(String text) {
        try {
            // A null text throws inside the try and, like malformed text, gives 0.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 0 when the text is no number. */
    public static long String2long(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** True for "true" or a non-zero number. */
    public static boolean String2bool(String text) {
        // "2" and " TRUE " are true; "0", "yes" and null are false.
        return text != null && ("true".equalsIgnoreCase(text.trim()) || String2long(text) != 0);
    }

    public static byte[] fromHexString(String hex) {
        // An odd last digit is ignored, so "0aff1" gives {10, -1}; a pair that is not hex throws
        // NumberFormatException.
        int length = hex != null ? hex.length() / 2 : 0;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Milliseconds as seconds with three decimals, e.g. 1500 gives "1.500s". */
    public static String TicksToString(long ticks) {
        return String.format(Locale.US, "%d.%03ds", ticks / 1000, Math.abs(ticks % 1000));
    }

    /** The playing time in ms of this many audio frames. */
    public static long ConvertFrame2Time(long frames, int sampleRate) {
        // Integer division truncates: 1024 frames at 44100 Hz give 23 ms. A rate of 0 or less
        // gives 0.
        return sampleRate > 0 ? frames * 1000L / sampleRate : 0;
    }

    /** True when a signed 32-bit counter went from positive to negative: it wrapped around. */
    public static boolean IsInt32WrapAround(long current, long last) {
        // Only a move from positive to negative counts, so a counter that steps to exactly 0 does
        // not.
        return last > 0 && current < 0;
    }

    public static boolean isDoubleEqual(double a, double b) {
        return Math.abs(a - b) < 1e-6;
    }

    public static void msleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /** An HLS playlist: its path, without the query, ends with .m3u8. */
    public static boolean isHLSDataSource(String path) {
        return path(path).endsWith(".m3u8");
    }

    /** An MP4 file on the device. */
    public static boolean isOfflineMP4DataSource(String path) {
        String p = path(path);
        // A content URI or a remote URL is not offline, even with an .mp4 path.
        return (p.startsWith("/") || p.startsWith("file:")) && p.endsWith(".mp4");
    }

    private static String path(String path) {
        if (path == null) {
            return "";
        }
        int query = path.indexOf('?');
        // Cuts at the first '?', then trims and lowercases, so " Video.M3U8?x=1" becomes
        // "video.m3u8".
        return (query >= 0 ? path.substring(0, query) : path).trim().toLowerCase(Locale.US);
    }
}
