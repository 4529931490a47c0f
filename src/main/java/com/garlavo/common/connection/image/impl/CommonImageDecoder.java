/*
 * Decodes image streams into Bitmaps through one lazily created shared instance, passing the bytes
 * straight to BitmapFactory with default options.
 */
package com.garlavo.common.connection.image.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlavo.common.connection.image.ImageDecoder;
import com.garlavo.common.connection.image.ImageTask;

import java.io.InputStream;

public class CommonImageDecoder implements ImageDecoder {
    private static CommonImageDecoder sInstance;

    public static CommonImageDecoder getInstance() {
        if (sInstance == null)
            sInstance = new CommonImageDecoder();
        return sInstance;
    }

    @Override
    public Bitmap decodeStream(ImageTask task, InputStream is) throws OutOfMemoryError {
        // The task is ignored, and BitmapFactory returns null when the stream cannot be decoded.
        return BitmapFactory.decodeStream(is);
    }
}
