package com.garlavo.common.connection.cache.memory;

/**
 * Base abstract memory cache. Provides basic features for different memory cache realizations. Doesn't store anything.
 */
public abstract class BaseLimitedMemoryCache<K, V> implements MemoryCache<K, V> {

    private final int mMaxSize;
    private int mSize;
    private final Object mSyncLock;

    /**
     * @param maxSize Maximum cache size
     */
    public BaseLimitedMemoryCache(int maxSize) {
        mMaxSize = maxSize;
        mSyncLock = new Object();
    }

    @Override
    public final boolean put(K key, V value) {
        boolean result = false;
        int valueSize = sizeOf(value);
        // A value must be strictly smaller than the limit; otherwise it is not stored and false is
        // returned.
        if (valueSize < mMaxSize) {
            synchronized (mSyncLock) {
                // Evicts until the new value fits. Example: limit 100, used 70, new 40: evict
                // until used is at most 60. This depends on dequeue() returning entries while any
                // size is counted.
                while ((mSize + valueSize) > mMaxSize) {
                    V removedValue = dequeue();
                    if (removedValue != null) {
                        // sizeOf must give the same result as at enqueue time, or mSize drifts.
                        mSize -= sizeOf(removedValue);
                    }
                }
                enqueue(key, value, valueSize);
                mSize += valueSize;
                result = true;
            }
        }
        return result;
    }

    @Override
    public final V get(K key, V value) {
        if (value != null) synchronized (mSyncLock) {
            mark(key, value);
        }
        return value;
    }

    @Override
    public final void remove(K key, V value) {
        if (value != null) synchronized (mSyncLock) {
            // Size is subtracted only when the subclass actually held the value.
            if (dequeue(key, value)) {
                mSize -= sizeOf(value);
            }
        }
    }

    @Override
    public final void clear() {
        synchronized (mSyncLock) {
            destroy();
            mSize = 0;
        }
    }

    /** Returns size of value in bytes. */
    protected abstract int sizeOf(V value);

    /** Adds value of type V to queue of cache */
    protected abstract void enqueue(K key, V value, int size);

    /** Pops oldest added value from queue */
    protected abstract V dequeue();

    /** Pops value of type V from queue */
    protected abstract boolean dequeue(K key, V value);

    /** Marks the value as just-used */
    protected abstract void mark(K key, V value);

    /** Destroys queue of cache */
    protected abstract void destroy();
}
