/*
 * Loops over the wrapped stream's skip until n bytes are skipped or the stream ends, and returns
 * the count actually skipped.
 */
package com.garlavo.common.connection.assist;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes skip() go all the way, so an image decoder that skips over a slow network stream does not
 * stop early when the underlying skip() returns 0 before the end.
 */
public class FlushedInputStream extends FilterInputStream {

    public FlushedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        // An n of zero or less skips nothing and returns 0 without touching the stream.
        long skipped = 0;
        while (skipped < n) {
            // Asks only for what is still left, so the total never goes past n.
            long step = in.skip(n - skipped);
            if (step == 0) {
                // skip() can return 0 before the end: read one byte to tell the two apart
                if (read() < 0) {
                    // A read of -1 means the end was reached, so fewer than n bytes are reported.
                    break;
                }
                step = 1;
            }
            skipped += step;
        }
        return skipped;
    }
}
