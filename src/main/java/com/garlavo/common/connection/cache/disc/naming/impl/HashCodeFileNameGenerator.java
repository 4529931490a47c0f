/*
 * Names cache files by the decimal string of the key's String.hashCode, so keys with equal hashes
 * share a file name; getInstance lazily builds one shared generator.
 */
package com.garlavo.common.connection.cache.disc.naming.impl;

import com.garlavo.common.connection.cache.disc.naming.FileNameGenerator;

/**
 * Names image file as the hash code of its key
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

    public static HashCodeFileNameGenerator getInstance() {
        if (sInstance == null) {
            sInstance = new HashCodeFileNameGenerator();
        }
        return sInstance;
    }

    @Override
    public String generate(String key) {
        return String.valueOf(key.hashCode());
    }

    private static HashCodeFileNameGenerator sInstance;
}
