/*
 * Rewrites a URI's query string so that it keeps only key=value pairs, each percent-decoded and
 * joined again with '&'. The raw query is split on '&' and each part on '='. A part that splits
 * into one piece or more than two, or has a blank key, is dropped. The rebuilt query replaces the
 * raw one as plain text in the input string, and when no pair survives the '?' goes too. The
 * two-argument form also re-encodes each surviving key and value with URLEncoder.
 */
package com.garlavo.common.connection.util;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class ClearUriUtil {
    public static String clearUri(String fullURI) {
        URI uri = URI.create(fullURI);
        String rawQuery = uri.getRawQuery();
        // A missing or blank query returns the input unchanged; URI.create has already thrown
        // IllegalArgumentException if the string is not a valid URI.
        if (rawQuery != null && rawQuery.trim().length() != 0) {
            StringBuilder sb = new StringBuilder();
            StringTokenizer ampartk = new StringTokenizer(rawQuery, "&");

            // The nested loops have no exit except the return below, which runs once every '&'
            // part has been consumed.
            while(true) {
                while(true) {
                    StringTokenizer equaltk;
                    int count;
                    do {
                        if (!ampartk.hasMoreTokens()) {
                            String lastRawQuery = sb.toString();
                            StringTokenizer tk = new StringTokenizer(lastRawQuery, "&");
                            // nothing left: drop the '?' together with the query
                            if (!tk.hasMoreTokens()) {
                                rawQuery = "?" + rawQuery;
                            }

                            fullURI = fullURI.replace(rawQuery, lastRawQuery);
                            return fullURI;
                        }

                        String key = ampartk.nextToken();
                        equaltk = new StringTokenizer(key, "=");
                        count = equaltk.countTokens();
                    } while(count <= 0 || count > 2);

                    String key = equaltk.nextToken();
                    if (key != null && key.trim().length() != 0) {
                        // The single-argument URLDecoder.decode uses the platform default charset
                        // and turns '+' into a space.
                        key = URLDecoder.decode(key);
                        String value;
                        if (count == 2) {
                            value = equaltk.nextToken();
                            if (key != null && key.trim().length() != 0) {
                                value = URLDecoder.decode(value);
                                if (sb.length() > 0) {
                                    sb.append("&");
                                }

                                sb.append(key);
                                sb.append("=");
                                sb.append(value);
                            }
                        }
                    }
                }
            }
        } else {
            return fullURI;
        }
    }

    public static String clearUri(String fullURI, boolean needEncode) {
        URI uri = URI.create(fullURI);
        String rawQuery = uri.getRawQuery();
        if (rawQuery != null && rawQuery.trim().length() != 0) {
            StringBuilder sb = new StringBuilder();
            StringTokenizer ampartk = new StringTokenizer(rawQuery, "&");

            while(true) {
                while(true) {
                    StringTokenizer equaltk;
                    int count;
                    do {
                        if (!ampartk.hasMoreTokens()) {
                            String lastRawQuery = sb.toString();
                            StringTokenizer tk = new StringTokenizer(lastRawQuery, "&");
                            // nothing left: drop the '?' together with the query
                            if (!tk.hasMoreTokens()) {
                                rawQuery = "?" + rawQuery;
                            }

                            fullURI = fullURI.replace(rawQuery, lastRawQuery);
                            return fullURI;
                        }

                        String key = ampartk.nextToken();
                        equaltk = new StringTokenizer(key, "=");
                        count = equaltk.countTokens();
                    } while(count <= 0 || count > 2);

                    String key = equaltk.nextToken();
                    if (key != null && key.trim().length() != 0) {
                        key = URLDecoder.decode(key);
                        String value;
                        if (count == 2) {
                            value = equaltk.nextToken();
                            if (key != null && key.trim().length() != 0) {
                                value = URLDecoder.decode(value);
                                if (sb.length() > 0) {
                                    sb.append("&");
                                }

                                // Key and value were decoded above, so encoding here normalizes
                                // them: x%20y decodes to "x y" and is written back as x+y.
                                if (needEncode) {
                                    key = URLEncoder.encode(key);
                                }

                                sb.append(key);
                                sb.append("=");
                                if (needEncode) {
                                    value = URLEncoder.encode(value);
                                }

                                sb.append(value);
                            }
                        }
                    }
                }
            }
        } else {
            return fullURI;
        }
    }
}
