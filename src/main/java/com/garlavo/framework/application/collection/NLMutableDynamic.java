/*
 * Node acting as both mutable primitive and mutable dictionary, and taking a peer node.
 */
package com.garlavo.framework.application.collection;

public interface NLMutableDynamic extends NLMutablePrimitive, NLMutableDictionary
{
    void peer(NLData peer);
}
