/*
 * List-backed array node whose list is created only on the first add, so an empty node allocates
 * nothing. Read paths call getArray(false) and treat a missing list as no children.
 */
package com.garlavo.framework.application.collection;

import java.util.ArrayList;
import java.util.List;

public class NLMutableArrayImpl extends NLDataImpl implements NLMutableArray
{
    protected List<NLData> mArray;

    protected List<NLData> getArray(boolean create) {
        List<NLData> array = mArray;
        if (array == null && create) {
            mArray = array = new ArrayList<NLData>();
        }

        return array;
    }

    @Override
    public boolean isUndefined() {
        return false;
    }

    @Override
    public int type() {
        // 2 equals TYPE_ARRAY.
        return 2;
    }

    /**
     * Scans children in list order and returns the first whose contains matches, skipping null
     * entries.
     */
    @Override
    public NLData select(String name, Object value, int flags) {
        List<NLData> array = getArray(false);
        if (array != null) {
            for (NLData item : array) {
                if (item != null && item.contains(name, value, flags)) {
                    return item;
                }
            }
        }

        return generateUndefined();
    }

    @Override
    public String toString() {
        List<NLData> array = getArray(false);
        return array != null ? array.toString() : "[]";
    }

    /**
     * Negative or out-of-range indexes and stored nulls give undefined: with three children,
     * get(3) returns undefined.
     */
    @Override
    public NLData get(int index) {
        NLData result = null;

        List<NLData> array = getArray(false);
        if (array != null && index >= 0 && index < array.size()) {
            result = array.get(index);
        }

        if (result == null) {
            result = generateUndefined();
        }

        return result;
    }

    @Override
    public int length() {
        List<NLData> array = getArray(false);
        return array != null ? array.size() : 0;
    }

    @Override
    public Iterable<NLData> array() {
        Iterable<NLData> array = getArray(false);
        return array != null ? array : EMPTY_ARRAY;
    }

    /**
     * The index counts every slot, nulls included (these are passed as undefined), and the loop
     * stops as soon as the iterator returns false.
     */
    @Override
    public void each(NLArrayIterator iterator) {
        List<NLData> array = getArray(false);
        if (array != null) {
            int index = 0;
            for (NLData value : array) {
                if (value == null) {
                    value = generateUndefined();
                }

                if (!iterator.on(index, value)) {
                    break;
                }

                ++index;
            }
        }
    }

    /**
     * Null is accepted and counts toward length, but get and each report it as undefined.
     */
    @Override
    public void add(NLData data) {
        getArray(true).add(data);
    }
}
