package com.garlavo.framework.application.collection;

/**
 * This represents a UNDEFINED data <br/>
 *
 */
@SuppressWarnings("rawtypes")
public interface NLUndefined extends NLData {

}
