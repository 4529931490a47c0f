package com.garlavo.common.application.extra;

/**
 * Usually an enum; name() is what Extras.key appends after the class name.
 */
public interface ExtraKey {
    /**
     * Required, you must implement the enum method to get the key.
     * @return Extra key
     */
    String name();
}
