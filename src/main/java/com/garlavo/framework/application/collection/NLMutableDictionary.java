/*
 * Dictionary node whose children callers set by name through put.
 */
package com.garlavo.framework.application.collection;

public interface NLMutableDictionary extends NLData
{
    void put(String name, NLData data);
}
