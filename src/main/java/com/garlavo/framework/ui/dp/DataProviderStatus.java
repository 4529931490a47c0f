/*
 * Mutable record of one task run: a refreshing flag, not-modified and from-cache flags, and an
 * Error that stays null unless a failure was mapped.
 */
package com.garlavo.framework.ui.dp;

public class DataProviderStatus {

    public static enum Error {
        DATA_NOT_FOUND,
        CONNECTION_ERROR,
        DATA_PARSE_ERROR,
        UNKNOWN_ERROR;
    }

    private boolean refreshing;
    private boolean notModified;
    private boolean fromCache;
    private Error error = null;

    /**
     * Returns every field to its starting value, with error back to null. BaseTask calls this
     * before each run so flags from a previous run don't carry over.
     */
    public void reset() {
        setRefreshing(false);
        setNotModified(false);
        setFromCache(false);
        setError(null);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isNotModified() {
        return notModified;
    }

    public void setNotModified(boolean notModified) {
        this.notModified = notModified;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
