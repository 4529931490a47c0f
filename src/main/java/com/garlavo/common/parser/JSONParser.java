package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns JSON text, optionally wrapped in a JavaScript assignment, into org.json objects.
 */
public class JSONParser {

    /**
     * Fetch json string from the url, and return the object of JSONObject or
     * JSONArray.
     *
     * @param url
     * @return JSONObject json object or JSONArray which represent by json
     * string.
     * @throws ParserException
     * @throws ConnectionException
     * @throws NotFoundException
     */
    public static Object parseFromUrl(String url) throws ParserException, ConnectionException, NotFoundException {
        JSONParser.validateUrl(url);
        String json = HttpDataService.getRemoteData(url);
        return JSONParser.parseFromJSON(json);
    }

    /**
     * Convert json string to JSONObject or JSONArray object.
     *
     * @param json The JSON data.
     * @return the object of JSONObject or JSONArray which represent by json
     * string.
     * @throws ParserException
     */
    public static Object parseFromJSON(String json) throws ParserException {
        try {
            // Reads a single value, so any trailing text after it is not checked.
            final JSONTokener jsonTokener = new JSONTokener(JSONParser.formatJSJSON(json));
            final Object o = jsonTokener.nextValue();

            if (o instanceof JSONObject) {
                return o;
            } else if (o instanceof JSONArray) {
                return o;
            }

            // Valid JSON whose top level is a string, number or literal is rejected here as well.
            throw new ParserException("Error JSON format: " + json);
        } catch (final JSONException e) {
            throw new ParserException("Error JSON format: " + json, e);
        }
    }

    /**
     * Fetch json string from the url, and return the object of JSONObject.
     *
     * @param url
     * @return JSONObject json object which represent by json string.
     * @throws ParserException
     * @throws ConnectionException
     * @throws NotFoundException
     */
    public static JSONObject parseObjectFromUrl(String url) throws ParserException, ConnectionException,
            NotFoundException {
        JSONParser.validateUrl(url);
        String json = HttpDataService.getRemoteData(url);
        return JSONParser.parseObjectFromJSON(json);
    }

    /**
     * Convert json string to JSONObject object.
     *
     * @param json The JSON data.
     * @return the object of JSONObject which represent by json string.
     * @throws ParserException
     */
    public static JSONObject parseObjectFromJSON(String json) throws ParserException {
        try {
            return new JSONObject(JSONParser.formatJSJSON(json));
        } catch (final JSONException je) {
            throw new ParserException(je);
        }
    }

    /**
     * Fetch json string from the url, and return the object of JSONArray.
     *
     * @param url
     * @return JSONArray json array which represent by json string.
     * @throws ParserException
     * @throws ConnectionException
     * @throws NotFoundException
     */
    public static JSONArray parseArrayFromUrl(String url) throws ParserException, ConnectionException,
            NotFoundException {
        JSONParser.validateUrl(url);
        String json = HttpDataService.getRemoteData(url);
        return JSONParser.parseArrayFromJSON(json);
    }

    /**
     * Convert json string to JSONArray object.
     *
     * @param json The JSON data.
     * @return the object of JSONArray which represent by json string.
     * @throws ParserException
     */
    public static JSONArray parseArrayFromJSON(String json) throws ParserException {
        try {
            return new JSONArray(JSONParser.formatJSJSON(json));
        } catch (final JSONException je) {
            throw new ParserException(je);
        }
    }

    /**
     * Strips a leading JavaScript assignment (such as "var x = ...;") from the
     * JSON data.
     */
    public static String formatJSJSON(String json) throws ParserException {
        if (json == null) {
            throw new ParserException("JSON data cannot be null.");
        }

        final String trimmed = json.trim();
        final int len = trimmed.length();

        // After trimming, null or blank input raises ParserException rather than passing an empty
        // string to the tokenizer.
        if (len <= 0) {
            throw new ParserException("JSON data cannot be empty.");
        }

        int pos = -1;

        for (int i = 0; i < len; i++) {
            final char c = trimmed.charAt(i);

            if (c == '=') {
                pos = i;
                break;
            } else if (c == '{' || c == '\'' || c == '"') {
                break;
            }
        }

        if (pos >= 0) {
            String value = trimmed.substring(pos + 1).trim();

            if (value.endsWith(";")) {
                value = value.substring(0, value.length() - 1).trim();
            }

            // This test is always true, so input such as "x =" yields an empty string.
            if (value.length() >= 0) {
                return value;
            }
        }

        return trimmed;
    }

    private static void validateUrl(String url) throws ParserException {
        if (url == null || url.length() == 0) {
            throw new ParserException("URL cannot be null or empty.");
        }
    }
}
