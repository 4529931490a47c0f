/*
 * Runs a worker thread that takes tasks from an ImageTaskQueue and passes each one to an
 * ImageTaskProcessor until quit is called or the thread is interrupted while waiting.
 */
package com.garlavo.common.connection.image;

final class ImageTaskWorker extends Thread {
	
	private static final String THREAD_NAME = "Image Fetcher";
	/**
	 * 4 is one below Thread.NORM_PRIORITY.
	 */
	private static final int THREAD_PRIORITY = 4;
	
	private final ImageTaskQueue mImageTaskQueue;
	private final ImageTaskProcessor mImageTaskProcessor;
	private volatile boolean mRunning = true;
	
	ImageTaskWorker(ImageTaskQueue queue, ImageTaskProcessor processor) {
		super(THREAD_NAME);
		mImageTaskQueue = queue;
		mImageTaskProcessor = processor;
		
		setPriority(THREAD_PRIORITY);
	}
	
	void quit() {
		// The flag is cleared before interrupting. If the interrupt arrives while a task is being
		// processed and is consumed there, the loop still stops at its next check.
		mRunning = false;
		if (!isInterrupted()) {
			interruptQuietly();
		}
	}
	
	void interruptQuietly() {
		try {
			this.interrupt();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		final ImageTaskQueue queue = mImageTaskQueue;
		while (mRunning) {
			boolean recycle = false;
			ImageTask item = null;
			try {
				item = queue.dequeue();
				recycle = true;
				mImageTaskProcessor.process(item);
			} catch (InterruptedException e) {
				break;
			} catch (Throwable e) {
				// keep the worker running
			} finally {
				// Every dequeued task is recycled, including one whose processing threw.
				if (recycle) {
					item.recycle();
				}
			}
		}
		
	}

}
