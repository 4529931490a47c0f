/*
 * Builds a tree of DefaultDynamicMenu nodes from a JSON string. parse() reads the root object and
 * recurses through parse(JSONObject, parent) and parseChildren. Each node is linked to its parent
 * before its own children are parsed, and each parent's recommended child is picked as the
 * children arrive. Disabled nodes are dropped with their whole subtree, parameters are flattened
 * into dotted string keys, blank strings read as null, and the type lookup table is built once per
 * parser instance on first use.
 */
package com.garlavo.framework.application.data.impl;

import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.data.DynamicMenuParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A default dynamic menu parser which will parser the json format.
 */
public class DefaultDynamicMenuParser implements DynamicMenuParser {

    private final String            mJSONString;
    //All menu types.
    private HashMap<String, DynamicMenu.Type> mDirectory;

    /**
     * construct with json format string
     * @param jsonString    the json string represents the dynamic menu
     */
    public DefaultDynamicMenuParser(final String jsonString) {
        mJSONString = jsonString;
    }

    @Override
    public DefaultDynamicMenu parse() throws MenuParseException {
        try {
            // The root is parsed with no parent, so it never becomes a recommend; a disabled root
            // makes parse() return null.
            return parse(new JSONObject(mJSONString), null);
        } catch (JSONException e) {
            throw new MenuParseException(e);
        }
    }

    /**
     * parse json object.
     * @param json  the object to parse.
     * @return      parsed data.
     * @throws JSONException
     */
    private DefaultDynamicMenu parse(final JSONObject json, final DefaultDynamicMenu parent) throws JSONException {
        DefaultDynamicMenu dynamicMenu = null;
        // enabled defaults to true; an element that is missing, is not an object or has enabled
        // false yields null, and its items are never read.
        if (json != null && json.optBoolean("enabled", true)){
            dynamicMenu = new DefaultDynamicMenu();
            dynamicMenu.type           = parseType(json);
            final String titleKey      = optString(json, "titleKey");
            final String title         = optString(json, "title");
            final String id            = optString(json, "id");
            // id falls back to titleKey, then title, so {"titleKey":"k","title":"T"} gets id "k";
            // with all three blank it is null.
            dynamicMenu.id             = (id != null) ? id : (titleKey != null ? titleKey : title);
            dynamicMenu.title          = new DefaultDynamicText(titleKey, title);
            dynamicMenu.primaryImage   = new DefaultDynamicImage(optString(json, "pImgkey"), optString(json, "pImgUrl"));
            dynamicMenu.secondaryImage = new DefaultDynamicImage(optString(json, "sImgKey"), optString(json, "sImgUrl"));
            dynamicMenu.description    = optString(json, "description");
            dynamicMenu.provider       = optString(json, "provider");
            dynamicMenu.uiComponent    = optString(json, "uiView");

            // parse params.
            dynamicMenu.params = parseParams(json.optJSONObject("params"), null, null);

            // parent and recommend.
            if ((dynamicMenu.parent = parent) != null){
                // The first enabled child becomes the parent's recommend, and any later child with
                // selected true takes over, so among A, B(selected) and C(selected) the recommend
                // ends as C.
                if (parent.recommend == null || json.optBoolean("selected")){
                    parent.recommend = dynamicMenu;
                }
            }

            // parse children.
            dynamicMenu.children = parseChildren(json.optJSONArray("items"), dynamicMenu);
        }
        return dynamicMenu;
    }

    /**
     * parse menu type.
     * @param json  the object to parse.
     * @return      the type result, null means unknown.
     * @throws JSONException
     */
    private DynamicMenu.Type parseType(final JSONObject json) throws JSONException {
        DynamicMenu.Type result = null;

        // read type string.
        final String code = optString(json, "type");

        if (code != null){
            // transplant menu types to directory.
            HashMap<String, DynamicMenu.Type> directory = mDirectory;
            // Built on the first type lookup and reused afterwards; it maps each Type's code to
            // that Type.
            if (directory == null){
                directory = new HashMap<>();
                mDirectory = directory;
                for (DynamicMenu.Type type : DynamicMenu.Type.values()){
                    directory.put(type.code, type);
                }
            }
            // The input is lower-cased before lookup, so it matches only codes stored in lower
            // case; an unknown code gives null.
            result = directory.get(code.toLowerCase(Locale.US));
        }

        return result;
    }

    /**
     * parse parameters, support nested object. All leaf elements will be
     * transformed to string type.
     * @param root      json root object.
     * @param params    parsed parameter instance.
     * @return          parsed data.
     * @throws JSONException
     */
    private static HashMap<String, String> parseParams(final Object root, final String path, HashMap<String, String> params) throws JSONException{
        // Leaves are stored with toString, so arrays become their JSON text:
        // {"a":{"b":1},"c":[1,2]} gives a.b=1 and c=[1,2]. The map stays null when no leaf is
        // found.
        if (root != null){
            if (root instanceof JSONObject){
                final JSONObject json =  (JSONObject) root;
                Iterator<?> iterator = json.keys();
                while (iterator.hasNext()){
                    String key = iterator.next().toString();
                    final Object child = json.get(key);
                    params = parseParams(child, ((path == null) ? key : (path + '.' + key)), params);
                }
            }
            else {
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put(path, root.toString());
            }
        }
        return params;
    }

    /**
     * Children are parsed in array order, which is what lets a later selected child override the
     * recommend. Returns null when no child is enabled.
     */
    private ArrayList<DynamicMenu> parseChildren(final JSONArray json, final DefaultDynamicMenu parent) throws JSONException {
        ArrayList<DynamicMenu> result = null;

        if (json != null){
            DefaultDynamicMenu dynamicMenu;
            int count = json.length();
            for (int i = 0; i < count; i++){
                if ((dynamicMenu = parse(json.optJSONObject(i), parent)) != null){
                    if (result == null){
                        result = new ArrayList<DynamicMenu>(count);
                    }
                    result.add(dynamicMenu);
                }
            }
        }

        return result;
    }

    /**
     * Trims the value and turns a blank or missing one into null, so callers only need to test for
     * null.
     */
    private static final String optString(final JSONObject json, final String key) {
        String value = json.optString(key);
        return ((value != null && (value = value.trim()).length() != 0) ? value : null);
    }

}
