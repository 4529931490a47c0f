/*
 * Wraps a string map that is created only on the first put, so a fresh instance has no map and get
 * returns null for every key. The put overloads return this for chaining.
 */
package com.garlavo.framework.application.data.impl;

import com.garlavo.framework.application.data.Params;

import java.util.HashMap;
import java.util.Map;

/**
 * A default implementation of parameters wrapper.
 */
public class DefaultParams implements Params{

    private Map<String, String> mMap;

    public DefaultParams() {
        initialize();
    }

    /**
     * The constructor calls this hook, so an override runs before the subclass's own field
     * initializers.
     */
    protected void initialize(){}

    @Override
    public String get(final String key) {
        final Map<String, String> map = getMap(false);
        return map != null ? map.get(key) : null;
    }

    public DefaultParams put(final String key, final String value) {
        getMap(true).put(key, value);
        return this;
    }

    public DefaultParams put(final Map<String, String> params) {
        if (params != null) {
            getMap(true).putAll(params);
        }
        return this;
    }

    public DefaultParams put(final DefaultParams params) {
        if (params != null) {
            // Reads the other instance's map directly; when that instance never had a map, the
            // null is ignored.
            put(params.mMap);
        }
        return this;
    }

    private final Map<String, String> getMap(final boolean auto_create) {
        Map<String, String> map = mMap;
        if (auto_create && map == null) {
            map = new HashMap<>();
            mMap = map;
        }
        return map;
    }

}
