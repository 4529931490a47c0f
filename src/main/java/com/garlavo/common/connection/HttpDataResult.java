/*
 * Holds the outcome of a task: the response text plus two flags copied from the task's ResultType,
 * telling whether it came from cache and whether that cache was dirty. toString prefixes the flags
 * as tags, e.g. "[CACHE] [DIRTY] " before the data.
 */
package com.garlavo.common.connection;

public final class HttpDataResult {

    public final boolean dirty;

    public final boolean cache;

    public final String data;

    HttpDataResult(final String data, final HttpDataTask.ResultType type) {
        super();

        this.dirty = type.dirty;
        this.cache = type.cache;
        this.data = data;
    }

    @Override
    public String toString() {
        String result = null;

        if (cache) {
            result = concat(result, "[CACHE] ");
        }

        if (dirty) {
            result = concat(result, "[DIRTY] ");
        }

        result = concat(result, (data != null ? data : "null"));

        return result;
    }

    /**
     * Null-tolerant append: a null left yields right unchanged, and a null right leaves left as it
     * is.
     */
    private static String concat(String left, String right) {
        if (left != null) {
            if (right != null) {
                left += right;
            }
        } else {
            left = right;
        }

        return left;
    }

}
