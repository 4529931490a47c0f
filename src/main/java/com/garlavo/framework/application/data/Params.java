package com.garlavo.framework.application.data;

/**
 * This interface represent a key-value params map.
 *
 */
@SuppressWarnings("unused")
public interface Params {

    /**
     * get the value corresponding to the key.
     *
     * @param key
     * @return null if no value found for the key.
     */
    String get(String key);
}
