package com.garlavo.framework.application.data;

import java.io.Serializable;

/**
 * This class represented a image item. <br/>
 *
 */
@SuppressWarnings("unused")
public interface DynamicImage extends Serializable {

    /**
     * @return the key of the image
     */
    String getKey();

    /**
     * @return the uri of the image
     */
    String getUri();
}
