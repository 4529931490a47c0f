package com.garlavo.common.connection.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Utilities for accessing external (e.g: SD card) storage.
 */
public final class StorageUtil {
    private static final String TAG = "StorageUtil";

    private StorageUtil() {
    }

    /**
     * Returns whether current external storage device is available(mounted).
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns best cache directory for application.
     * <p/>
     * Use android's {@code context.getExternalCacheDir()} first for external storage mounted.
     * <p/>
     * Otherwise {@code context.getCacheDir()}.
     */
    public static File getCacheDirectory(Context context) {
        File result = null;
        // External storage is tried first; the internal cache is used when it is not mounted or
        // its cache directory is missing or cannot be created.
        if (isExternalStorageMounted())
            result = getExternalCacheDirectory(context);
        if (result == null)
            result = context.getCacheDir();
        return result;
    }

    /**
     * Returns individual application cache directory for default best cache directory.
     * <p/>
     * Returns best cache directory in case of creating directory failed.
     */
    public static File getIndividualCacheDirectory(Context context, String cacheDirName) {
        File cacheDir = getCacheDirectory(context);
        File result = new File(cacheDir, cacheDirName);
        // Falls back to the parent cache directory when the subdirectory cannot be created, so
        // callers always get a directory path.
        if (!result.exists() && (!result.mkdirs()))
            result = cacheDir;
        return result;
    }

    /**
     * Returns customized application cache directory in external storage.
     * <p/>
     * Returns {@code context.getCacheDir()} in case of creating external directory failed.
     */
    public static File getSpecifiedCacheDirectory(Context context, String cacheDirPath) {
        // cacheDirPath is relative to the external storage root, not to the app's own cache
        // directory.
        File result = null;
        if (isExternalStorageMounted())
            result = new File(Environment.getExternalStorageDirectory(), cacheDirPath);
        if (result == null || (!result.exists() && !result.mkdirs()))
            result = context.getCacheDir();
        return result;
    }

    /**
     * To avoid media files are scanned by media scanner (e.g: Android Gallery), use this method to
     * make files {@code .nomedia} in the target directory.
     */
    public static void makeNomediaDirectory(File dir) {
        File nomediafile = new File(dir, ".nomedia");
        try {
            // The marker file stops media scanners from indexing the directory; creation failure
            // is only logged.
            if (!nomediafile.exists())
                nomediafile.createNewFile();
        } catch (IOException ioe) {
            Log.w(TAG, "Can't create \".nomedia\" file in " + dir + ".", ioe);
        }
    }

    /**
     * Gets the application's external cache directory, or null if it is unavailable.
     */
    private static File getExternalCacheDirectory(Context context) {
        // Returns null when the directory cannot be obtained or created, so getCacheDirectory can
        // fall back.
        File result = IMPL.getExternalCacheDir(context);
        if (result == null) {
            Log.w(TAG, "No cache directory.");
        } else if (!result.exists()) {
            if (!result.mkdirs()) {
                Log.w(TAG, "Unable to create external cache directory.");
                result = null;
            }
        }
        return result;
    }

    /**
     * The interface for the imp class of compatible storage methods
     */
    private interface StorageCompatImpl {
        /**
         * @see Context#getExternalCacheDir()
         */
        public File getExternalCacheDir(Context context);
    }

    /**
     * The compatible base implement class of storage methods
     */
    private static class BaseStorageCompatImpl implements StorageCompatImpl {

        /**
         * {@inheritDoc}
         *
         * @see Context#getExternalCacheDir()
         */
        @Override
        public File getExternalCacheDir(Context context) {
            // Builds the same path shape that getExternalCacheDir returns on newer platforms.
            String cacheDirPath = "/Android/data/" + context.getPackageName() + "/cache";
            return new File(Environment.getExternalStorageDirectory(), cacheDirPath);
        }
    }

    /**
     * The compatible implement class of storage methods for sdk froyo and later
     */
    private static class FroyoStorageCompatImpl extends BaseStorageCompatImpl {

        /**
         * {@inheritDoc}
         *
         * @see Context#getExternalCacheDir()
         */
        @Override
        @TargetApi(Build.VERSION_CODES.FROYO)
        public File getExternalCacheDir(Context context) {
            return context.getExternalCacheDir();
        }
    }

    /**
     * Chosen once at class load from the SDK level; FROYO and later delegate to
     * Context.getExternalCacheDir.
     */
    private static StorageCompatImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            IMPL = new FroyoStorageCompatImpl();
        else
            IMPL = new BaseStorageCompatImpl();
    }
}
