/*
 * Tracks a use count per bitmap in a HashMap keyed by the bitmap itself, and evicts the bitmap
 * with the lowest count when BaseLimitedMemoryCache needs room. enqueue starts a new bitmap at 0
 * or bumps one already present, mark adds 1 on each get, and dequeue scans all entries for the
 * minimum.
 */
package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseLimitedMemoryCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Limited cache. Provides auto removing of least frequently used bitmaps if limit of max cache size was exceeded.
 */
public class UsingFreqLimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    private final HashMap<Bitmap, Integer> mCache;

    /**
     * @param maxSize Maximum size of bitmaps cache (in bytes).
     */
    public UsingFreqLimitedMemoryCache(int maxSize) {
        super(maxSize);
        mCache = new HashMap();
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        Integer usage = mCache.get(value);
        mCache.put(value, (usage == null) ? 0 : (usage + 1));
    }

    @Override
    protected Bitmap dequeue() {
        Bitmap resultValue = null;
        int resultUsage = 0;

        Set<Map.Entry<Bitmap, Integer>> entries = mCache.entrySet();
        for (Map.Entry<Bitmap, Integer> entry : entries) {
            Integer usage = entry.getValue();
            // Strict less-than keeps the first minimum met in the map's iteration order; for
            // counts 3, 0, 0 the first 0 reached is chosen. An empty map leaves resultValue null,
            // so null is returned.
            if (resultValue == null || usage < resultUsage) {
                resultValue = entry.getKey();
                resultUsage = usage;
            }
        }

        mCache.remove(resultValue);
        return resultValue;
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        return mCache.remove(value) != null;
    }

    @Override
    protected void mark(String key, Bitmap value) {
        if (value == null) return;
        Integer usage = mCache.get(value);
        if (usage != null) mCache.put(value, usage + 1);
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
