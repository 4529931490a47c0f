package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseReferenceMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * A memory cache which uses soft references for stored values.
 */
public class UnlimitedMemoryCache extends BaseReferenceMemoryCache<String, Bitmap> {

    public UnlimitedMemoryCache() {
        // do nothing.
    }

    @Override
    protected Reference<Bitmap> generateReference(Bitmap value) {
        return new SoftReference<>(value);
    }
}
