package com.garlavo.common.connection.cache.disc;

import java.io.File;

/**
 * Disk cache interface
 */
public interface DiscCache {

    /**
     * Returns file object which is mapped for incoming URL. File must exists on SD card at moment when it returned
     * from this method.
     *
     * @param key url key
     * @return file with data or <b>null</b>
     */
    File get(String key);

    /**
     * Stores data into cache
     *
     * @param key url key
     * @param file file with data
     */
    void put(String key, File file);

    /**
     * Indicates whether the item with the specified URL is in the cache.
     *
     * @param key url key
     * @return <b>true</b> - if corresponding file is in the cache;
     *         <b>false</b> - otherwise
     */
    boolean contains(String key);

    /** Clears disk cache */
    void clear();
}
