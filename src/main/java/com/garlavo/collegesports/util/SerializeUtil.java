/*
 * Round-trips an object through Java serialization and Base64 text. serialize writes the object
 * graph into a byte array and encodes it, and deserialize decodes the text and reads the object
 * back. Both return null for null input and on any failure instead of throwing.
 */
package com.garlavo.collegesports.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores a Serializable in a text column: its Java serialization, in Base64.
 */
public class SerializeUtil {

    /** The object as text, or null when it cannot be serialized. */
    public static String serialize(Serializable object) {
        if (object == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream through try-with-resources flushes its buffered bytes into the array
        // before toByteArray reads them below.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            return null;
        }
        // NO_WRAP gives a single line of text with no newline characters in it.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** The object the text holds, or null when it holds none. */
    public static Object deserialize(String text) {
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
