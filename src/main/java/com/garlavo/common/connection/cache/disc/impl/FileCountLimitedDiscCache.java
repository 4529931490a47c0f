package com.garlavo.common.connection.cache.disc.impl;

import com.garlavo.common.connection.cache.disc.BaseDiscCache;
import com.garlavo.common.connection.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Cache which deletes files to keep files count not more than limit. Files with the oldest modification time are deleted first.
 */
public class FileCountLimitedDiscCache extends BaseDiscCache {

    /**
     * 15 * 60 * 1000 = 900000 ms between directory scans.
     */
    private static final long CHECK_FREQUENCY = 15 * 60 * 1_000L; // 15 minutes

    private final int mMaxFileCount;
    private volatile long mLastCheck;

    /**
     * @param cacheDir directory for file caching
     * @param maxFileCount maximum file count
     * @throws IllegalArgumentException if <b>maxFileCount</b> is <b>0</b> or less
     */
    public FileCountLimitedDiscCache(File cacheDir, int maxFileCount) {
        this(cacheDir, defaultGenerator(), maxFileCount);
    }

    /**
     * @param cacheDir directory for file caching
     * @param fileNameGenerator Name generator for cached files
     * @param maxFileCount maximum file count
     * @throws IllegalArgumentException if <b>maxFileCount</b> is <b>0</b> or less
     */
    public FileCountLimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator, int maxFileCount) {
        super(cacheDir, fileNameGenerator);
        mMaxFileCount = maxFileCount;
        if (maxFileCount <= 0) throw new IllegalArgumentException("MaxFileCount must be a positive number.");
    }

    @Override
    public void put(String key, File file) {
        // Eviction goes by modification time, so each put or get refreshes it, and files in use
        // are removed last.
        file.setLastModified(modifiedTimeMillis());
        requestInvalidate();
    }

    @Override
    public File get(String key) {
        File file = super.get(key);
        file.setLastModified(modifiedTimeMillis());
        requestInvalidate();
        return file;
    }

    private void requestInvalidate() {
        long lastCheck = mLastCheck;
        long currTime = System.currentTimeMillis();
        // Skips the scan if the last one was under 15 minutes ago. A last check at or after the
        // current time (clock moved back) forces a scan, and so does the first call.
        if (lastCheck < currTime && (lastCheck + CHECK_FREQUENCY) > currTime) return;
        mLastCheck = currTime;

        String[] array = mCacheDir.list();
        // list() returns null if the directory is missing or unreadable.
        if (array == null) return;

        final int length = array.length;
        if (length <= mMaxFileCount) return;

        int fileCount = 0;
        LinkedFile list = null;
        // Builds the list in reverse listing order; order does not matter because each pass scans
        // all entries.
        for (int pos = 0; pos < length; pos += 1, fileCount += 1) {
            LinkedFile file = new LinkedFile(mCacheDir, array[pos]);
            file.next = list;
            list = file;
        }

        long min = 0L;
        LinkedFile prev1, prev2, file1, file2;
        // Each pass is a full scan, so removing k files costs k times the file count. A file that
        // fails to delete is still unlinked and counted, so the loop always ends.
        while (fileCount > mMaxFileCount && list != null) {
            min = 0L;
            prev1 = null;
            prev2 = null;
            file1 = list;
            file2 = null;
            // find the least recently modified file and its predecessor
            do {
                long val = file1.lastModified();
                if (file2 == null || val < min) {
                    min = val;
                    file2 = file1;
                    prev2 = prev1;
                }
                prev1 = file1;
                file1 = file1.next;
            } while (file1 != null);

            try {
                file2.delete();
            } catch (SecurityException ignore) {
                // do nothing.
            }

            if (prev2 == null) {
                list = file2.next;
            } else {
                prev2.next = file2.next;
            }
            file2.next = null;
            fileCount -= 1;
        }
    }

    /**
     * A File that carries its own link, so the list needs no separate node objects.
     */
    private static class LinkedFile extends File {

        private static final long serialVersionUID = 243509882811884290L;
        LinkedFile next;

        public LinkedFile(File dir, String name) {
            super(dir, name);
        }
    }
}
