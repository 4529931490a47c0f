/*
 * Numbers start at 1 because the counter starts at 0 and is incremented before being read; the
 * atomic counter keeps numbers unique across threads.
 */
package com.garlavo.media.control.assist;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids 1, 2, 3, ...
 */
public class IDGenerator {

    private final AtomicInteger mLast = new AtomicInteger();

    public int next() {
        return mLast.incrementAndGet();
    }
}
