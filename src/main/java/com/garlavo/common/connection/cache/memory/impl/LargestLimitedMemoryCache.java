/*
 * Keeps bitmaps in a singly linked list sorted by size from largest to smallest, so eviction
 * through BaseLimitedMemoryCache drops the largest bitmap first. enqueue inserts by size, dequeue
 * pops the head, and dequeue by value unlinks the first equal bitmap; keys are ignored throughout.
 */
package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseLimitedMemoryCache;

/**
 * Limited cache. Provides auto removing of largest bitmaps from cache if limit of max cache size was exceeded.
 */
public class LargestLimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    /**
     * A list node holding the size computed at insertion, so ordering never recomputes it.
     */
    private static class BitmapLink {

        BitmapLink(Bitmap bitmap, int size) {
            this.size = size;
            this.bitmap = bitmap;
        }

        BitmapLink next;
        final int size;
        final Bitmap bitmap;
    }

    private BitmapLink mQueue;

    /**
     * @param maxSize Maximum size of bitmaps cache (in bytes).
     */
    public LargestLimitedMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        BitmapLink prev = null;
        BitmapLink curr = mQueue;
        // Walks past every node at least as large, so equal sizes keep insertion order. Example:
        // with sizes 9, 5, 5 a new 5 lands at the tail, while a new 7 goes between 9 and the first
        // 5.
        while (curr != null) {
            if (curr.size < size) break;
            prev = curr;
            curr = curr.next;
        }
        BitmapLink link = new BitmapLink(value, size);
        link.next = curr;
        if (prev == null) {
            mQueue = link;
        } else {
            prev.next = link;
        }
    }

    @Override
    protected Bitmap dequeue() {
        // Takes the head, which is the largest bitmap, and detaches it from the list.
        BitmapLink link = mQueue;
        mQueue = link.next;
        link.next = null;
        return link.bitmap;
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        boolean result = false;
        BitmapLink prev = null;
        BitmapLink curr = mQueue;
        while (curr != null) {
            // Matches by equals, so only the first equal bitmap is unlinked.
            if (value.equals(curr.bitmap)) {
                result = true;
                if (prev == null) {
                    mQueue = curr.next;
                } else {
                    prev.next = curr.next;
                }
                curr.next = null;
                break;
            } else {
                prev = curr;
                curr = curr.next;
            }
        }
        return result;
    }

    @Override
    protected void mark(String key, Bitmap value) {
        // do nothing.
    }

    @Override
    protected void destroy() {
        mQueue = null;
    }

    @Override
    protected int sizeOf(Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}
