/*
 * Serializes a fixed header, a version int then a lastModified long, to bytes, a stream or the
 * start of a file, and parses it back. array builds the bytes that update and write emit, while
 * read and skipImageHeader consume SIZE bytes so that the stream is left at the data after the
 * header.
 */
package com.garlavo.common.connection.image;

import com.garlavo.common.connection.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ImageHeader
{
    /**
     * Four bytes for the int plus eight for the long.
     */
    public static final int SIZE = 12;

    public final int version;
    public final long lastModified;

    public ImageHeader(int version, long lastModified)
    {
        this.version = version;
        this.lastModified = lastModified;
    }

    public byte[] array()
    {
        // ByteBuffer defaults to big-endian, and read decodes with the same default order.
        ByteBuffer stream = ByteBuffer.allocate(SIZE);
        stream.putInt(version);
        stream.putLong(lastModified);
        return stream.array();
    }

    public void update(File file) throws IOException
    {
        RandomAccessFile stream = null;
        try
        {
            // Mode rw writes at offset 0, so it overwrites only the first SIZE bytes and leaves
            // the rest of the file untouched.
            stream = new RandomAccessFile(file, "rw");
            stream.write(array());
        }
        finally
        {
            FileUtil.closeQuietly(stream);
        }
    }

    public void write(OutputStream stream) throws IOException
    {
        stream.write(array());
    }

    public static ImageHeader read(InputStream stream) throws IOException
    {
        byte[] bytes = new byte[SIZE];
        stream.read(bytes);

        // Where marks are supported, this marks the position just past the header.
        if (stream.markSupported())
        {
            stream.mark(0);
        }

        ByteBuffer buffer = ByteBuffer.allocate(SIZE);
        buffer.put(bytes);
        ((Buffer) buffer).rewind();

        int version = buffer.getInt();
        long lastModified = buffer.getLong();

        return new ImageHeader(version, lastModified);
    }

    public static void skipImageHeader(InputStream stream) throws IOException
    {
        stream.skip(SIZE);

        if (stream.markSupported())
        {
            stream.mark(0);
        }
    }

    @Override
    public String toString()
    {
        return "version(" + version + "), "
            + "lastModified(" + lastModified + ")";
    }
}
