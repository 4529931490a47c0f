/*
 * HashMap-backed dictionary node whose map is created on the first put. Until then, reads see no
 * children and return the shared empty iterables. Lookups of missing keys yield undefined, and
 * select matches child values with contains.
 */
package com.garlavo.framework.application.collection;

import java.util.HashMap;
import java.util.Map;

public class NLMutableDictionaryImpl extends NLDataImpl implements NLMutableDictionary
{
    /**
     * HashMap order is unspecified, so keys, values, entries, each and select do not follow
     * insertion order.
     */
    protected Map<String, NLData> mDictionary;

    protected Map<String, NLData> getDictionary(boolean create) {
        Map<String, NLData> dictionary = mDictionary;
        if (dictionary == null && create) {
            mDictionary = dictionary = new HashMap<String, NLData>();
        }

        return dictionary;
    }

    @Override
    public boolean isUndefined() {
        return false;
    }

    @Override
    public int type() {
        // 4 equals TYPE_DICTIONARY.
        return 4;
    }

    /**
     * When several values match, which one is returned depends on hash order, not on insertion.
     */
    @Override
    public NLData select(String name, Object value, int flags) {
        Map<String, NLData> dictionary = getDictionary(false);
        if (dictionary != null) {
            for (NLData item : dictionary.values()) {
                if (item != null && item.contains(name, value, flags)) {
                    return item;
                }
            }
        }

        return generateUndefined();
    }

    @Override
    public String toString() {
        Map<String, NLData> dictionary = getDictionary(false);
        return dictionary != null ? dictionary.toString() : "{}";
    }

    /**
     * A missing key and a key mapped to null both give undefined.
     */
    @Override
    public NLData get(String key) {
        NLData result = null;

        Map<String, NLData> dictionary = getDictionary(false);
        if (dictionary != null) {
            result = dictionary.get(key);
        }

        if (result == null) {
            result = generateUndefined();
        }

        return result;
    }

    /**
     * Returns the map's live key view, so later puts show through it.
     */
    @Override
    public Iterable<String> keys() {
        Map<String, NLData> dictionary = getDictionary(false);
        return dictionary != null ? dictionary.keySet() : EMPTY_KEYS;
    }

    @Override
    public Iterable<NLData> values() {
        Map<String, NLData> dictionary = getDictionary(false);
        return dictionary != null ? dictionary.values() : EMPTY_VALUES;
    }

    @Override
    public Iterable<Map.Entry<String, NLData>> entries() {
        Map<String, NLData> dictionary = getDictionary(false);
        return dictionary != null ? dictionary.entrySet() : EMPTY_ENTRIES;
    }

    /**
     * Null values are passed as undefined, and iteration stops when the iterator returns false.
     */
    @Override
    public void each(NLDictionaryIterator iterator) {
        Map<String, NLData> dictionary = getDictionary(false);
        if (dictionary != null) {
            for (Map.Entry<String, NLData> entry : dictionary.entrySet()) {
                NLData value = entry.getValue();
                if (value == null) {
                    value = generateUndefined();
                }
                if (!iterator.on(entry.getKey(), value)) {
                    break;
                }
            }
        }
    }

    /**
     * Replaces any child under the same name; null data is stored and later read as undefined.
     */
    @Override
    public void put(String name, NLData data) {
        getDictionary(true).put(name, data);
    }
}
