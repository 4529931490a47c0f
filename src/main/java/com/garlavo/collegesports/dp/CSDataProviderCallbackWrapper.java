package com.garlavo.collegesports.dp;

import com.garlavo.framework.ui.dp.DataProviderCallback;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Forwards every data provider event to all callbacks registered in {@link #mCallbacks}.
 * <p>
 * A callback added after a request has started is brought up to date with the last known state:
 * it receives the fetched data if {@link #isLoaded()} is set and data exists, then a pre-execute
 * event while the request is running, or the last error if no data could be delivered.
 * </p>
 *
 * @see #addCallback(DataProviderCallback)
 */
public abstract class CSDataProviderCallbackWrapper<T> extends CSDataProviderCallback<T> {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PRE_EXECUTE = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_POST_EXECUTE = 3;

    private final Set<DataProviderCallback<T>> mCallbacks = new LinkedHashSet<DataProviderCallback<T>>();
    private T mData;
    private int mState = STATE_IDLE;
    private DataProviderStatus.Error mError;

    @Override public void onPreExecute(final DataProviderStatus status) {
        mState = STATE_PRE_EXECUTE;
        for (final DataProviderCallback<T> callback : mCallbacks) {
            callback.onPreExecute(status);
        }
    }

    @Override public void onError(final DataProviderStatus status) {
        mState = STATE_ERROR;
        mError = status.getError();
        for (final DataProviderCallback<T> callback : mCallbacks) {
            callback.onError(status);
        }
    }

    @Override public void onPostExecute(final T t, final DataProviderStatus status) {
        // State is set before forwarding, so a callback added during the loop replays this result.
        mState = STATE_POST_EXECUTE;
        mData = t;
        for (final DataProviderCallback<T> callback : new LinkedHashSet<DataProviderCallback<T>>(mCallbacks)) {
            callback.onPostExecute(t, status);
        }
    }

    public void addCallback(final DataProviderCallback<T> callback) {
        if (callback != null) {
            // A callback added while idle gets no replay; only later events reach it.
            if (mState != STATE_IDLE) {
                final DataProviderStatus status = new DataProviderStatus();
                // Cached data is replayed only when the loaded flag is set and an earlier
                // onPostExecute stored non-null data.
                final boolean loaded = isLoaded() && mData != null;
                if (loaded) {
                    callback.onPostExecute(mData, status);
                }
                // While a request runs, the new callback sees pre-execute, marked refreshing when
                // data was just replayed.
                if (mState == STATE_PRE_EXECUTE) {
                    status.setRefreshing(loaded);
                    callback.onPreExecute(status);
                } else if (mState == STATE_ERROR && !loaded) {
                    status.setError(mError);
                    callback.onError(status);
                }
            }
            // Added after the replay so the loops above cannot reach this callback twice; the set
            // ignores a callback already registered, though it still gets the replay.
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(final DataProviderCallback<T> callback) {
        if (callback != null) {
            mCallbacks.remove(callback);
        }
    }

}
