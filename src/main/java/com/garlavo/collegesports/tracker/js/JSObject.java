/*
 * Presents a Rhino NativeObject as a java.util.Map. Reads pass every value through JS.convert, and
 * writes unwrap JSWrapper values back to Rhino objects, so nested objects and arrays surface as
 * JSObject and JSArray. The values and entry views wrap the object's own collections and convert
 * lazily during iteration, while keySet returns the raw key set. JSObjectBuilder fills one lazily
 * created instance with string pairs.
 */
package com.garlavo.collegesports.tracker.js;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.NativeObject;

@SuppressWarnings({"NullableProblems"})
public class JSObject extends JSWrapper implements java.util.Map<Object, Object> {

    private final NativeObject mObject;

    public JSObject() {
        this(new NativeObject());
    }

    public JSObject(NativeObject object) {
        mObject = object;
    }

    @Override
    public NativeObject raw() {
        return mObject;
    }

    @Override
    public int size() {
        return mObject.size();
    }

    @Override
    public boolean isEmpty() {
        return mObject.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return mObject.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // Wrappers are unwrapped so that a JSObject or JSArray matches the Rhino object it holds.
        return mObject.containsValue(value instanceof JSWrapper ? ((JSWrapper) value).raw() : value);
    }

    @Override
    public Object get(Object key) {
        // A nested object comes back wrapped, and a whole double such as 5.0 comes back as Integer
        // 5.
        return JS.convert(mObject.get(key));
    }

    // String and Integer keys go through Rhino's property put, and the old value they return is
    // already converted. Any other key falls back to the object's Map put, which returns the raw
    // previous value.
    @Override
    public Object put(Object key, Object value) {
        if (value instanceof JSWrapper) {
            value = ((JSWrapper) value).raw();
        }
        final Object old;
        if (key instanceof String) {
            old = get(key);
            mObject.put((String) key, mObject, value);
        } else if (key instanceof Integer) {
            old = get(key);
            mObject.put((Integer) key, mObject, value);
        } else {
            old = mObject.put(key, value);
        }
        return old;
    }

    @Override
    public Object remove(Object key) {
        // Mirrors put: String and Integer keys are deleted as named or indexed properties, and
        // other keys go through the Map remove.
        final Object old;
        if (key instanceof String) {
            old = get(key);
            mObject.delete((String) key);
        } else if (key instanceof Integer) {
            old = get(key);
            mObject.delete((Integer) key);
        } else {
            old = mObject.remove(key);
        }
        return old;
    }

    @Override
    public void putAll(Map<? extends Object, ? extends Object> m) {
        if (m != null) {
            for (Entry<?, ?> entry : m.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void clear() {
        mObject.clear();
    }

    @Override
    public Set<Object> keySet() {
        // Returned as Rhino reports the keys, with no conversion or wrapping.
        return mObject.keySet();
    }

    @Override
    public Collection<Object> values() {
        return new InnerValueCollection(mObject.values());
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return new InnerEntrySet(mObject.entrySet());
    }

    private static abstract class InnerIterator<T> implements Iterator<T> {

        /**
         * Removal is delegated to the underlying iterator, so it deletes from the wrapped object.
         */
        final Iterator<T> mIterator;

        InnerIterator(Iterator<T> iterator) {
            mIterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return mIterator.hasNext();
        }

        @Override
        public T next() {
            return convert(mIterator.next());
        }

        @Override
        public void remove() {
            mIterator.remove();
        }

        /**
         * Each subclass decides how a raw element becomes what next returns.
         */
        protected abstract T convert(T value);
    }

    private static class InnerValueCollection extends AbstractCollection<Object> {

        private final Collection<Object> mCollection;

        InnerValueCollection(Collection<Object> collection) {
            mCollection = collection;
        }

        @Override
        public Iterator<Object> iterator() {
            return new InnerIterator<Object>(mCollection.iterator()) {
                @Override
                protected Object convert(Object value) {
                    return JS.convert(value);
                }
            };
        }

        @Override
        public int size() {
            return mCollection.size();
        }

    }

    private static class InnerEntrySet extends AbstractSet<Entry<Object, Object>> {

        private final Set<Entry<Object, Object>> mSet;

        InnerEntrySet(Set<Entry<Object, Object>> set) {
            mSet = set;
        }

        @Override
        public Iterator<Entry<Object, Object>> iterator() {
            return new InnerIterator<Entry<Object, Object>>(mSet.iterator()) {
                @Override
                protected Entry<Object, Object> convert(Entry<Object, Object> value) {
                    // Entries are wrapped here rather than converted, so getValue converts again
                    // each time it is called.
                    return new InnerEntry<>(value);
                }
            };
        }

        @Override
        public int size() {
            return mSet.size();
        }

    }

    private static class InnerEntry<T> implements Entry<T, Object> {

        final Entry<T, Object> mEntry;

        InnerEntry(Entry<T, Object> entry) {
            mEntry = entry;
        }

        @Override
        public T getKey() {
            return mEntry.getKey();
        }

        @Override
        public Object getValue() {
            return JS.convert(mEntry.getValue());
        }

        @Override
        public Object setValue(Object object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object o) {
            // Another InnerEntry is unwrapped so that both sides compare their raw underlying
            // entries.
            return JSWrapper.entryEquals(mEntry, o instanceof InnerEntry ? ((InnerEntry) o).mEntry : o);
        }

        @Override
        public int hashCode() {
            // Hashes the raw entry, matching the raw comparison in equals.
            return mEntry.hashCode();
        }

        @Override
        public String toString() {
            return getKey() + " = " + getValue();
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        if (!(object instanceof JSObject)) {
            return false;
        } else {
            // Two wrappers are equal when their NativeObjects are equal by the object's own
            // equals.
            return mObject.equals(((JSObject) object).mObject);
        }
    }

    @Override
    public int hashCode() {
        return mObject.hashCode();
    }

    @Override
    public String toString() {
        return toString(this);
    }

    // Collects string pairs into one JSObject created on the first put or build. The reset method
    // drops that object so the next put starts a new one, and initialize runs again as a hook for
    // subclasses.
    public static class JSObjectBuilder {

        private JSObject mObject;

        public JSObjectBuilder() {
            this(null);
        }

        public JSObjectBuilder(JSObject object) {
            mObject = object;
            initialize();
        }

        protected void initialize() {

        }

        public JSObjectBuilder put(String key, String value) {
            getObject().put(key, value);
            return this;
        }

        public JSObjectBuilder reset() {
            mObject = null;
            initialize();
            return this;
        }

        /**
         * Returns the live instance, not a copy, so later puts on this builder still change it
         * until reset is called.
         */
        public JSObject build() {
            return getObject();
        }

        private JSObject getObject() {
            if (mObject == null) {
                mObject = new JSObject();
            }
            return mObject;
        }
    }

}
