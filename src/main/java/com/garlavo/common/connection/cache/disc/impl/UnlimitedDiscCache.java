/*
 * A BaseDiscCache whose put does nothing, so files stay until clear removes them; callers write
 * data straight into the file that get returns.
 */
package com.garlavo.common.connection.cache.disc.impl;

import com.garlavo.common.connection.cache.disc.BaseDiscCache;

import java.io.File;

/**
 * A disc cache that keeps every file it is given.
 */
public class UnlimitedDiscCache extends BaseDiscCache {

    public UnlimitedDiscCache(File cacheDir) {
        super(cacheDir);
    }

    @Override
    public void put(String key, File file) {
        // the file is already in the cache directory and nothing is ever evicted
    }
}
