/*
 * Holds the fixed settings an ImageFetcher copies into its tasks and uses to size its pools and
 * choose its caches. Values are gathered in the nested Builder, whose build() checks the simple
 * values, fills any unset disc cache, memory cache, decoder and callback with defaults, and then
 * copies every field into a new configuration. The fields are package-private so fetcher code
 * reads them directly.
 */
package com.garlavo.common.connection.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.disc.DiscCache;
import com.garlavo.common.connection.cache.disc.impl.FileCountLimitedDiscCache;
import com.garlavo.common.connection.cache.disc.impl.UnlimitedDiscCache;
import com.garlavo.common.connection.cache.memory.MemoryCache;
import com.garlavo.common.connection.cache.memory.impl.FIFOLimitedMemoryCache;
import com.garlavo.common.connection.image.impl.CommonImageDecoder;
import com.garlavo.common.connection.image.impl.CommonImageFetchingCallback;
import com.garlavo.common.connection.util.StorageUtil;

import java.io.File;
import java.util.Random;

public final class ImageFetcherConfiguration {

    /**
     * Logging happens only when this flag and the fetcher's global switch are both on.
     */
    final boolean           logging;
    /**
     * Copied from the builder; true after reset.
     */
    final boolean           handleOutOfMemory;
    /**
     * Last fallback version for tasks. validate rejects negatives, so this can never be the -1
     * unset marker.
     */
    final int               version;
    /**
     * Given to tasks whose stub image is -1; 0 after reset and never negative.
     */
    final int               stubImage;
    /**
     * Given to tasks whose error image is -1; 0 after reset and never negative.
     */
    final int               errorImage;
    final int               readTimeout;
    final int               connectTimeout;
    /**
     * Size passed to the remote pool executor; always greater than 0.
     */
    final int               remoteThreadPoolSize;
    /**
     * Size passed to the cached pool executor; always greater than 0.
     */
    final int               cachedThreadPoolSize;
    /**
     * Given to tasks whose disc cache mode is null; never null itself.
     */
    final ImageTask.Mode    discCacheMode;
    /**
     * Given to tasks whose memory cache mode is null; never null itself.
     */
    final ImageTask.Mode    memoryCacheMode;
    /**
     * Never null after build; the fetcher checks it for a task's key to choose between its cached
     * pool and its remote pool.
     */
    final DiscCache         discCache;
    /**
     * Never null after build; passed along with the shared weak cache on every lookup and store,
     * and cleared by the fetcher's shutdown.
     */
    final MemoryCache<String, Bitmap> memoryCache;
    final ImageDecoder      decoder;
    final ImageFetchingCallback    callback;

    /**
     * Reached only from build, after fill, so the disc cache, memory cache, decoder and callback
     * are all set.
     */
    private ImageFetcherConfiguration(final Builder builder) {
        logging                 = builder.logging;
        handleOutOfMemory       = builder.handleOutOfMemory;
        version                 = builder.version;
        stubImage               = builder.stubImage;
        errorImage              = builder.errorImage;
        readTimeout             = builder.readTimeout;
        connectTimeout          = builder.connectTimeout;
        remoteThreadPoolSize    = builder.remoteThreadPoolSize;
        cachedThreadPoolSize    = builder.cachedThreadPoolSize;
        discCacheMode           = builder.discCacheMode;
        memoryCacheMode         = builder.memoryCacheMode;
        discCache               = builder.discCache;
        memoryCache             = builder.memoryCache;
        decoder                 = builder.decoder;
        callback                = builder.callback;
    }

    public static final class Builder {

        public static final int     DEFAULT_READ_TIMEOUT                    = 20000;
        public static final int     DEFAULT_CONNECT_TIMEOUT                 = 5000;
        /**
         * 1024 * 1024 * 4 = 4,194,304, passed to the default FIFO memory cache.
         */
        public static final int     DEFAULT_MEMORY_CACHE_SIZE               = 1024 * 1024 * 4;
        /**
         * File count for the default disc cache; a count of 0 or less gives an unlimited cache
         * instead.
         */
        public static final int     DEFAULT_DISC_CACHE_COUNT                = 4000;
        public static final int     DEFAULT_THREAD_POOL_SIZE                = 3;
        /**
         * reset applies only DEFAULT_DISC_CACHE_DIRECTORY; these three names are not used inside
         * this class.
         */
        public static final String  DEFAULT_THEMED_DISC_CACHE_DIRECTORY     = "images-themed";
        public static final String  DEFAULT_TEMPORARY_DISC_CACHE_DIRECTORY  = "images-temporary";
        public static final String  DEFAULT_PERSISTENT_DISC_CACHE_DIRECTORY = "images-persistent";
        public static final String  DEFAULT_DISC_CACHE_DIRECTORY            = "images-cache";

        /**
         * Used only by fill, to locate the default disc cache directory.
         */
        private final Context   context;
        private boolean         logging;
        private boolean         handleOutOfMemory;
        private int             version;
        private int             stubImage;
        private int             errorImage;
        private int             readTimeout;
        private int             connectTimeout;
        private int             remoteThreadPoolSize;
        private int             cachedThreadPoolSize;
        /**
         * Read only when fill builds the default memory cache.
         */
        private int             memoryCacheSize;
        /**
         * Read only when fill builds the default disc cache.
         */
        private int             discCacheCount;
        private String          discCacheDirectory;
        private ImageTask.Mode  discCacheMode;
        private ImageTask.Mode  memoryCacheMode;
        private DiscCache       discCache;
        private MemoryCache<String, Bitmap>                  memoryCache;
        private ImageDecoder    decoder;
        private ImageFetchingCallback  callback;

        public Builder(final Context context) {
            this(context, true);
        }

        /**
         * With reset false every field keeps its Java default, so pool sizes stay 0 and the modes
         * stay null. build then fails unless those are set.
         */
        public Builder(final Context context, final boolean reset) {
            this.context = context;
            if (reset) {
                reset();
            }
        }

        /**
         * Clears the supplied caches, decoder and callback to null so build creates defaults, and
         * sets both pool sizes to 3 and both cache modes to ENABLED.
         */
        public Builder reset() {
            logging                 = true;
            handleOutOfMemory       = true;
            version                 = 0;
            stubImage               = 0;
            errorImage              = 0;
            readTimeout             = DEFAULT_READ_TIMEOUT;
            connectTimeout          = DEFAULT_CONNECT_TIMEOUT;
            discCacheCount          = DEFAULT_DISC_CACHE_COUNT;
            memoryCacheSize         = DEFAULT_MEMORY_CACHE_SIZE;
            remoteThreadPoolSize    = DEFAULT_THREAD_POOL_SIZE;
            cachedThreadPoolSize    = DEFAULT_THREAD_POOL_SIZE;
            discCacheDirectory      = DEFAULT_DISC_CACHE_DIRECTORY;
            discCacheMode           = ImageTask.Mode.ENABLED;
            memoryCacheMode         = ImageTask.Mode.ENABLED;
            discCache               = null;
            memoryCache             = null;
            decoder                 = null;
            callback             = null;
            return this;
        }

        public Builder setLogging(final boolean logging) {
            this.logging = logging;
            return this;
        }

        public Builder setHandleOutOfMemory(final boolean handleOutOfMemory) {
            this.handleOutOfMemory = handleOutOfMemory;
            return this;
        }

        public Builder setVersion(final int version) {
            this.version = version;
            return this;
        }

        public Builder setVersionRandomly() {
            version = Math.abs(new Random().nextInt());
            return this;
        }

        public Builder setStubImage(final int resDrawable) {
            stubImage = resDrawable;
            return this;
        }

        public Builder setErrorImage(final int resDrawable) {
            errorImage = resDrawable;
            return this;
        }

        /**
         * Applies one value to both the read and the connect timeout.
         */
        public Builder setTimeout(final int timeout) {
            readTimeout = connectTimeout = timeout;
            return this;
        }

        public Builder setTimeout(final int readTimeout, final int connectTimeout) {
            this.readTimeout = readTimeout;
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Ignored when a disc cache is supplied with setDiscCache.
         */
        public Builder setDiscCacheCount(final int discCacheCount) {
            this.discCacheCount = discCacheCount;
            return this;
        }

        /**
         * Ignored when a memory cache is supplied with setMemoryCache; otherwise it must be
         * greater than 0.
         */
        public Builder setMemoryCacheSize(final int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        /**
         * Applies one size to both pools.
         */
        public Builder setThreadPoolSize(final int threadPoolSize) {
            remoteThreadPoolSize = cachedThreadPoolSize = threadPoolSize;
            return this;
        }

        public Builder setThreadPoolSize(final int remoteThreadPoolSize, final int cachedThreadPoolSize) {
            this.remoteThreadPoolSize = remoteThreadPoolSize;
            this.cachedThreadPoolSize = cachedThreadPoolSize;
            return this;
        }

        /**
         * Ignored when a disc cache is supplied; a null directory fails build only when the
         * default disc cache must be created.
         */
        public Builder setDiscCacheDirectory(final String discCacheDirectory) {
            this.discCacheDirectory = discCacheDirectory;
            return this;
        }

        public Builder setDiscCacheMode(final ImageTask.Mode discCacheMode) {
            this.discCacheMode = discCacheMode;
            return this;
        }

        public Builder setMemoryCacheMode(final ImageTask.Mode memoryCacheMode) {
            this.memoryCacheMode = memoryCacheMode;
            return this;
        }

        public Builder setDiscCache(final DiscCache discCache) {
            this.discCache = discCache;
            return this;
        }

        public Builder setMemoryCache(final MemoryCache<String, Bitmap> memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder setDecoder(final ImageDecoder decoder) {
            this.decoder = decoder;
            return this;
        }

        public Builder setCallback(final ImageFetchingCallback callback) {
            this.callback = callback;
            return this;
        }

        @Deprecated
        public Builder setImageFetchingCallback(final ImageFetchingCallback callback) {
            return setCallback(callback);
        }

        /**
         * validate runs before fill, so bad simple values throw before any directory is looked up
         * or cache created. fill stores its defaults in the builder, so a second build reuses the
         * same cache, decoder and callback instances.
         */
        public ImageFetcherConfiguration build() throws IllegalStateException {
            validate();
            fill();
            return new ImageFetcherConfiguration(this);
        }

        /**
         * Only null members are filled. For example, with no disc cache set and a count of 4000, a
         * FileCountLimitedDiscCache capped at 4000 is created; with a count of 0 an
         * UnlimitedDiscCache is created instead.
         */
        private void fill() {
            if (discCache == null) {
                validateDiscCache();
                final File directory = StorageUtil.getIndividualCacheDirectory(context, discCacheDirectory);
                if (discCacheCount <= 0) {
                    discCache = new UnlimitedDiscCache(directory);
                } else {
                    discCache = new FileCountLimitedDiscCache(directory, discCacheCount);
                }
            }

            if (memoryCache == null) {
                validateMemoryCache();
                memoryCache = new FIFOLimitedMemoryCache(memoryCacheSize);
            }

            if (decoder == null) {
                decoder = CommonImageDecoder.getInstance();
            }

            if (callback == null) {
                callback = CommonImageFetchingCallback.getInstance();
            }
        }

        /**
         * Version, stub and error image accept 0 but reject any negative value, including the -1
         * that marks an unset task field. Both pool sizes must be at least 1, and both modes must
         * be non-null.
         */
        private void validate() throws IllegalStateException {
            if (version < 0) {
                throw new IllegalStateException("Version must be a positive number.");
            }

            if (stubImage < 0) {
                throw new IllegalStateException("Stub image must be a positive number.");
            }

            if (errorImage < 0) {
                throw new IllegalStateException("Error image must be a positive number.");
            }

            if (remoteThreadPoolSize <= 0) {
                throw new IllegalStateException("Remote thread pool size must be greater than 0.");
            }

            if (cachedThreadPoolSize <= 0) {
                throw new IllegalStateException("Cached thread pool size must be greater than 0.");
            }

            if (discCacheMode == null) {
                throw new IllegalStateException("Disc cache mode must be specificed.");
            }

            if (memoryCacheMode == null) {
                throw new IllegalStateException("Memory cache mode must be specificed.");
            }
        }

        /**
         * Checked only when fill must build the default disc cache.
         */
        private void validateDiscCache() throws IllegalStateException {
            if (discCacheDirectory == null) {
                throw new IllegalStateException("Disc cache directory can not be null.");
            }
        }

        /**
         * Checked only when fill must build the default memory cache; a size of 0 throws.
         */
        private void validateMemoryCache() throws IllegalStateException {
            if (memoryCacheSize <= 0) {
                throw new IllegalStateException("Memory cache size must be greater than 0.");
            }
        }

    }

}
