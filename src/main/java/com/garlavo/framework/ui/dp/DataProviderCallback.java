/*
 * Stage hooks that BaseTask calls, each passed the task's shared status.
 */
package com.garlavo.framework.ui.dp;

public interface DataProviderCallback<T> {
    void onPreExecute(DataProviderStatus status);

    void onPostExecute(T data, DataProviderStatus status);

    void onError(DataProviderStatus status);
}
