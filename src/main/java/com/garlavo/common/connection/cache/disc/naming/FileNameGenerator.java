package com.garlavo.common.connection.cache.disc.naming;

/**
 * Generates names for files at disk cache
 */
public interface FileNameGenerator {

    /** Generates unique file name for image defined by URL */
    String generate(String key);
}
