/*
 * Pooled, reusable request for one image load, holding the uri, target and progress views, cache
 * modes, decoder, callback and owning context. Callers take instances from obtain, fill the public
 * fields, and hand them back with recycle, which wipes them and pushes them onto a shared singly
 * linked free list of at most 150 entries. Package-private fields hold per-run state that every
 * copy clears.
 */
package com.garlavo.common.connection.image;

import android.view.View;

import java.util.concurrent.locks.ReentrantLock;

public final class ImageTask
{
    public static final int UNSPECIFIED = -1;
    public static final int NONE = 0;

    public static enum Mode
    {
        ENABLED,
        DISABLED,
    }

    public int version = UNSPECIFIED;
    public int stubImage = UNSPECIFIED;
    public int errorImage = UNSPECIFIED;
    public Mode discCacheMode = null;
    public Mode memoryCacheMode = null;
    public String uri = null;
    public String desc = null;
    public View view = null;
    public View progress = null;
    public Object data = null;
    public Object indicator = null;
    public ImageDecoder decoder = null;
    public ImageTaskContext context = null;
    public ImageFetchingCallback callback = null;

    /**
     * Run-time state filled in by package code, which copy and recycle reset; next also serves as
     * the free-list link.
     */
    long when = 0;
    String key = null;
    ImageTask next = null;
    ImageHeader header = null;
    ReentrantLock lock = null;
    ImageTaskHandler handler = null;

    private static final Object POOL_LOCK = new Object();
    private static final int MAX_POOL_SIZE = 150;
    /**
     * Holds the default field values that recycle copies over a task to wipe it.
     */
    private static final ImageTask EMPTY_IMAGE_TASK = new ImageTask();
    private static int sPoolSize = 0;
    private static ImageTask sPool = null;

    private ImageTask()
    {
    }

    public static ImageTask obtain()
    {
        // Pops the head of the free list; when the list is empty, a new task is created outside
        // the lock.
        synchronized (POOL_LOCK)
        {
            if (sPool != null)
            {
                ImageTask task = sPool;
                sPool = task.next;
                task.next = null;
                sPoolSize--;
                return task;
            }
        }

        return new ImageTask();
    }

    public static ImageTask obtain(ImageTask source)
    {
        ImageTask task = obtain();
        task.copy(source);
        return task;
    }

    public static ImageTask obtain(ImageTaskContext context)
    {
        ImageTask task = obtain();
        task.context = context;
        return task;
    }

    public static ImageTask obtain(ImageTaskContext context, String uri, View view)
    {
        ImageTask task = obtain();
        task.context = context;
        task.uri = uri;
        task.view = view;
        return task;
    }

    public static ImageTask obtain(ImageTaskContext context, String uri, View view, View progress, int stubImage)
    {
        ImageTask task = obtain();
        task.context = context;
        task.uri = uri;
        task.view = view;
        task.progress = progress;
        task.stubImage = stubImage;
        return task;
    }

    public void recycle()
    {
        // Wipes the fields before pooling; once recycled, the object may be handed out again by
        // obtain.
        copy(EMPTY_IMAGE_TASK);

        synchronized (POOL_LOCK)
        {
            // When the pool already holds 150 tasks, this one is not linked in and is left to the
            // garbage collector.
            if (sPoolSize < MAX_POOL_SIZE)
            {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    public void copy(ImageTask source)
    {
        uri = source.uri;
        desc = source.desc;
        view = source.view;
        data = source.data;
        version = source.version;
        decoder = source.decoder;
        context = source.context;
        progress = source.progress;
        callback = source.callback;
        indicator = source.indicator;
        stubImage = source.stubImage;
        errorImage = source.errorImage;
        discCacheMode = source.discCacheMode;
        memoryCacheMode = source.memoryCacheMode;

        // Run state is never copied, so a copy starts without key, lock, header or handler even
        // when the source had them.
        when = 0;
        key = null;
        lock = null;
        header = null;
        handler = null;
    }
}
