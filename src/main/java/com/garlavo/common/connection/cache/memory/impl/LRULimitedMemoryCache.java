/*
 * Evicts the least recently used bitmap when BaseLimitedMemoryCache needs room, using an
 * access-ordered LinkedHashMap whose iteration starts at the least recently touched entry.
 */
package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseLimitedMemoryCache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRULimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    private final LinkedHashMap<String, Bitmap> mCache;

    public LRULimitedMemoryCache(int maxSize) {
        super(maxSize);
        // access-ordered map: the eldest entry is the least recently used
        mCache = new LinkedHashMap(10, 1.1f, true);
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        mCache.put(key, value);
    }

    @Override
    protected Bitmap dequeue() {
        Bitmap result = null;
        // Removes the first entry in iteration order, the eldest by access; on an empty map it
        // returns null, which the base class skips when subtracting size.
        Iterator<Map.Entry<String, Bitmap>> it = mCache.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry<String, Bitmap> entry = it.next();
            result = entry.getValue();
            it.remove();
        }
        return result;
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        return mCache.remove(key) != null;
    }

    @Override
    protected void mark(String key, Bitmap value) {
        // The lookup itself moves the key to the most recent end of the access order; its result
        // is not needed.
        mCache.get(key);
    }

    @Override
    protected void destroy() {
        mCache.clear();
    }

    @Override
    protected int sizeOf(Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}
