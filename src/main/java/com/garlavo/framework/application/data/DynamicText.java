package com.garlavo.framework.application.data;

import java.io.Serializable;

/**
 * This class represented a text item. <br/>
 *
 */
@SuppressWarnings("unused")
public interface DynamicText extends Serializable {

    /**
     * @return the key of the text
     */
    String getKey();

    /**
     * @return the text
     */
    String getText();
}
