/*
 * Maps each key to a file in the cache directory through the name generator. get, contains and
 * clear all work on that mapping, while put is left to subclasses.
 */
package com.garlavo.common.connection.cache.disc;

import com.garlavo.common.connection.cache.disc.naming.FileNameGenerator;
import com.garlavo.common.connection.cache.disc.naming.impl.HashCodeFileNameGenerator;

import java.io.File;

/**
 * A disc cache keeping one file per key in a directory, named by a {@link FileNameGenerator}.
 * The file for a key is where its data is written; subclasses decide what {@link #put} keeps.
 */
public abstract class BaseDiscCache implements DiscCache {

    /**
     * Protected and not final, so subclasses can read it or point the cache at another directory.
     */
    protected File mCacheDir;
    private final FileNameGenerator mFileNameGenerator;

    public BaseDiscCache(File cacheDir) {
        // Uses the shared HashCodeFileNameGenerator instance when no generator is given.
        this(cacheDir, defaultGenerator());
    }

    public BaseDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        mCacheDir = cacheDir;
        mFileNameGenerator = fileNameGenerator;
    }

    protected static FileNameGenerator defaultGenerator() {
        return HashCodeFileNameGenerator.getInstance();
    }

    /** The time given to a file as it is stored or read. */
    protected long modifiedTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The file for the key, whether or not it holds data yet. */
    @Override
    public File get(String key) {
        // The name comes only from the key, so repeated calls for one key give the same path; no
        // file is created here.
        return new File(mCacheDir, mFileNameGenerator.generate(key));
    }

    @Override
    public boolean contains(String key) {
        // True only once something has written the file that get returns.
        return get(key).exists();
    }

    @Override
    public void clear() {
        // listFiles returns null when the directory is missing or unreadable, which leaves nothing
        // to delete. Only direct entries are removed; File.delete fails on a non-empty
        // subdirectory, and its result is ignored.
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
