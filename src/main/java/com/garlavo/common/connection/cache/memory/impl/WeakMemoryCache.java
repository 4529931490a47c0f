package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseReferenceMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A memory cache which uses weak references for stored values.
 * <p>
 * The garbage collector tends to more aggressively collect the weak reference.
 * </p>
 */
public class WeakMemoryCache extends BaseReferenceMemoryCache<String, Bitmap> {

    public WeakMemoryCache() {
        // do nothing.
    }

    @Override
    protected Reference<Bitmap> generateReference(Bitmap value) {
        return new WeakReference<>(value);
    }
}
