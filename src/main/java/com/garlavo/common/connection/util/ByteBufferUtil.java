/*
 * Reads and writes chars, ints, longs and UTF-16 strings in big-endian order straight into a byte
 * array. Writes return the offset just past what they wrote, so calls can chain. Read overloads
 * that take an int[] treat element 0 as a cursor and move it past the value read. Strings carry no
 * length prefix, so callers must record the byte length themselves, which bytesLength gives.
 */
package com.garlavo.common.connection.util;

/**
 * Parse basis type from byte sets.
 */
public final class ByteBufferUtil {
    // Types lengths
    public static final int SIZE_CHAR = 2;
    public static final int SIZE_INT = 4;
    public static final int SIZE_LONG = 8;

    private ByteBufferUtil() {
    }

    public static char readChar(byte[] data, int offset) {
        return (char) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    public static char readChar(byte[] data, int[] offset) {
        return readChar(data, increase(offset, SIZE_CHAR));
    }

    public static int writeChar(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
        return offset + SIZE_CHAR;
    }

    public static int readInt(byte[] data, int offset) {
        // Each byte is masked with 0xFF before shifting because Java bytes are signed; bytes 01 02
        // 03 04 give 0x01020304 = 16909060, while an unmasked 0xFF byte would become -1 and set
        // every bit above it.
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8)
                | (data[offset + 3] & 0xFF);
    }

    public static int readInt(byte[] data, int[] offset) {
        return readInt(data, increase(offset, SIZE_INT));
    }

    public static int writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
        return offset + SIZE_INT;
    }

    public static long readLong(byte[] data, int offset) {
        int high = ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8)
                | (data[offset + 3] & 0xFF);
        int low = ((data[offset + 4] & 0xFF) << 24) | ((data[offset + 5] & 0xFF) << 16) | ((data[offset + 6] & 0xFF) << 8)
                | (data[offset + 7] & 0xFF);
        // The 0xFFFFFFFFL masks keep a negative low half from filling the top 32 bits: bytes 00 00
        // 00 01 FF FF FF FF give high 1 and low -1, combined as 0x1FFFFFFFF = 8589934591.
        return ((long) high & 0xFFFFFFFFL) << 32 | ((long) low & 0xFFFFFFFFL);
    }

    public static long readLong(byte[] data, int[] offset) {
        return readLong(data, increase(offset, SIZE_LONG));
    }

    public static int writeLong(byte[] data, int offset, long value) {
        data[offset] = (byte) (value >> 56);
        data[offset + 1] = (byte) (value >> 48);
        data[offset + 2] = (byte) (value >> 40);
        data[offset + 3] = (byte) (value >> 32);
        data[offset + 4] = (byte) (value >> 24);
        data[offset + 5] = (byte) (value >> 16);
        data[offset + 6] = (byte) (value >> 8);
        data[offset + 7] = (byte) value;
        return offset + SIZE_LONG;
    }

    public static String readString(byte[] data, int offset, int bytesLength) {
        String result = null;
        if (bytesLength > 0) {
            // An odd bytesLength drops the trailing byte, and a length of 0 or less returns null
            // rather than an empty string.
            int length = bytesLength / 2;
            char[] chars = new char[length];
            int c;
            for (int i = 0; i < length; i++) {
                c = offset + i * 2;
                chars[i] = (char) ((data[c] & 0xFF) << 8 | (data[c + 1] & 0xFF));
            }
            result = new String(chars);
        }
        return result;
    }

    public static String readString(byte[] data, int[] offset, int bytesLength) {
        String result = readString(data, offset[0], bytesLength);
        // The cursor moves by twice the decoded length, so it stops on an odd trailing byte
        // instead of skipping it, and a null result leaves it where it was.
        offset[0] += bytesLength(result);
        return result;
    }

    public static int writeString(byte[] data, int offset, String value) {
        if (value != null) {
            int length = value.length();
            char c;
            for (int i = 0; i < length; i++) {
                c = value.charAt(i);
                data[offset + i * 2] = (byte) (c >> 8);
                data[offset + i * 2 + 1] = (byte) c;
            }
            // A null value writes nothing and returns offset unchanged, which matches
            // bytesLength(null) returning 0.
            offset += length * 2;
        }
        return offset;
    }

    public static int bytesLength(String value) {
        return value != null ? value.length() * 2 : 0;
    }

    private static int increase(int[] offset, int value) {
        int result = offset[0];
        offset[0] += value;
        return result;
    }
}
