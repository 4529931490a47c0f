package com.cisco.svm.thread;

/**
 * A worker loop that its owner stops by setting {@link #quit}; subclasses check it between
 * rounds.
 */
public class SVMRunnable implements Runnable {
    /**
     * volatile makes a quit set on the owner's thread visible to the worker's next check without
     * locking.
     */
    public volatile boolean quit = false;

    @Override
    public void run() {
        // subclasses do their work; the base keeps the thread's name
    }
}
