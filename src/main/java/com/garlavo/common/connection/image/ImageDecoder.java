/*
 * Declares how a task's image stream is decoded into a bitmap.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface ImageDecoder {

    Bitmap decodeStream(final ImageTask task, final InputStream image) throws OutOfMemoryError;

}
