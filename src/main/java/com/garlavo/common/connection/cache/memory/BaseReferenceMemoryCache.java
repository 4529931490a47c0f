/*
 * Stores values through subclass-made references in a synchronized map, so a value can be
 * reclaimed while its key stays mapped. The overloads taking a second MemoryCache layer that cache
 * beside this one: put writes both, get lets it see and replace the value found here, and remove
 * passes it the value found here.
 */
package com.garlavo.common.connection.cache.memory;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base abstract memory cache. Provides basic features for different memory cache realizations.
 */
public abstract class BaseReferenceMemoryCache<K, V> implements MemoryCache<K, V> {

    private final Map<K, Reference<V>> mCache;

    public BaseReferenceMemoryCache() {
        mCache = Collections.synchronizedMap(new HashMap<K, Reference<V>>());
    }

    @Override
    public final boolean put(K key, V value) {
        mCache.put(key, generateReference(value));
        return true;
    }

    @Override
    public final V get(K key, V value) {
        Reference<V> ref = mCache.get(key);
        // A key whose reference was cleared returns null, not the given default.
        return ref != null ? ref.get() : value;
    }

    @Override
    public final void remove(K key, V value) {
        mCache.remove(key);
    }

    @Override
    public final void clear() {
        mCache.clear();
    }

    /** Generates new reference which will store the given value */
    protected abstract Reference<V> generateReference(V value);

    public void put(K key, V value, MemoryCache<K, V> memoryCache) {
        if (memoryCache != null) memoryCache.put(key, value);
        put(key, value);
    }

    public V get(K key, MemoryCache<K, V> memoryCache) {
        V value = get(key, (V) null);
        if (memoryCache != null) value = memoryCache.get(key, value);
        return value;
    }

    public void remove(K key, MemoryCache<K, V> memoryCache) {
        // Looked up first because the other cache removes by value.
        V value = get(key, (V) null);
        if (memoryCache != null) memoryCache.remove(key, value);
        remove(key, value);
    }
}
