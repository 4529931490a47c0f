/*
 * Presents a Rhino NativeArray as a Map from Integer index to element, reading and writing the
 * wrapped array directly. Keys, values and entries are views over that array. Each of their
 * iterators works from an index snapshot taken when the iterator is made, and removal through an
 * iterator deletes from the array. Unlike JSObject, values come back raw without JS.convert, so
 * nested objects stay Rhino types.
 */
package com.garlavo.collegesports.tracker.js;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.mozilla.javascript.NativeArray;

@SuppressWarnings({"NullableProblems"})
public class JSArray extends JSWrapper implements Map<Integer, Object> {

    // Every map operation below goes straight to this array, so changes made by scripts show up
    // here and the reverse.
    private final NativeArray mObject;

    public JSArray(long length) {
        this(new NativeArray(length));
    }

    public JSArray(Object[] array) {
        this(new NativeArray(array));
    }

    JSArray(NativeArray object) {
        mObject = object;
    }

    @Override
    public NativeArray raw() {
        return mObject;
    }

    @Override
    public int size() {
        // Counts the index ids the array reports rather than reading its length property.
        return mObject.getIndexIds().length;
    }

    @Override
    public boolean isEmpty() {
        return mObject.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        // Only Integer keys can match; a Long or String index returns false.
        if (!(key instanceof Integer)) {
            return false;
        }
        return mObject.has((Integer) key, mObject);
    }

    @Override
    public boolean containsValue(Object value) {
        return mObject.contains(value);
    }

    @Override
    public Object get(Object key) {
        // Returns the stored value as Rhino holds it, with no JS.convert step.
        return mObject.get(key);
    }

    @Override
    public Object put(Integer key, Object value) {
        // The previous value is read first so it can be returned after the put overwrites it.
        final Object old = get(key);
        mObject.put(key, mObject, value);
        return old;
    }

    @Override
    public Object remove(Object key) {
        Object old = null;
        // Non-Integer keys are ignored, and null is returned with the array unchanged.
        if (!(key instanceof Integer)) {

        } else {
            old = get(key);
            mObject.delete((Integer) key);
        }

        return old;
    }

    @Override
    public void putAll(Map<? extends Integer, ? extends Object> m) {
        if (m != null) {
            for (Entry<? extends Integer, ?> entry : m.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void clear() {
        mObject.clear();
    }

    @Override
    public Set<Integer> keySet() {
        return new InnerKeySet();
    }

    @Override
    public Collection<Object> values() {
        return new InnerValueCollection();
    }

    @Override
    public Set<Entry<Integer, Object>> entrySet() {
        return new InnerEntrySet();
    }

    private abstract class InnerIterator<T> implements Iterator<T> {

        /**
         * Index ids are captured once when the iterator is created, so keys added later are not
         * visited and removed ones are still returned.
         */
        private final Integer[] mIds = mObject.getIndexIds();
        private int mIndex;
        /**
         * Key last returned by nextKey, or null when there is none to remove. It is cleared after
         * remove, so a second call throws IllegalStateException.
         */
        private Integer mKey;

        protected InnerIterator() {
        }

        @Override
        public boolean hasNext() {
            return mIndex < mIds.length;
        }

        @Override
        public void remove() {
            if (mKey == null) {
                throw new IllegalStateException();
            }
            JSArray.this.remove(mKey);
            mKey = null;
        }

        /**
         * Advances through the snapshot. Running past the end clears mKey and turns the index
         * error into NoSuchElementException, as the Iterator contract requires.
         */
        protected final Integer nextKey() {
            try {
                return mKey = mIds[mIndex++];
            } catch (ArrayIndexOutOfBoundsException e) {
                mKey = null;
                throw new NoSuchElementException();
            }
        }

    }

    private class InnerKeySet extends AbstractSet<Integer> {

        @Override
        public boolean contains(Object key) {
            return JSArray.this.containsKey(key);
        }

        @Override
        public Iterator<Integer> iterator() {
            return new InnerIterator<Integer>() {
                @Override
                public Integer next() {
                    return nextKey();
                }
            };
        }

        @Override
        public int size() {
            return JSArray.this.size();
        }
    }

    private class InnerValueCollection extends AbstractCollection<Object> {

        @Override
        public Iterator<Object> iterator() {
            return new InnerIterator<Object>() {
                @Override
                public Object next() {
                    // The value is looked up when next is called, not when the snapshot was taken.
                    return JSArray.this.get(nextKey());
                }
            };
        }

        @Override
        public int size() {
            return JSArray.this.size();
        }

    }

    private class InnerEntrySet extends AbstractSet<Entry<Integer, Object>> {

        @Override
        public Iterator<Entry<Integer, Object>> iterator() {
            return new InnerIterator<Entry<Integer, Object>>() {
                @Override
                public Entry<Integer, Object> next() {
                    final Integer key = nextKey();
                    // Each entry copies its key and value when produced, so it does not follow
                    // later changes and cannot be written through.
                    return new InnerEntry(key, JSArray.this.get(key));
                }
            };
        }

        @Override
        public int size() {
            return JSArray.this.size();
        }
    }

    private static class InnerEntry implements Entry<Integer, Object> {
        final Integer mKey;
        final Object mValue;

        InnerEntry(Integer key, Object value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public Integer getKey() {
            return mKey;
        }

        @Override
        public Object getValue() {
            return mValue;
        }

        @Override
        public Object setValue(Object object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object object) {
            return JSWrapper.entryEquals(this, object);
        }

        @Override
        public int hashCode() {
            return JSWrapper.entryHashCode(mKey, mValue);
        }

        @Override
        public String toString() {
            return mKey + " = " + mValue;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof JSArray)) {
            return false;
        }
        // Equality and the hash code both delegate to the wrapped arrays, so two wrappers over the
        // same NativeArray are equal.
        return mObject.equals(((JSArray) object).mObject);
    }


    @Override
    public int hashCode() {
        return mObject.hashCode();
    }

    @Override
    public String toString() {
        return toString(this);
    }

}
