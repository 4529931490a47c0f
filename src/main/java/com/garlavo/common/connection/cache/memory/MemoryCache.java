package com.garlavo.common.connection.cache.memory;

/**
 * Generic memory cache interface
 */
public interface MemoryCache<K, V> {

    /**
     * Puts value into cache by key
     *
     * @return <b>true</b> - if value was put into cache successfully, <b>false</b> - if value was <b>not</b> put into cache
     */
    boolean put(K key, V value);

    /**
     * Returns value by key, or the given value depending on the implementation.
     *
     * @param key   url key
     * @param value default value
     * @return corresponding value
     */
    V get(K key, V value);

    /**
     * Removes item by key
     *
     * @param key url key
     */
    void remove(K key, V value);

    /** Removes all items from cache */
    void clear();
}
