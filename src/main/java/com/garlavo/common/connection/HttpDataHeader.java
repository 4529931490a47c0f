/*
 * Serializes a block of cache metadata into a length-prefixed binary form and reads it back or
 * skips over it. The metadata is a content length plus charset, last-modified and e-tag strings.
 * write emits a 4-byte payload length, then the long, then each string after its own 4-byte
 * length. read and skipHeader both start with readHeaderLength, so the stream must sit at that
 * prefix when either is called. After consuming the block, both mark the stream when marking is
 * supported.
 */
package com.garlavo.common.connection;

import com.garlavo.common.connection.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class HttpDataHeader {

    public static final int VERSION = 0;

    public long contentLength = -1L;

    public String charset = null;

    public String lastModified = null;

    public String eTag = null;

    public HttpDataHeader() {
        super();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder(64);
        builder.append("content length(").append(contentLength).append("), ").append("charset(").append(charset)
                .append("), ").append("last modified(").append(lastModified).append("), ").append("e-tag(")
                .append(eTag).append(")");

        return builder.toString();
    }

    public void write(final OutputStream out) throws IOException {
        final int charsetLength = ByteBufferUtil.bytesLength(charset);
        final int lastModifiedLength = ByteBufferUtil.bytesLength(lastModified);
        final int eTagLength = ByteBufferUtil.bytesLength(eTag);
        // Payload size, excluding the leading prefix, is 8 for the long plus a 4-byte length
        // before each string. If the string lengths are 5, 0 and 0, that gives 8+4+5+4+0+4+0 = 25.
        final int allocation = 8 + 4 + charsetLength + 4 + lastModifiedLength + 4 + eTagLength;
        // The extra 4 bytes hold the allocation value itself, which readHeaderLength consumes
        // before read takes the payload.
        final byte[] bytes = new byte[allocation + 4];

        int position = 0;
        // Each write returns the offset just past what it wrote, so the fields are packed back to
        // back in exactly this order.
        position = ByteBufferUtil.writeInt(bytes, position, allocation);
        position = ByteBufferUtil.writeLong(bytes, position, contentLength);
        position = ByteBufferUtil.writeInt(bytes, position, charsetLength);
        position = ByteBufferUtil.writeString(bytes, position, charset);
        position = ByteBufferUtil.writeInt(bytes, position, lastModifiedLength);
        position = ByteBufferUtil.writeString(bytes, position, lastModified);
        position = ByteBufferUtil.writeInt(bytes, position, eTagLength);
        ByteBufferUtil.writeString(bytes, position, eTag);
        out.write(bytes);
    }

    public static HttpDataHeader read(final InputStream in) throws IOException {
        // A prefix of 0 or less is treated as no header, and the method returns null without
        // reading further.
        final int length = readHeaderLength(in);
        final HttpDataHeader header;

        if (length <= 0) {
            header = null;
        } else {
            final byte[] bytes = new byte[length];
            // A single read call may return fewer bytes than requested, so reading repeats until
            // the buffer is full or the stream ends.
            int offset = 0;
            while (offset < length) {
                final int count = in.read(bytes, offset, length - offset);
                if (count < 0) {
                    break;
                }
                offset += count;
            }

            // Records the position just past the header for streams that support marking.
            if (in.markSupported()) {
                in.mark(0);
            }

            header = new HttpDataHeader();
            // Single-element array so readLong, readInt and readString can advance one shared
            // offset in place.
            final int[] position = new int[] {
                    0
            };
            // Fields are read in the same order write emitted them, so changing one side without
            // the other misaligns every later field.
            header.contentLength = ByteBufferUtil.readLong(bytes, position);

            // Byte length of the string that follows, as written by write.
            int size = ByteBufferUtil.readInt(bytes, position);
            header.charset = ByteBufferUtil.readString(bytes, position, size);

            size = ByteBufferUtil.readInt(bytes, position);
            header.lastModified = ByteBufferUtil.readString(bytes, position, size);

            size = ByteBufferUtil.readInt(bytes, position);
            header.eTag = ByteBufferUtil.readString(bytes, position, size);
        }

        return header;
    }

    public static void skipHeader(final InputStream in) throws IOException {
        final int length = readHeaderLength(in);
        if (length > 0) {
            // skip may skip fewer bytes than asked, so skipping repeats until the header is passed
            // or the stream ends.
            long remaining = length;
            while (remaining > 0) {
                final long skipped = in.skip(remaining);
                if (skipped > 0) {
                    remaining -= skipped;
                } else if (in.read() < 0) {
                    break;
                } else {
                    remaining--;
                }
            }

            if (in.markSupported()) {
                in.mark(0);
            }
        }
    }

    /**
     * Consumes the 4-byte prefix that write puts first and decodes it as an int.
     */
    private static int readHeaderLength(final InputStream in) throws IOException {
        final byte[] bytes = new byte[4];
        in.read(bytes);

        return ByteBufferUtil.readInt(bytes, 0);
    }

}
