/*
 * Declares a base type whose subclasses expose an underlying object through raw(), plus static
 * helpers for Map-entry equality, entry hashing and map printing that follow the java.util
 * Map.Entry and map toString conventions.
 */
package com.garlavo.collegesports.tracker.js;

import java.util.Iterator;
import java.util.Map;

public abstract class JSWrapper {

    public abstract Object raw();

    /**
     * Despite the parameter names, both arguments are treated as Map.Entry objects. They are equal
     * when they are the same reference, or when both are entries with equal keys and equal values,
     * where null matches only null. Any argument that is not an entry gives false.
     */
    public static boolean entryEquals(Object key, Object value)
    {
        if (key == value)
            return true;
        if (!(key instanceof Map.Entry && value instanceof Map.Entry))
            return false;
        Map.Entry e1 = (Map.Entry) key, e2 = (Map.Entry) value;
        Object k1 = e1.getKey();
        Object k2 = e2.getKey();
        if (k1 == null ? k2 == null : k1.equals(k2))
        {
            Object v1 = e1.getValue();
            Object v2 = e2.getValue();
            if (v1 == null ? v2 == null : v1.equals(v2))
                return true;
        }
        return false;
    }

    /**
     * Combines the key and value hashes by XOR, counting null as 0. For example, key hash 3 and
     * value hash 5 give 6, and equal key and value hashes give 0.
     */
    public static int entryHashCode(Object key, Object value)
    {
        int hash = (key == null ? 0 : key.hashCode());
        hash ^= (value == null ? 0 : value.hashCode());
        return hash;
    }

    /**
     * Renders the map as {k1=v1, k2=v2} in its iteration order. A key or value that is the map
     * itself prints as (this Map), so a map that contains itself does not recurse. An empty map
     * gives {}.
     */
    public static String toString(Map map)
    {
        Iterator<? extends Map.Entry> entries = map.entrySet().iterator();
        if (! entries.hasNext())
            return "{}";

        StringBuilder r = new StringBuilder();
        r.append('{');
        while (true)
        {
            Map.Entry e = entries.next();
            Object key = e.getKey();
            Object value = e.getValue();
            r.append(key == map ? "(this Map)" : key);
            r.append('=');
            r.append(value == map ? "(this Map)" : value);
            if (entries.hasNext())
                r.append(',').append(' ');
            else
                return r.append('}').toString();
        }
    }
}
