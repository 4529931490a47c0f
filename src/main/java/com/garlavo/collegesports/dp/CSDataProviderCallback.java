/*
 * Callback base that adds a loaded flag, false until setLoaded is called; setLoaded returns the
 * callback itself so calls can chain.
 */
package com.garlavo.collegesports.dp;

import com.garlavo.framework.ui.dp.DataProviderCallback;

public abstract class CSDataProviderCallback<T> implements DataProviderCallback<T> {
    private boolean mLoaded;

    public CSDataProviderCallback<T> setLoaded(boolean loaded) {
        mLoaded = loaded;
        return this;
    }

    public boolean isLoaded(){
        return mLoaded;
    }
}
