/*
 * Runs ImageTasks on a fixed maximum number of worker threads that share one queue and processor.
 * The run state and the worker count are packed into one volatile int. execute queues a task and
 * starts one more worker per call until the core size is reached. shutdown changes the state,
 * clears the queue and quits the workers.
 */
package com.garlavo.common.connection.image;

final class ImageTaskPoolExecutor
{
    /**
     * The low 29 bits count workers and the high 3 bits hold the state; for example,
     * ctl(STATE_RUNNING, 3) is 536870915, and its count is 3.
     */
    private static final int COUNT_BITS = Integer.SIZE - 3;
    private static final int COUNT_MASK = (1 << COUNT_BITS) - 1;
    // runState is stored in the high-order bits
    private static final int STATE_RUNNING = 1 << COUNT_BITS;
    private static final int STATE_SHUTDOWN = 2 << COUNT_BITS;

    private static int ctl(int runState, int workerCount)
    {
        return runState | workerCount;
    }

    private static int count(int ctl)
    {
        return ctl & COUNT_MASK;
    }

    private static int state(int ctl)
    {
        return ctl & ~COUNT_MASK;
    }

    private static boolean running(int ctl)
    {
        // A running ctl stays below 2 << 29 because the count fits in the low bits.
        return (ctl < STATE_SHUTDOWN);
    }

    private final ImageTaskQueue mQueue;
    private final ImageTaskProcessor mProcessor;
    private final ImageTaskWorker[] mWorkers;
    private final int mCorePoolSize;
    private volatile int mCtl;

    ImageTaskPoolExecutor(int corePoolSize, ImageTaskProcessor processor)
    {
        if (corePoolSize > COUNT_MASK)
        {
            throw new IllegalArgumentException("Too large pool size.");
        }

        mCorePoolSize = corePoolSize;
        mQueue = new ImageTaskQueue();
        mProcessor = processor;
        mWorkers = new ImageTaskWorker[corePoolSize];
        mCtl = ctl(STATE_RUNNING, 0);
    }

    void execute(ImageTask task)
    {
        ImageTaskWorker w = null;

        synchronized (this)
        {
            if (!running(mCtl))
            {
                task.recycle();
                return;
            }

            mQueue.enqueue(task);

            final int c = count(mCtl);

            if (c >= mCorePoolSize)
            {
                return;
            }

            w = new ImageTaskWorker(mQueue, mProcessor);
            mWorkers[c] = w;
            // Adds one to the worker count in the low bits; this cannot carry into the state bits
            // because c is below mCorePoolSize, which is at most COUNT_MASK.
            mCtl++;
        }

        w.start();

        // Checks the state again after starting outside the lock, and interrupts the new worker if
        // shutdown ran in the meantime.
        if (!running(mCtl))
        {
            if (!w.isInterrupted())
            {
                w.interruptQuietly();
            }
        }
    }

    void poke()
    {
        mQueue.poke();
    }

    void cancel(ImageTaskContext context)
    {
        mQueue.remove(context);
    }

    void shutdown()
    {
        synchronized (this)
        {
            mCtl = ctl(STATE_SHUTDOWN, 0);

            mQueue.clear();

            final ImageTaskWorker[] ws = mWorkers;

            for (int i = 0, c = ws.length; i < c; i++)
            {
                final ImageTaskWorker w = ws[i];

                if (w == null)
                {
                    // Workers fill the array from index 0 without gaps, so the first null marks
                    // the end.
                    break;
                }

                w.quit();
                ws[i] = null;
            }
        }
    }
}
