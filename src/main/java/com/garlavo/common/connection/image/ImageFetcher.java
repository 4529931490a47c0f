/*
 * Accepts image tasks, fills their unset fields from a configuration, then answers from memory or
 * queues them on one of two pools. An image already on disc goes to the cached pool and anything
 * else to the remote pool; the cached pool's processor is given the remote pool. Every instance
 * joins a static weakly linked list, so static poke, cancel and shutdown calls reach each fetcher
 * still alive. A weak memory cache, a roster of which key each view last asked for and a per-key
 * lock roster are static and shared by all fetchers.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.garlavo.common.connection.cache.memory.impl.WeakMemoryCache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class ImageFetcher {

    private static final String TAG = "ImageFetcher";

    /**
     * Global switch; messages are logged only when this and the configuration's logging flag are
     * both true.
     */
    private static boolean sLogging;

    private static final String ERROR_NOT_INITIALIZED = "Image fetcher [%s] has not been added.";

    private static final String LOG_TRY_FETCH_IMAGE_BY_URI = "Try fetch image by URI - [%s].";
    private static final String LOG_TRY_FETCH_IMAGE_FROM_DISC_CACHE =
            "Try fetch image from disc cache - [%s].";
    private static final String LOG_GET_IMAGE_FROM_MEMORY_CACHE =
            "Get image from memory cache - [%s].";

    private static final SparseArray<ImageFetcher> FETCHERS = new SparseArray<ImageFetcher>();

    /**
     * Cleared by shutdown; once false, innerExecute queues nothing and execute recycles every task
     * passed in.
     */
    private volatile boolean mRunning = true;
    /**
     * -1 means unset, in which case tasks fall back to the configuration's version.
     */
    private int mVersion = -1;

    private final ImageTaskHandler mHandler;
    private final ImageFetcherConfiguration mConfiguration;
    private final ImageTaskPoolExecutor mRemotePoolExecutor;
    private final ImageTaskPoolExecutor mCachedPoolExecutor;

    /**
     * Shared by all fetchers; each get and put also passes the calling fetcher's own configured
     * memory cache.
     */
    private static final WeakMemoryCache MEMORY_CACHE = new WeakMemoryCache();

    /**
     * Maps each indicator to the key it last asked for. Weak keys let a discarded indicator drop
     * out, and the synchronized wrapper lets several threads read and write it.
     */
    private static final Map<Object, String> VIEWS_ROSTER =
            Collections.synchronizedMap(new WeakHashMap<Object, String>());
    /**
     * Gives tasks with the same key the same lock while some strong reference to that key string
     * remains.
     */
    private static final Map<String, ReentrantLock> LOCKS_ROSTER = new WeakHashMap<String, ReentrantLock>();

    /**
     * Collects WeakLinks whose fetcher was garbage collected so expungeStaleLinks can unlink them.
     */
    private static final ReferenceQueue<ImageFetcher> REFERENCE_QUEUE = new ReferenceQueue<ImageFetcher>();
    /**
     * Head of the weak fetcher list, newest fetcher first.
     */
    private static WeakLink sWeakPool;

    private static ImageFetcher sThemedFetcher;
    private static ImageFetcher sTemporaryFetcher;
    private static ImageFetcher sPersistentFetcher;

    /**
     * The remote pool is built first because the cached pool's processor takes it, and register
     * runs last so the weak list only ever holds a fully built fetcher.
     */
    public ImageFetcher(final ImageFetcherConfiguration configuration) {
        mConfiguration = configuration;
        mHandler = new ImageTaskHandler();

        mRemotePoolExecutor = new ImageTaskPoolExecutor(
                configuration.remoteThreadPoolSize,
                new ImageTaskProcessor.RemoteImageTaskProcessor(configuration));

        mCachedPoolExecutor = new ImageTaskPoolExecutor(
                configuration.cachedThreadPoolSize,
                new ImageTaskProcessor.CachedImageTaskProcessor(configuration, mRemotePoolExecutor));

        register(this);
    }

    public static void setLoggingEnabled(final boolean enable) {
        sLogging = enable;
    }

    public static boolean isLoggingEnabled(final ImageFetcherConfiguration config) {
        return sLogging && config.logging;
    }

    @Deprecated
    public static void put(final int id, final ImageFetcherConfiguration config) {
        final ImageFetcher fetcher = FETCHERS.get(id);
        if (fetcher != null) {
            fetcher.shutdown();
        }

        FETCHERS.put(id, new ImageFetcher(config));
    }

    @Deprecated
    public static ImageFetcher get(final int id) throws IllegalStateException {
        final ImageFetcher fetcher = FETCHERS.get(id);
        if (fetcher == null) {
            throw new IllegalStateException(String.format(ERROR_NOT_INITIALIZED, String.valueOf(id)));
        }

        return fetcher;
    }

    public static void setThemedConfiguration(final ImageFetcherConfiguration config) {
        // Shuts down the old themed fetcher; a null configuration leaves the slot empty, so
        // getThemedFetcher then throws.
        if (sThemedFetcher != null) {
            sThemedFetcher.shutdown();
        }

        sThemedFetcher = config != null ? new ImageFetcher(config) : null;
    }

    public static ImageFetcher getThemedFetcher() throws IllegalStateException {
        if (sThemedFetcher == null) {
            throw new IllegalStateException(String.format(ERROR_NOT_INITIALIZED, "themed"));
        }

        return sThemedFetcher;
    }

    public static void setTemporaryConfiguration(final ImageFetcherConfiguration config) {
        // Same replacement rule as the themed slot, for the temporary fetcher.
        if (sTemporaryFetcher != null) {
            sTemporaryFetcher.shutdown();
        }

        sTemporaryFetcher = config != null ? new ImageFetcher(config) : null;
    }

    public static ImageFetcher getTemporaryFetcher() throws IllegalStateException {
        if (sTemporaryFetcher == null) {
            throw new IllegalStateException(String.format(ERROR_NOT_INITIALIZED, "temporary"));
        }

        return sTemporaryFetcher;
    }

    public static void setPersistentConfiguration(final ImageFetcherConfiguration config) {
        // Same replacement rule as the themed slot, for the persistent fetcher.
        if (sPersistentFetcher != null) {
            sPersistentFetcher.shutdown();
        }

        sPersistentFetcher = config != null ? new ImageFetcher(config) : null;
    }

    public static ImageFetcher getPersistentFetcher() throws IllegalStateException {
        if (sPersistentFetcher == null) {
            throw new IllegalStateException(String.format(ERROR_NOT_INITIALIZED, "persistent"));
        }

        return sPersistentFetcher;
    }

    public void setVersion(final int version) {
        mVersion = version;
    }

    public void setVersionRandomly() {
        setVersion(Math.abs(new Random().nextInt()));
    }

    /**
     * Recycles the task whenever innerExecute did not queue it: a stopped fetcher, an empty URI, a
     * memory-cache hit or a thrown exception. A queued task is not recycled here.
     */
    public void execute(final ImageTask task) {
        boolean executed = false;
        try {
            executed = innerExecute(task);
        } finally {
            if (!executed) {
                task.recycle();
            }
        }
    }

    /**
     * Returns true only when the task was handed to one of the two pools.
     */
    public boolean innerExecute(final ImageTask task) {
        boolean executed = false;
        if (mRunning) {
            // Version precedence is the task's own value, then the fetcher's setVersion value,
            // then the configuration's, with -1 meaning unset at each level. For example task -1,
            // fetcher -1 and configuration 0 gives 0.
            if (task.version == -1) {
                task.version = mVersion;
                if (task.version == -1) {
                    task.version = mConfiguration.version;
                }
            }

            if (task.stubImage == -1) {
                task.stubImage = mConfiguration.stubImage;
            }

            if (task.errorImage == -1) {
                task.errorImage = mConfiguration.errorImage;
            }

            if (task.decoder == null) {
                task.decoder = mConfiguration.decoder;
            }

            if (task.callback == null) {
                task.callback = mConfiguration.callback;
            }

            if (task.discCacheMode == null) {
                task.discCacheMode = mConfiguration.discCacheMode;
            }

            if (task.memoryCacheMode == null) {
                task.memoryCacheMode = mConfiguration.memoryCacheMode;
            }

            // desc takes the key as it stands before the key is replaced by the URI below.
            if (task.desc == null) {
                task.desc = task.key;
            }

            if (task.indicator == null) {
                task.indicator = task.view;
            }

            // Every task that reaches this point is reported as started, including ones that fail
            // on the next step.
            task.callback.onFetchingStarted(task);

            if (TextUtils.isEmpty(task.uri)) {
                // Dropping the indicator's entry makes any earlier pending task for that indicator
                // fail registered().
                if (task.indicator != null) {
                    VIEWS_ROSTER.remove(task.indicator);
                }

                task.callback.onFetchingFailed(task, ImageFetchingCallback.FAILED_REASON_ILLEGAL_URI);
            } else {
                // Mapping the indicator to the new key makes an older task for the same indicator
                // with a different URI fail registered().
                task.key = key(task);
                if (task.indicator != null) {
                    VIEWS_ROSTER.put(task.indicator, task.key);
                }

                final Bitmap bitmap = getMemoryCache(task, mConfiguration);
                // A recycled bitmap is treated as a miss and the image is fetched again.
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (isLoggingEnabled(mConfiguration)) {
                        info(LOG_GET_IMAGE_FROM_MEMORY_CACHE, task);
                    }
                    task.callback.onFetchingCompleted(task, bitmap);
                } else {
                    // The start time, the shared per-key lock and this fetcher's handler are set
                    // only on tasks that will be queued.
                    task.when = when(task);
                    task.lock = lock(task);
                    task.handler = mHandler;

                    // The disc cache decides the route: a cached key goes to the cached pool, any
                    // other key to the remote pool.
                    if (mConfiguration.discCache.contains(task.key)) {
                        if (isLoggingEnabled(mConfiguration)) {
                            info(LOG_TRY_FETCH_IMAGE_FROM_DISC_CACHE, task);
                        }
                        mCachedPoolExecutor.execute(task);
                    } else {
                        if (isLoggingEnabled(mConfiguration)) {
                            info(LOG_TRY_FETCH_IMAGE_BY_URI, task);
                        }
                        mRemotePoolExecutor.execute(task);
                    }

                    executed = true;
                }
            }
        }

        return executed;
    }

    public void poke() {
        mRemotePoolExecutor.poke();
        mCachedPoolExecutor.poke();
    }

    /**
     * Cancels the context's tasks in both pools of this fetcher only.
     */
    public void cancel(final ImageTaskContext context) {
        mRemotePoolExecutor.cancel(context);
        mCachedPoolExecutor.cancel(context);
    }

    public static void cancel(final Object indicator) {
        // Removing the indicator makes registered() false for each of its pending tasks, since no
        // key equals a missing entry.
        VIEWS_ROSTER.remove(indicator);
    }

    /**
     * Stops new tasks first, then clears this configuration's memory cache, shuts both pools and
     * requests a garbage collection. The fetcher stays in the weak list until it is collected.
     */
    public void shutdown() {
        mRunning = false;
        mConfiguration.memoryCache.clear();
        mRemotePoolExecutor.shutdown();
        mCachedPoolExecutor.shutdown();
        System.gc();
    }

    public static void pokeAll() {
        execute(COMMAND_POKE, null);
    }

    public static void cancelAll(final ImageTaskContext context) {
        execute(COMMAND_CANCEL, context);
    }

    public static void clearMemoryCache() {
        MEMORY_CACHE.clear();
    }

    public static void shutdownAll() {
        // Drops the id map, the three static slots and the shared memory cache, then shuts down
        // each fetcher still reachable through the weak list.
        FETCHERS.clear();

        sThemedFetcher = null;
        sTemporaryFetcher = null;
        sPersistentFetcher = null;

        MEMORY_CACHE.clear();

        execute(COMMAND_SHUTDOWN, null);

        System.gc();
    }

    @Override
    protected void finalize() throws Throwable {
        if (mRunning) {
            shutdown();
        }
    }

    static void info(final String format, final ImageTask task) {
        Log.i(TAG, String.format(format, task.desc));
    }

    static void error(final String format, final ImageTask task, final Throwable throwable) {
        Log.e(TAG, String.format(format, task.desc), throwable);
    }

    /**
     * A task with no indicator always counts as registered. Otherwise it counts only while the
     * roster maps its indicator to this task's key; a view reused for URI B after URI A leaves the
     * A task unregistered.
     */
    static boolean registered(final ImageTask task) {
        boolean registered = true;
        if (task.indicator != null) {
            final String key = VIEWS_ROSTER.get(task.indicator);
            if (!task.key.equals(key)) {
                registered = false;
            }
        }

        return registered;
    }

    static Bitmap getMemoryCache(final ImageTask task, final ImageFetcherConfiguration configuration) {
        return MEMORY_CACHE.get(task.key, configuration.memoryCache);
    }

    static void putMemoryCache(final ImageTask task, final Bitmap bitmap, final ImageFetcherConfiguration configuration) {
        MEMORY_CACHE.put(task.key, bitmap, configuration.memoryCache);
    }

    /**
     * The cache and lock key is the URI itself.
     */
    private static String key(final ImageTask task) {
        return task.uri;
    }

    /**
     * The task is ignored; the time is uptime since boot in milliseconds.
     */
    private static long when(final ImageTask task) {
        return SystemClock.uptimeMillis();
    }

    /**
     * Get-or-create: two tasks for the same key get the same lock for as long as the roster keeps
     * the entry.
     */
    private static ReentrantLock lock(final ImageTask task) {
        ReentrantLock lock = LOCKS_ROSTER.get(task.key);
        if (lock == null) {
            lock = new ReentrantLock();
            LOCKS_ROSTER.put(task.key, lock);
        }

        return lock;
    }

    /**
     * Stale links are expunged before the new fetcher is pushed onto the head of the list.
     */
    private static void register(final ImageFetcher f) {
        expungeStaleLinks();

        final WeakLink l = new WeakLink(f);
        l.next = sWeakPool;
        sWeakPool = l;
    }

    /**
     * Walks the list keeping p as the previous live link, applies the command to each fetcher
     * still alive and unlinks any cleared link it meets, even one not yet on the reference queue.
     */
    private static void execute(final byte command, final ImageTaskContext context) {
        expungeStaleLinks();

        WeakLink p = null;
        WeakLink c = sWeakPool;

        while (c != null) {
            final ImageFetcher f = c.get();
            if (f != null) {
                switch (command) {
                    case COMMAND_POKE: {
                        f.poke();
                        break;
                    }

                    case COMMAND_CANCEL: {
                        f.cancel(context);
                        break;
                    }

                    case COMMAND_SHUTDOWN: {
                        f.shutdown();
                        break;
                    }
                }

                p = c;
                c = c.next;
            } else {
                final WeakLink n = c.next;
                if (p == null) {
                    sWeakPool = n;
                } else {
                    p.next = n;
                }

                c.next = null;
                c = n;
            }
        }
    }

    /**
     * Drains the reference queue, unlinking each queued link by identity; a link already removed
     * by execute is simply not found.
     */
    private static void expungeStaleLinks() {
        while (true) {
            final WeakLink r = (WeakLink) REFERENCE_QUEUE.poll();
            if (r != null) {
                WeakLink p = null;
                WeakLink c = sWeakPool;

                while (c != null) {
                    if (c == r) {
                        if (p == null) {
                            sWeakPool = c.next;
                        } else {
                            p.next = c.next;
                        }

                        c.next = null;
                        break;
                    }

                    p = c;
                    c = c.next;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Command codes understood by the static execute.
     */
    private static final byte COMMAND_POKE     = 1;
    private static final byte COMMAND_CANCEL   = 2;
    private static final byte COMMAND_SHUTDOWN = 3;

    /**
     * Weak reference to a fetcher, registered with REFERENCE_QUEUE, that also serves as a node of
     * the static list.
     */
    private static final class WeakLink extends WeakReference<ImageFetcher> {

        WeakLink next;

        WeakLink(final ImageFetcher f) {
            super(f, REFERENCE_QUEUE);
        }

    }

}
