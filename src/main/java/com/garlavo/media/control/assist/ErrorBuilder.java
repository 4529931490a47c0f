/*
 * Holds the last message set; set replaces any earlier message, and getMessage returns null until
 * set is first called.
 */
package com.garlavo.media.control.assist;

/**
 * Holds the message of an error found while opening media, reported once the open goes on.
 */
public class ErrorBuilder {

    private CharSequence mMessage;

    public void set(String message) {
        mMessage = message;
    }

    public CharSequence getMessage() {
        return mMessage;
    }
}
