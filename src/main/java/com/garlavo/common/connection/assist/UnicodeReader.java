/*
 * Decodes a byte stream as characters, taking the charset from a leading byte order mark when one
 * is present and from the given default otherwise. The first read runs initialize, which peeks up
 * to four bytes through the pushback stream, drops a recognized mark, pushes the other peeked
 * bytes back and builds the InputStreamReader used by all later reads. close releases that reader,
 * or the raw stream if nothing was read.
 */
package com.garlavo.common.connection.assist;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;

public final class UnicodeReader implements Closeable {

    public enum BOM {

        UTF_8("UTF-8", (byte) 0xEF, (byte) 0xBB, (byte) 0xBF),

        UTF_16BE("UTF-16BE", (byte) 0xFE, (byte) 0xFF),

        UTF_16LE("UTF-16LE", (byte) 0xFF, (byte) 0xFE),

        UTF_32BE("UTF_32BE", (byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF),

        UTF_32LE("UTF-32LE", (byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00);

        BOM(final String encoding, final byte... bytes) {
            isSupported = isSupported(encoding);
            this.encoding = encoding;
            this.bytes = bytes;
        }

        /**
         * Returns the mark length when the first bytes of array equal the mark, else -1; length
         * counts the valid bytes, so a short read or end of stream (-1) never matches.
         */
        public int match(final byte[] array, final int length) {
            final byte[] bytes = this.bytes;
            final int bytesLen = bytes.length;

            if (length >= bytesLen) {
                for (int idx = 0; idx < bytesLen; idx += 1) {
                    if (array[idx] != bytes[idx]) {
                        return -1;
                    }
                }
                return bytesLen;
            } else {
                return -1;
            }
        }

        public final boolean isSupported;
        public final String encoding;
        protected final byte[] bytes;

        /**
         * An illegal or null name makes Charset.isSupported throw, which is reported here as
         * false.
         */
        public static boolean isSupported(final String encoding) {
            try {
                return Charset.isSupported(encoding);
            } catch (final RuntimeException ignore) {
                // do nothing.
            }
            return false;
        }
    }

    /**
     * Marks are tried in this order and the first match wins; a longer mark comes before a shorter
     * mark that it begins with.
     */
    private static final BOM[] BOMS_SEQUENCE = {
            BOM.UTF_8, BOM.UTF_32BE, BOM.UTF_32LE, BOM.UTF_16BE, BOM.UTF_16LE
    };
    private static final int BOM_SIZE = 4;

    private final PushbackInputStream mPBInputStream;
    private final String mDefaultEncoding;
    private InputStreamReader mInputStreamReader;

    public UnicodeReader(final InputStream inputStream, final String defaultEncoding) {
        mPBInputStream = new PushbackInputStream(inputStream, BOM_SIZE);
        mDefaultEncoding = defaultEncoding;
    }

    public int read() throws IOException {
        initialize();
        return mInputStreamReader.read();
    }

    public int read(char[] buffer) throws IOException {
        initialize();
        return mInputStreamReader.read(buffer);
    }

    public int read(char[] buffer, int offset, int length) throws IOException {
        initialize();
        return mInputStreamReader.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        if (mInputStreamReader != null) {
            mInputStreamReader.close();
        } else {
            mPBInputStream.close();
        }
    }

    /**
     * Runs only once, since later calls see the reader already set. Example: bytes EF BB BF 41
     * give count 4; UTF_8 matches with length 3, so unread is 1 and only 41 is pushed back.
     * Without a mark, all count bytes go back.
     */
    private void initialize() throws IOException {
        if (mInputStreamReader != null) return;

        final byte[] array = new byte[BOM_SIZE];
        final int count = mPBInputStream.read(array, 0, array.length);
        int unread = count;
        String encoding = mDefaultEncoding;

        for (final BOM bom : BOMS_SEQUENCE) {
            final int len = bom.match(array, count);
            if (len > 0) {
                unread = count - len;
                // A matched but unsupported mark is still consumed while the default encoding is
                // kept.
                if (bom.isSupported) {
                    encoding = bom.encoding;
                }
                break;
            }
        }

        // push back everything after the BOM
        if (unread > 0)
            mPBInputStream.unread(array, count - unread, unread);

        // A null default with no usable mark falls back to the platform default charset.
        if (encoding == null) {
            mInputStreamReader = new InputStreamReader(mPBInputStream);
        } else {
            mInputStreamReader = new InputStreamReader(mPBInputStream, encoding);
        }
    }
}
