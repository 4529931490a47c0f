/*
 * Satisfies MemoryCache without storing anything: put reports success, get hands back the passed
 * value, and remove and clear have no effect, so memory caching is effectively switched off.
 */
package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.MemoryCache;

public class FakeMemoryCache implements MemoryCache<String, Bitmap> {

    @Override
    public boolean put(String key, Bitmap value) {
        // do nothing.(fake cache)
        return true;
    }

    @Override
    public Bitmap get(String key, Bitmap value) {
        // do nothing.(fake cache)
        return value;
    }

    @Override
    public void remove(String key, Bitmap value) {
        // do nothing.(fake cache)
    }

    @Override
    public void clear() {
        // do nothing.(fake cache)
    }
}
