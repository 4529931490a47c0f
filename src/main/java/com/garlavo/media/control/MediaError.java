/*
 * Holds the what and extra codes and the message of a player's last error, and formats them as one
 * line of text.
 */
package com.garlavo.media.control;

/**
 * The last error a player reported: its what and extra codes and message.
 */
public class MediaError {
    public int what;
    public int extra;
    public String message;

    /** Appends a line describing the error to the buffer and returns the buffer. */
    public CharSequence append(StringBuffer sb) {
        // For example, what 1, extra -1004 and a null message give "Player error (1, -1004)" with
        // no colon; the buffer returned is the one passed in.
        sb.append("Player error (").append(what).append(", ").append(extra).append(")");
        if (message != null) {
            sb.append(": ").append(message);
        }
        return sb;
    }
}
