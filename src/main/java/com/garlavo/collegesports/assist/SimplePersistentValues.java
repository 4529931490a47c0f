/*
 * Keeps a bounded, duplicate-free list of strings in SharedPreferences, ordered with the most
 * recent last and stored one entry per indexed key. The Builder validates the settings and creates
 * the instance. The list is read lazily from preferences on first use, changed in memory by add()
 * or clear(), and written back by save(), which rewrites every key from index 0 to limit minus
 * one. All state access goes through one lock object, which lock() exposes so callers can hold it
 * while iterating the live list returned by values().
 */
package com.garlavo.collegesports.assist;

import android.content.SharedPreferences;

import java.util.LinkedList;

public class SimplePersistentValues {

    public static class Builder {

        private boolean mAllowSpace;
        private int mLimit;
        private String mFormat;
        private SharedPreferences mSharedPreferences;

        public Builder setAllowSpace(boolean allowSpace) {
            mAllowSpace = allowSpace;
            return this;
        }

        public Builder setLimit(int limit) {
            mLimit = limit;
            return this;
        }

        public Builder setFormat(String format) {
            mFormat = format;
            return this;
        }

        public Builder setSharedPreferences(SharedPreferences sharedPreferences) {
            mSharedPreferences = sharedPreferences;
            return this;
        }

        /**
         * Requires a limit above zero, a non-blank format and a preferences object; allowSpace
         * defaults to false.
         */
        public SimplePersistentValues build() throws IllegalStateException {
            if (mLimit <= 0) {
                throw new IllegalStateException("Limit must greater than zero.");
            }
            if (mFormat == null || mFormat.trim().length() == 0) {
                throw new IllegalStateException("Format cannot be empty.");
            }
            if (mSharedPreferences == null) {
                throw new IllegalStateException("SharedPreferences cannot be null.");
            }
            return new SimplePersistentValues(mSharedPreferences, mFormat, mLimit, mAllowSpace);
        }

    }


    private final Object mLock = new Object();
    private final int mLimit;
    private final boolean mAllowSpace;
    /**
     * Holds the oldest value at the head and the newest at the tail, and never grows past mLimit.
     */
    private final LinkedList<String> mValues = new LinkedList<String>();
    private final SharedPreferences mSharedPreferences;
    private final String mFormat;
    /**
     * Set by load() or clear(); until then save() writes nothing, so an unloaded instance cannot
     * overwrite stored values with an empty list.
     */
    private boolean mLoaded;

    /**
     * Get the lock object of the {@link SimplePersistentValues} object.<br/>
     *
     * @return the lock object
     */
    public Object lock() {
        return mLock;
    }

    /**
     * Get the value list.
     *
     * @return the value list.
     */
    public LinkedList<String> values() {
        synchronized (mLock) {
            load(false);
            // The internal list itself is returned, so changes a caller makes to it alter what
            // save() later writes.
            return mValues;
        }
    }

    public void load(boolean force) {
        synchronized (mLock) {
            if (force || !mLoaded) {
                mLoaded = true;
                mValues.clear();

                String value;
                // Gaps are skipped, so values stored under keys 0 and 2 load as a two-item list,
                // which the next save() stores under keys 0 and 1.
                for (int i = 0; i < mLimit; ++i) {
                    value = mSharedPreferences.getString(generateKey(i), null);
                    value = generateValue(value);
                    if (value != null) {
                        mValues.add(value);
                    }
                }
            }
        }
    }

    public void add(String value, boolean save) {
        synchronized (mLock) {
            value = generateValue(value);
            if (value != null) {
                load(false);
                // A duplicate is ignored and keeps its old position, while a full list drops its
                // head: with limit 3, adding d to [a, b, c] gives [b, c, d].
                if (!mValues.contains(value)) {
                    if (mValues.size() >= mLimit) {
                        mValues.poll();
                    }
                    mValues.add(value);
                    if (save) {
                        save();
                    }
                }
            }
        }
    }

    public void save() {
        synchronized (mLock) {
            if (mLoaded) {
                final SharedPreferences.Editor editor = mSharedPreferences.edit();
                int index = 0;
                for (final String value : mValues) {
                    editor.putString(generateKey(index), value);
                    ++index;
                }
                // Keys left over past the end of the list are removed, so a shrunken list leaves
                // no stale entries behind.
                for (; index < mLimit; ++index) {
                    editor.remove(generateKey(index));
                }
                editor.commit();
            }
        }
    }

    public void clear() {
        synchronized (mLock) {
            mLoaded = true;
            mValues.clear();
            save();
        }
    }

    private final String generateKey(int index) {
        // The format receives the index as its only argument: "recent_%d" yields "recent_0"
        // through "recent_4" for limit 5.
        return String.format(mFormat, index);
    }

    // Unless spaces are allowed, values are trimmed and blank ones become null.
    private final String generateValue(String value) {
        if (mAllowSpace) {
            return value;
        }
        if (value != null) {
            value = value.trim();
            if (value.length() != 0) {
                return value;
            }
        }
        return null;
    }

    SimplePersistentValues(SharedPreferences sharedPreferences, String format,
            int limit, boolean allowSpace) {
        mAllowSpace = allowSpace;
        mLimit = limit;
        mFormat = format;
        mSharedPreferences = sharedPreferences;
    }

}
