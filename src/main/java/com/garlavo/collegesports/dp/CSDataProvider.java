/*
 * Holds one shared status, built once at class load, that reports a refresh in progress, not
 * served from cache, not modified, with a DATA_NOT_FOUND error.
 */
package com.garlavo.collegesports.dp;

import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderStatus;

public class CSDataProvider extends DataProvider {
    public static final DataProviderStatus SYNC_STATUS = generateSyncStatus();

    private static final DataProviderStatus generateSyncStatus() {
        DataProviderStatus status = new DataProviderStatus();
        status.setRefreshing(true);
        status.setFromCache(false);
        status.setNotModified(true);
        status.setError(DataProviderStatus.Error.DATA_NOT_FOUND);
        return status;
    }
}
