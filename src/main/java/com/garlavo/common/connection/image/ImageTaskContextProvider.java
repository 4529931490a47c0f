/*
 * Exposes an ImageTaskContext through a single getter.
 */
package com.garlavo.common.connection.image;

public interface ImageTaskContextProvider
{
    ImageTaskContext getImageTaskContext();
}
