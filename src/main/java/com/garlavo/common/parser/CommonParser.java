package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.JSONAutoFill;
import com.garlavo.common.parser.reflect.XMLAutoFill;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Entry point that fetches text over HTTP and fills a parsable object chosen by which marker
 * interface it implements.
 */
public class CommonParser {

    /**
     * The kind of parsable object.
     */
    public static interface IParsableObject {

    }

    /**
     * The kind of JSON parsable object.
     */
    public static interface IJSONObject extends IParsableObject {

    }

    /**
     * The kind of XML parsable object.
     */
    public static interface IXMLObject extends IParsableObject {

    }

    /**
     * The kind of special parsable object, which parses the text data itself.
     */
    public static interface ISpecialObject extends IParsableObject {

        /**
         * Receives the raw text when the object implements this interface; this check comes before
         * the JSON and XML ones.
         */
        void parse(String data) throws NotFoundException, ParserException;

    }

    /**
     * Get object data from remote url, then parse data and fill the parsable
     * object.
     *
     * @param url       The url of remote REST API to get data
     * @param parsable  The parsable object to fill
     * @return The filled object
     * @throws ConnectionException
     * @throws NotFoundException
     * @throws ParserException
     */
    public static <T extends IParsableObject> T parse(String url, T parsable) throws ConnectionException,
            NotFoundException, ParserException {
        String json = HttpDataService.getRemoteData(url, null);
        return CommonParser.parseFromString(json, parsable);
    }

    /**
     * Get object data from remote url, then parse data and fill the parsable
     * object.
     *
     * @param url
     * @param parsable
     * @param needCache Whether the data may be cached
     * @return
     * @throws ConnectionException
     * @throws NotFoundException
     * @throws ParserException
     */
    @Deprecated
    public static <T extends IParsableObject> T parse(String url, T parsable, boolean needCache)
            throws ConnectionException, NotFoundException, ParserException {
        String json = HttpDataService.getRemoteData(url, null, needCache);
        return CommonParser.parseFromString(json, parsable);
    }

    /**
     * Get object data from remote url, then parse data and fill the parsable
     * object.
     *
     * @param url
     * @param post     Whether to send a POST request
     * @param parsable
     * @return
     * @throws ConnectionException
     * @throws NotFoundException
     * @throws ParserException
     */
    public static <T extends IParsableObject> T parse(String url, boolean post, T parsable)
            throws ConnectionException, NotFoundException, ParserException {
        String json = HttpDataService.getRemoteData(url, post);
        return CommonParser.parseFromString(json, parsable);
    }

    /**
     * Get object data from remote url, then parse data and fill the parsable
     * object.
     *
     * @param url       The url of remote REST API to get data
     * @param cacheMode The cache mode of the request
     * @param parsable  The parsable object to fill
     * @return The filled object
     * @throws ConnectionException
     * @throws NotFoundException
     * @throws ParserException
     */
    public static <T extends IParsableObject> T parse(String url, HttpDataTask.CacheMode cacheMode, T parsable)
            throws ConnectionException, NotFoundException, ParserException {
        String json = HttpDataService.getRemoteData(url, null, cacheMode);
        return CommonParser.parseFromString(json, parsable);
    }

    /**
     * Get object data from remote url, then parse data and fill the parsable
     * object.
     *
     * @param url
     * @param postData The data set will send to server. {@code null} to generate GET
     *                 request
     * @param parsable
     * @return
     * @throws ConnectionException
     * @throws NotFoundException
     * @throws ParserException
     */
    public static <T extends IParsableObject> T parse(String url, List<NameValuePair> postData, T parsable)
            throws ConnectionException, NotFoundException, ParserException {
        String json = HttpDataService.getRemoteData(url, postData);
        return CommonParser.parseFromString(json, parsable);
    }

    public static <T extends IParsableObject> T parse(HttpDataTask httpDataTask, T parsable)
            throws ConnectionException, NotFoundException, ParserException {
        String json = HttpDataService.getRemoteData(httpDataTask);
        return CommonParser.parseFromString(json, parsable);
    }

    /**
     * Get parsed object data from local cache according to the url.
     *
     * @param url
     * @param parsable
     * @return
     * @throws ConnectionException
     * @throws NotFoundException
     * @throws ParserException
     */
    @Deprecated
    public static <T extends IParsableObject> T parseCache(String url, T parsable) throws ConnectionException,
            NotFoundException, ParserException {
        String json = HttpDataService.getCacheData(url);
        return CommonParser.parseFromString(json, parsable);
    }

    /**
     * Empty or whitespace-only data is reported as NotFoundException rather than a parse error.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IParsableObject> T parseFromString(String data, T parsable) throws ConnectionException,
            NotFoundException, ParserException {
        if (data == null || data.trim().length() == 0) {
            throw new NotFoundException("There are no data available.");
        }
        // The result is the same instance that was passed in, filled in place, so the null branch
        // is reached only when parsable itself is null.
        IParsableObject tmpParsable = CommonParser.innerParseFromString(data, parsable);
        if (tmpParsable != null) {
            return (T) tmpParsable;
        } else {
            throw new NotFoundException("There are no data available.");
        }
    }

    private static <T extends IParsableObject> T innerParseFromString(String data, T jsonableInstance)
            throws ConnectionException, NotFoundException, ParserException {
        // An object implementing several marker interfaces is handled by the first match in this
        // order: special, JSON, XML. Any other IParsableObject is returned unfilled.
        if (jsonableInstance instanceof ISpecialObject) {
            ((ISpecialObject) jsonableInstance).parse(data);
        } else if (jsonableInstance instanceof IJSONObject) {
            // Only a top-level JSON object is accepted here; a top-level array raises
            // ParserException.
            JSONAutoFill.fill(jsonableInstance, JSONParser.parseObjectFromJSON(data));
        } else if (jsonableInstance instanceof IXMLObject) {
            XMLAutoFill.fill(jsonableInstance, DOMParser.parseFromXml(data).getDocumentElement());
        }
        return jsonableInstance;
    }
}
