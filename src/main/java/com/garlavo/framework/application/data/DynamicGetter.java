package com.garlavo.framework.application.data;

/**
 * This class is designed a getter, it just give a result by a special key. <br/>
 *
 * @param <Key>    the key type
 * @param <Result> the result type
 */
@SuppressWarnings("rawtypes")
public interface DynamicGetter<Key, Result> {

    /**
     * get a result by a key.
     *
     * @param key
     * @return may <code>null</code>
     */
    Result get(Key key);
}
