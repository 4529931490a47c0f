package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseLimitedMemoryCache;

import java.util.LinkedList;

/**
 * Limited cache. Provides auto removing of oldest or least frequently used cache items if limit of max cache size was exceeded. Cache is storing using <b>FIFO (first-in-first-out)</b> principle: when size overflows, the first added bitmap is removed.
 */
public class FIFOLimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    /**
     * Holds bitmaps only. The key is ignored, and a bitmap put twice is queued twice.
     */
    private final LinkedList<Bitmap> mQueue = new LinkedList<Bitmap>();

    /**
     * @param maxSize Maximum size of bitmaps cache (in bytes).
     */
    public FIFOLimitedMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        mQueue.add(value);
    }

    @Override
    protected Bitmap dequeue() {
        // Oldest first; null when empty.
        return mQueue.poll();
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        // Removes only the first equal bitmap.
        return mQueue.remove(value);
    }

    /**
     * Reads never change eviction order.
     */
    @Override
    protected void mark(String key, Bitmap value) {
        // do nothing.
    }

    @Override
    protected void destroy() {
        mQueue.clear();
    }

    @Override
    protected int sizeOf(Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}
