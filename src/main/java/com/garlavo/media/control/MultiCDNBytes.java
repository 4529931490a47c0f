/*
 * Pairs a CDN host name with a byte count, both fixed when it is built.
 */
package com.garlavo.media.control;

/**
 * The bytes a player has loaded from one CDN host.
 */
public class MultiCDNBytes {
    public final String host;
    public final long bytes;

    public MultiCDNBytes(String host, long bytes) {
        this.host = host;
        this.bytes = bytes;
    }
}
