/*
 * Turns a JSON configuration string into a DefaultDynamicConfiguration. parse() hands the stored
 * string to parseJSON and wraps any JSONException in ConfigurationParseException; parseJSON reads
 * the optional base, locale, testing and redirect sections independently. Helpers build each
 * section: parseOption makes one option, the three parseGroup overloads nest options into groups
 * at increasing depth, and parseParams flattens parameter objects. Entries with a blank id, nlid
 * or url are skipped, empty containers come back as null, and a later entry with a duplicate key
 * replaces an earlier one.
 */
package com.garlavo.framework.application.data.impl;

import com.garlavo.framework.application.collection.NLMutableDictionaryImpl;
import com.garlavo.framework.application.collection.NLMutablePrimitiveImpl;
import com.garlavo.framework.application.collection.NLParser;
import com.garlavo.framework.application.data.DynamicConfiguration;
import com.garlavo.framework.application.data.DynamicConfigurationParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A default dynamic configuration parser which will parser the json format.
 */
public final class DefaultDynamicConfigurationParser implements DynamicConfigurationParser {

    /**
     * Kept unparsed until parse() is called; each call parses it again and builds a new result.
     */
    private final String mJSONString;

    /**
     * construct with json format string
     * @param jsonString    the json string represents the dynamic configuration
     */
    public DefaultDynamicConfigurationParser(final String jsonString) {
        mJSONString = jsonString;
    }

    @Override
    public DefaultDynamicConfiguration parse() throws ConfigurationParseException {
        try {
            // A JSONException from malformed input or from a failed params array parse surfaces
            // here and is rewrapped.
            return parseJSON(mJSONString);
        } catch (JSONException e) {
            throw new ConfigurationParseException(e);
        }
    }

    /**
     * Parses json format string.
     *
     * @param jsonString    json format string
     * @return              parsed DynamicConfiguration
     * @throws JSONException
     */
    private static DefaultDynamicConfiguration parseJSON(final String jsonString)throws JSONException{
        JSONObject json = new JSONObject(jsonString);
        DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Option>                                                       base  = null;
        DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Group<DynamicConfiguration.Option>>                           countries = null;
        DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Group<DynamicConfiguration.Option>>                           languages = null;
        DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Option>>> testings  = null;
        List<DynamicConfiguration.DeviceRedirect>      deviceRedirects;
        List<DynamicConfiguration.VersionRedirect>     versionRedirects;
        JSONObject node;

        // parse base data.
        node = json.optJSONObject("base");
        if (node != null){
            // Every key under base names an array of options; all arrays are merged into the one
            // base group and the keys themselves are dropped. Example:
            // {"a":[{"nlid":"x"}],"b":[{"nlid":"y"}]} gives one group with entries x and y.
            Iterator<?> iterator = node.keys();
            while (iterator.hasNext()){
                String id = iterator.next().toString();
                base = parseGroup(base, node.optJSONArray(id));
            }
        }

        // parse locale data.
        node = json.optJSONObject("locale");
        if (node != null){
            // Country and language ids are lower-cased in Locale.US, so "US" gets id "us" while
            // only the name stays "US"; the group is stored under its id.
            countries = parseGroup(node.optJSONObject("country"), true);
            languages = parseGroup(node.optJSONObject("language"), true);
        }

        // parse testing data.
        node = json.optJSONObject("testing");
        // A testing section whose enabled flag is false is ignored completely, leaving testings
        // null.
        if (node != null && parseEnabled(node)){
            JSONArray json_array = node.optJSONArray("group");
            if (json_array != null){
                int count = json_array.length();
                JSONObject json_node;
                String  id;
                String  name;
                for (int i = 0; i < count; i++){
                    json_node = json_array.optJSONObject(i);
                    if (json_node != null){
                        // optString yields an empty string for a missing key, so a blank id falls
                        // back to name; the name is stored untrimmed, e.g. {"name":" A "} gets id
                        // "A" and name " A ".
                        id   = json_node.optString("id");
                        name = json_node.optString("name");
                        if (id == null || ((id = id.trim()).length() == 0)){
                            id = name;
                        }
                        if (id != null && (id = id.trim()).length() != 0){
                            // A group is stored only when it ends up with at least one non-empty
                            // sub-group; a later group with the same id replaces the earlier one.
                            DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Group<DynamicConfiguration.Option>> current = parseGroup(json_node.optJSONArray("items"));
                            if (current != null){
                                if (testings == null){
                                    testings = new DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Option>>>();
                                }

                                current.id   = id;
                                current.name = name;
                                testings.put(id, current);
                            }
                        }
                    }
                }
            }
        }

        // parse redirect data.
        node = json.optJSONObject("redirect");
        // Without a redirect section both lists stay null; with one, each list is null when its
        // array is missing or yields nothing.
        if (node != null){
            deviceRedirects  = parseDeviceRedirects(node.optJSONArray("devices"));
            versionRedirects = parseVersionRedirects(node.optJSONArray("versions"));
        }
        else{
            deviceRedirects  = null;
            versionRedirects = null;
        }

        DefaultDynamicConfiguration dynamicConfiguration = new DefaultDynamicConfiguration();

        dynamicConfiguration.base             = base;
        dynamicConfiguration.countries        = countries;
        dynamicConfiguration.languages        = languages;
        dynamicConfiguration.testings         = testings;
        dynamicConfiguration.deviceRedirects  = deviceRedirects;
        dynamicConfiguration.versionRedirects = versionRedirects;

        return dynamicConfiguration;
    }

    /**
     * enabled wins over enable, which is only read as the default for enabled, and an entry with
     * neither counts as enabled. Example: {"enable":false} gives false,
     * {"enabled":true,"enable":false} gives true.
     */
    private static boolean parseEnabled(final JSONObject json){
        return json.optBoolean("enabled", json.optBoolean("enable", true));
    }

    /**
     * Builds a two-level group from an object whose keys name arrays of options, as the locale
     * sections use. Keys whose array yields no option are left out; with lowerId, keys that differ
     * only in case, such as "US" and "us", land on the same id and the later one wins. Returns
     * null when nothing was added.
     */
    private static DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Group<DynamicConfiguration.Option>> parseGroup(final JSONObject json, final boolean lowerId) throws JSONException{
        DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Group<DynamicConfiguration.Option>> result = null;
        if (json != null){
            DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Option> item;
            String id;
            Iterator<?> iterator = json.keys();
            while (iterator.hasNext()){
                String temp = iterator.next().toString();
                id = temp;
                item = parseGroup(null, json.optJSONArray(temp));
                if (item != null){
                    if (result == null){
                        result = new DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Group<DynamicConfiguration.Option>>();
                    }

                    if (lowerId && id != null){
                        id = temp.toLowerCase(Locale.US);
                    }
                    item.id   = id;
                    item.name = temp;
                    result.put(id, item);
                }
            }
        }
        return result;
    }

    /**
     * Builds a two-level group from an array of {id, name, items} objects, with the same id
     * fallback as the testing loop: a blank id is replaced by name. Entries with neither, or whose
     * items give no option, are skipped. Returns null when nothing was added.
     */
    private static DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Group<DynamicConfiguration.Option>> parseGroup(final JSONArray json)throws JSONException{
        DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Group<DynamicConfiguration.Option>> result = null;
        if (json != null){
            int count = json.length();
            JSONObject json_item;
            DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Option> item;
            String id;
            String name;
            for (int i = 0; i < count; i++){
                json_item = json.optJSONObject(i);
                if (json_item != null){
                    id   = json_item.optString("id");
                    name = json_item.optString("name");
                    if (id == null || ((id = id.trim()).length() == 0)){
                        id = name;
                    }
                    if (id != null && (id = id.trim()).length() != 0){
                        item = parseGroup(null, json_item.optJSONArray("items"));
                        if (item != null){
                            if (result == null){
                                result = new DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Group<DynamicConfiguration.Option>>();
                            }

                            item.id   = id;
                            item.name = name;
                            result.put(id, item);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds each valid option in the array to parent, creating the group on the first one, and
     * returns it. Passing a non-null parent lets several arrays accumulate into one group, as the
     * base section does; with a null parent and no valid option the result is null.
     */
    private static DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Option> parseGroup (DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Option> parent, final JSONArray json) throws JSONException{
        if (json != null){
            int count = json.length();
            DefaultDynamicConfiguration.DefaultOption option;

            for (int i = 0; i < count; i++){
                if ((option = parseOption(json.optJSONObject(i))) != null){
                    if (parent == null){
                        parent = new DefaultDynamicConfiguration.DefaultGroup<DynamicConfiguration.Option>();
                    }
                    // LinkedHashMap keeps the first position of an nlid but replaces its option
                    // when the nlid repeats.
                    parent.put(option.nlid, option);
                }
            }
        }
        return parent;
    }

    /**
     * Returns null for a non-object element or a blank nlid, which makes callers skip that
     * element. url is kept only when it is non-blank after trimming, and params is flattened when
     * present.
     */
    private static DefaultDynamicConfiguration.DefaultOption parseOption(final JSONObject json) throws JSONException{
        DefaultDynamicConfiguration.DefaultOption result = null;
        if (json != null){
            String nlid = json.optString("nlid");
            if (nlid != null && (nlid = nlid.trim()).length() != 0){
                result = new DefaultDynamicConfiguration.DefaultOption();
                result.nlid   = nlid;
                result.enabled = parseEnabled(json);

                //url
                String value = json.optString("url");
                if (value != null && (value = value.trim()).length() != 0){
                    result.url = new NLMutablePrimitiveImpl(value);
                }

                //params
                final Object params = json.opt("params");
                if (params != null){
                    result.params = parseParams(params, null, null);
                }
            }
        }
        return result;
    }

    /**
     * Walks params depth-first, joining object keys with dots into a path, so
     * {"a":{"b":1,"c":[1,2]}} yields "a.b" as a primitive "1" and "a.c" as the array parsed by
     * NLParser. The dictionary is created on the first leaf and threaded through the recursion;
     * objects with no leaves leave it null.
     */
    private static NLMutableDictionaryImpl parseParams(final Object root, final String path, NLMutableDictionaryImpl params) throws JSONException{
        if (root != null){
            if (root instanceof JSONObject) {
                final JSONObject json = (JSONObject) root;
                Iterator<?> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    // A JSON null value reaches the leaf branch as JSONObject.NULL and is stored
                    // as the string "null".
                    final Object child = json.get(key);
                    params = parseParams(child, ((path == null) ? key : (path + '.' + key)), params);
                }
            }
            else {
                if (params == null) {
                    params = new NLMutableDictionaryImpl();
                }
                if (root instanceof JSONArray) {
                    try {
                        // An array is converted whole into NLData instead of being flattened; a
                        // parse failure becomes a JSONException, which parse() reports as
                        // ConfigurationParseException.
                        params.put(path, NLParser.newJSONInstance().parseData(root));
                    } catch (NLParser.NLParseException e) {
                        throw new JSONException("Failed to parse array.");
                    }
                }
                else {
                    params.put(path, new NLMutablePrimitiveImpl(root.toString()));
                }
            }
        }
        return params;
    }

    /**
     * Each redirect item needs a non-blank url and a deviceId object; every entry of that object
     * with a non-blank value becomes one redirect sharing the url, with the key as display name.
     * Example: {"url":"u","deviceId":{"Phone":"p1","Tab":"t1"}} gives two redirects. Returns null
     * when none are made.
     */
    private static List<DynamicConfiguration.DeviceRedirect> parseDeviceRedirects(final JSONArray json) throws JSONException {
        List<DynamicConfiguration.DeviceRedirect> result = null;
        if (json != null){
            int count = json.length();
            JSONObject json_item;
            String url;
            JSONObject json_deviceIds;
            String      name;
            String      value;
            DefaultDynamicConfiguration.DefaultDeviceRedirect redirect;
            for (int i = 0; i < count; i++){
                json_item = json.optJSONObject(i);
                if (json_item != null){
                    if ((url = json_item.optString("url")) != null && (url = url.trim()).length() != 0){
                        if ((json_deviceIds = json_item.optJSONObject("deviceId")) != null){
                            Iterator<?> iterator = json_deviceIds.keys();
                            while (iterator.hasNext()){
                                String temp = iterator.next().toString();
                                name = temp;
                                if ((value = json_deviceIds.optString(temp)) != null && (value = value.trim()).length() != 0){
                                    redirect = new DefaultDynamicConfiguration.DefaultDeviceRedirect();
                                    redirect.url     = url;
                                    redirect.device  = value;
                                    redirect.displayName = name;

                                    if (result == null){
                                        result = new ArrayList<DynamicConfiguration.DeviceRedirect>();
                                    }
                                    result.add(redirect);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each item needs a non-blank url and a numbers array; every non-blank element becomes one
     * redirect whose version expression is that element's string form. Example:
     * {"url":"u","numbers":["1.0"," ",2]} gives redirects for "1.0" and "2". Returns null when
     * none are made.
     */
    private static List<DynamicConfiguration.VersionRedirect> parseVersionRedirects(final JSONArray json) throws JSONException{
        List<DynamicConfiguration.VersionRedirect> result = null;
        if (json != null){
            int count = json.length();
            JSONObject json_item;
            String url;
            JSONArray json_versions;
            int     v_count;
            String  v_value;
            DefaultDynamicConfiguration.DefaultVersionRedirect redirect;
            for (int i = 0; i < count; i++){
                json_item = json.optJSONObject(i);
                if (json_item != null){
                    if ((url = json_item.optString("url")) != null && (url = url.trim()).length() != 0){
                        if ((json_versions = json_item.optJSONArray("numbers")) != null){
                            v_count = json_versions.length();
                            for (int j = 0; j < v_count; j++){
                                if ((v_value = json_versions.optString(j)) != null && (v_value = v_value.trim()).length() != 0){
                                    redirect = new DefaultDynamicConfiguration.DefaultVersionRedirect();
                                    redirect.url = url;
                                    redirect.versionExpression = v_value;

                                    if (result == null){
                                        result = new ArrayList<DynamicConfiguration.VersionRedirect>();
                                    }
                                    result.add(redirect);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

}
