/*
 * Array node that callers extend by appending children in order.
 */
package com.garlavo.framework.application.collection;

public interface NLMutableArray extends NLData
{
    void add(NLData data);
}
