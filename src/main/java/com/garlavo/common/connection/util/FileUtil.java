/*
 * Static helpers holding no state. One closes a stream and drops any close failure; the other
 * copies one stream into another through a fixed-size buffer.
 */
package com.garlavo.common.connection.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers for the HTTP and image caches.
 */
public final class FileUtil {

    /**
     * Reads 8 KB at a time; each copy allocates its own buffer, so concurrent copies share
     * nothing.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    private FileUtil() {
    }

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** Copies the input to its end into the output; neither stream is closed. */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        // read returns how many bytes it filled, which can be fewer than the buffer holds, so only
        // that many are written; -1 ends the loop.
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }
}
