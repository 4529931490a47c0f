/*
 * An immutable key and text pair, with both fields set once in the constructor and returned as
 * they are.
 */
package com.garlavo.framework.application.data.impl;

import com.garlavo.framework.application.data.DynamicText;

/**
 * A default implementation of DynamicText.
 *
 * @see DynamicText
 */
public class DefaultDynamicText implements DynamicText {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String text;

    /**
     * Either argument may be null; the menu parser passes null for absent or blank fields.
     */
    public DefaultDynamicText(final String key, final String text) {
        this.key = key;
        this.text = text;
    }

    /**
     * Returns null when the constructor was given null, so callers must check.
     */
    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getText() {
        return text;
    }

}
