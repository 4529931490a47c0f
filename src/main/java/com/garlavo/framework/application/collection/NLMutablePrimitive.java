/*
 * Contract for a data node whose single value can be replaced through set.
 */
package com.garlavo.framework.application.collection;

public interface NLMutablePrimitive extends NLData {

    void set(Object aValue);

}
