/*
 * Holds one photo's standard-resolution image URL, read from the item's images,
 * standard_resolution object under the key url rather than the field name.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

/**
 * One photo of the Instagram feed's data array.
 */
public class Instagram implements Serializable {

    private static final long serialVersionUID = 1L;

    @AutoFill(path = {"images", "standard_resolution"}, key = "url")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
