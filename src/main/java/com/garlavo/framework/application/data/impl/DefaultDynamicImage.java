/*
 * Immutable pair of an image key and URI, both set once in the constructor; either may be null,
 * since the menu parser passes blank fields as null.
 */
package com.garlavo.framework.application.data.impl;

import com.garlavo.framework.application.data.DynamicImage;

/**
 * A default implementation of DynamicImage.
 *
 * @see DynamicImage
 */
public class DefaultDynamicImage implements DynamicImage {

    private static final long serialVersionUID = 8622435065165902872L;

    private final String key;
    private final String uri;

    public DefaultDynamicImage(final String key, final String uri) {
        this.key = key;
        this.uri = uri;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getUri() {
        return uri;
    }

}
