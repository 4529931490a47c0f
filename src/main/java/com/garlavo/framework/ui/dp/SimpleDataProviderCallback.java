package com.garlavo.framework.ui.dp;

/**
 * No-op adapter so callers override only the callbacks they need.
 */
public class SimpleDataProviderCallback<T> implements DataProviderCallback<T> {

    @Override
    public void onPreExecute(DataProviderStatus status) {
        // Do nothing in default.
    }

    @Override
    public void onPostExecute(T data, DataProviderStatus status) {
        // Do nothing in default.
    }

    @Override
    public void onError(DataProviderStatus status) {
        // Do nothing in default.
    }
}
