/*
 * Mutable node that is at once a primitive value, a list and a keyed map, with the list and map
 * created lazily. Keyed children are stored by put; when a key already holds a dynamic node, the
 * new value is chained onto that node through peer instead of replacing it, so repeated keys read
 * back as a list. Once created, the list always starts with the node itself, which lets a node
 * with no peers act as a one-element list for get, length and each. Lookups that miss return
 * generateUndefined() rather than null.
 */
package com.garlavo.framework.application.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NLMutableDynamicImpl extends NLDataImpl implements NLMutableDynamic {

    protected Object mPrimitive;

    /**
     * Null until first needed; when present, index 0 is this node and later entries are peers
     * added through peer.
     */
    protected List<NLData> mArray;

    protected Map<String, NLData> mDictionary;

    /**
     * With aAutoCreate false this never allocates, so read paths can test for null; with true it
     * seeds the list with this node, so length stays 1 right after creation.
     */
    protected List<NLData> getArray(boolean aAutoCreate) {
        List<NLData> array = mArray;
        if (array == null && aAutoCreate) {
            mArray = array = new ArrayList<NLData>();
            array.add(this);
        }
        return array;
    }

    /**
     * Only put asks for creation, so the map exists only after at least one keyed child was
     * stored.
     */
    protected Map<String, NLData> getDictionary(boolean aAutoCreate) {
        Map<String, NLData> dictionary = mDictionary;
        if (dictionary == null && aAutoCreate) {
            mDictionary = dictionary = new HashMap<String, NLData>();
        }
        return dictionary;
    }

    @Override
    public boolean isUndefined() {
        return false;
    }

    /**
     * A dynamic node answers as a primitive, an array and a dictionary at once.
     */
    @Override
    public int type() {
        return TYPE_PRIMITIVE | TYPE_ARRAY | TYPE_DICTIONARY;
    }

    /**
     * Tests the list entries first (this node itself included, at index 0), then the map values,
     * and returns the first match; with neither part present, or no match, the result is
     * undefined.
     */
    @Override
    public NLData select(String aKey, Object aComparable, int aComparator) {
        List<NLData> array = getArray(false);
        if (array != null) {
            for (NLData d : array) {
                if (d.contains(aKey, aComparable, aComparator)) {
                    return d;
                }
            }
        }
        Map<String, NLData> dictionary = getDictionary(false);
        if (dictionary != null) {
            for (NLData d : dictionary.values()) {
                if (d.contains(aKey, aComparable, aComparator)) {
                    return d;
                }
            }
        }
        return generateUndefined();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        boolean needComma = false;
        String stringValue = stringValue();
        if (stringValue != null) {
            builder.append("@primitive=\"");
            builder.append(stringValue);
            builder.append('"');
            needComma = true;
        }
        List<NLData> array = getArray(false);
        // Size 1 means the list holds only this node, so the array part is shown only once a peer
        // exists.
        if (array != null && array.size() > 1) {
            if (needComma) {
                builder.append(",");
            }
            builder.append("@array=");
            builder.append(array);
            needComma = true;
        }
        Map<String, NLData> dictionary = getDictionary(false);
        if (dictionary != null) {
            if (needComma) {
                builder.append(",");
            }
            builder.append("@dictionary=");
            builder.append(dictionary);
        }
        builder.append('}');
        String value = builder.toString();
        return value;
    }

    @Override
    public Object primitiveValue() {
        return mPrimitive;
    }

    @Override
    public void set(Object aValue) {
        mPrimitive = aValue;
    }

    /**
     * Without a list only index 0 is valid and yields this node, e.g. get(0) is this and get(1) is
     * undefined. With the list [this, p], get(1) is p; negative or too large indexes give
     * undefined.
     */
    @Override
    public NLData get(int aIndex) {
        NLData data = null;
        List<NLData> array = getArray(false);
        if (array != null) {
            if (aIndex >= 0 && aIndex < array.size()) {
                data = array.get(aIndex);
            }
        } else if (aIndex == 0) {
            data = this;
        }
        if (data == null) {
            data = generateUndefined();
        }
        return data;
    }

    @Override
    public int length() {
        List<NLData> array = getArray(false);
        return array != null ? array.size() : 1;
    }

    /**
     * Unlike the other readers this creates the list, which leaves length unchanged because the
     * new list holds just this node.
     */
    @Override
    public Iterable<NLData> array() {
        return getArray(true);
    }

    /**
     * Null list entries are passed as undefined nodes, iteration stops as soon as the iterator
     * returns false, and a node without a list is visited once as index 0.
     */
    @Override
    public void each(NLArrayIterator aIterator) {
        List<NLData> array = getArray(false);
        if (array != null) {
            int index = 0;
            for (NLData data : array) {
                if (data == null) {
                    data = generateUndefined();
                }
                if (!aIterator.on(index, data)) {
                    break;
                }
                index++;
            }
        } else {
            aIterator.on(0, this);
        }
    }

    /**
     * A missing key and a key mapped to null both give an undefined node.
     */
    @Override
    public NLData get(String aKey) {
        NLData data = null;
        Map<String, NLData> dictionary = getDictionary(false);
        if (dictionary != null) {
            data = dictionary.get(aKey);
        }
        if (data == null) {
            data = generateUndefined();
        }
        return data;
    }

    /**
     * Returns the map's own key view when the map exists, so later puts show through it.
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

    @Override
    public void each(NLDictionaryIterator aIterator) {
        NLData data;
        Map<String, NLData> dictionary = getDictionary(false);
        if (dictionary != null) {
            for (Map.Entry<String, NLData> entry : dictionary.entrySet()) {
                data = entry.getValue();
                if (data == null) {
                    data = generateUndefined();
                }
                if (!aIterator.on(entry.getKey(), data)) {
                    break;
                }
            }
        }
    }

    /**
     * Example: put("a", d) with d dynamic, then put("a", e), calls d.peer(e), so get("a") stays d,
     * get("a").length() is 2 and get("a").get(1) is e. If the key is new or its value is not
     * dynamic, the value is simply stored or replaced.
     */
    @Override
    public void put(String aKey, NLData aData) {
        Map<String, NLData> dictionary = getDictionary(true);
        NLData last = dictionary.get(aKey);
        if (!(last instanceof NLMutableDynamic)) {
            dictionary.put(aKey, aData);
        } else {
            ((NLMutableDynamic) last).peer(aData);
        }
    }

    /**
     * Appends after this node and any earlier peers; the first call also creates the list with
     * this node at index 0.
     */
    @Override
    public void peer(NLData aData) {
        List<NLData> array = getArray(true);
        array.add(aData);
    }

}
