/*
 * Loads the bitmap for an image task while holding the task's lock. It checks that the task is
 * still registered, then looks in the memory cache, and otherwise calls a subclass's fetchBitmap;
 * any bitmap found that way is stored in memory and reported to ImageTaskHandler. The cached
 * variant reads only the disc file, and on a miss it hands a copy of the task to the remote
 * executor. The remote variant reads the disc again, then downloads from the URI: it sends a
 * conditional request when an older header is known, and it writes a header followed by the image
 * data to disc. Disc decoding retries after an OutOfMemoryError through a three-step attempt
 * chain.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.garlavo.common.connection.assist.FlushedInputStream;
import com.garlavo.common.connection.util.FileUtil;
import com.garlavo.common.connection.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

abstract class ImageTaskProcessor {

	private static final String LOG_START_FETCH_IMAGE = "Start fetch image [%s]";
	private static final String LOG_WAITING = "Waiting for the other thread to fetch image - [%s]";
	private static final String LOG_FAILD_TO_FETCH_IMAGE_BY_URI = "Failed to fetch image by URI - [%s]";
	private static final String LOG_FAILD_TO_FETCH_IMAGE_FROM_DISC_CACHE = "Failed to fetch image from disc cache - [%s]";
	private static final String LOG_CACHE_IMAGE_IN_MEMORY = "Cache image in memory - [%s]";
	private static final String LOG_GET_IMAGE_BY_URI = "Get image by URI - [%s]";
	private static final String LOG_GET_IMAGE_FROM_DISC_CACHE = "Get image from disc cache - [%s]";
	private static final String LOG_OUT_OF_MEMORY_ERROR_OCCURS = "Out of memory error occurs. [%s]";
	private static final String LOG_GET_IMAGE_FROM_MEMORY_CACHE = "Get cached bitmap from memory after waiting - [%s]";

	final ImageFetcherConfiguration mConfiguration;

	ImageTaskProcessor(ImageFetcherConfiguration configuration) {
		mConfiguration = configuration;
	}

	final void process(ImageTask task) {
		if (ImageFetcher.isLoggingEnabled(mConfiguration))
			ImageFetcher.info(LOG_START_FETCH_IMAGE, task);
		
		// The isLocked check only decides whether the waiting message is logged. Another thread
		// can take or release the lock right after the check.
		if (ImageFetcher.isLoggingEnabled(mConfiguration) && task.lock.isLocked())
			ImageFetcher.info(LOG_WAITING, task);

		// Tasks that share a lock run one at a time. A later task for the same image therefore
		// usually finds the bitmap the earlier one put into the memory cache, instead of fetching
		// it again.
		task.lock.lock();
		Bitmap bitmap = null;
		try {
			if (cancelUnregisteredTask(task)) {
				return;
			}

			bitmap = ImageFetcher.getMemoryCache(task, mConfiguration);
			if (bitmap != null) {
				if (ImageFetcher.isLoggingEnabled(mConfiguration)) {
					ImageFetcher.info(LOG_GET_IMAGE_FROM_MEMORY_CACHE, task);
				}
			} else {
				bitmap = fetchBitmap(task);
				// A null result ends the task without a completion notice. Either the subclass has
				// already reported a failure, an out-of-memory error or a cancellation, or it has
				// handed the work to another executor.
				if (bitmap == null) {
					return;
				}

				// check the availability of this task
				if (cancelUnregisteredTask(task)) {
					return;
				}

				if (ImageFetcher.isLoggingEnabled(mConfiguration)) {
					ImageFetcher.info(LOG_CACHE_IMAGE_IN_MEMORY, task);
				}

				ImageFetcher.putMemoryCache(task, bitmap, mConfiguration);
			}
		} finally {
			task.lock.unlock();
		}

		// Thread.interrupted also clears the interrupt flag. An interrupted task still leaves its
		// bitmap in the memory cache but gets no completion notice.
		if (Thread.interrupted() || cancelUnregisteredTask(task)) {
			return;
		}

		ImageTaskHandler.notifyFetchingCompleted(task, bitmap);
	}

	protected abstract Bitmap fetchBitmap(ImageTask task);

	/**
	 * @return true if this {@link ImageTask} is no longer
	 *         registered (cancelled), false otherwise.
	 */
	protected final boolean cancelUnregisteredTask(ImageTask task) {
		boolean cancelled = false;
		// An unregistered task is reported as cancelled here, so callers only need to return.
		if (!ImageFetcher.registered(task)) {
			cancelled = true;
			ImageTaskHandler.notifyFetchingCanceled(task);
		}
		return cancelled;
	}

	/**
	 * Returns null when the file is missing. It also returns null when the stored header version
	 * differs from task.version; in that case the header is kept in task.header so the caller can
	 * make a conditional request. A task.version of 0 turns off the version check.
	 */
	protected final Bitmap readDiscCache(File file, ImageTask task, boolean allowedFetchingHeader)
			throws SecurityException, FileNotFoundException, IOException, OutOfMemoryError {
		Bitmap bitmap = null;
		if (file.exists()) {
			// Each OutOfMemoryError moves one step along the chain, and the file is reopened for
			// the next attempt. BEGIN waits 1000 ms and becomes CLEAN. CLEAN clears the memory
			// cache, waits 2000 ms and becomes END. END rethrows, so there are at most three
			// decode attempts.
			OutOfMemoryAttempt oom = OutOfMemoryAttempt.ATTEMPT_BEGIN;
			do {
				InputStream is = null;
				try {
					is = new BufferedInputStream(new FileInputStream(file));
					boolean updated = false;
					if (allowedFetchingHeader && task.version != 0) {
						ImageHeader header = ImageHeader.read(is);
						if (task.version != header.version) {
							updated = true;
							task.header = header;
						} else {
							bitmap = task.decoder.decodeStream(task, is);
						}
					} else {
						// The header is always at the start of the file, so it must be skipped
						// before the image data can be decoded.
						ImageHeader.skipImageHeader(is);
						bitmap = task.decoder.decodeStream(task, is);
					}

					if (updated) {
						return null;
					}

					return bitmap;
				} catch (OutOfMemoryError e) {
					if (ImageFetcher.isLoggingEnabled(mConfiguration))
						ImageFetcher.error(LOG_OUT_OF_MEMORY_ERROR_OCCURS, task, e);
					if (mConfiguration.handleOutOfMemory)
						oom = oom.next(mConfiguration, e);
					else
						throw e;
				} finally {
					FileUtil.closeQuietly(is);
				}
			} while (true);
		} else {
			return bitmap;
		}
	}

	/**
	 * The result of delete is ignored, and a SecurityException is swallowed.
	 */
	protected static void deleteFileQuietly(File file) {
		try {
			if (file.exists()) {
				file.delete();
			}
		} catch (SecurityException e) {
			
		}
	}

	private static enum OutOfMemoryAttempt {
		/**
		 * ATTEMPT_END is declared first because an enum constant's arguments cannot refer to
		 * constants declared after it.
		 */
		ATTEMPT_END,
		ATTEMPT_CLEAN(2000, true, ATTEMPT_END),
		ATTEMPT_BEGIN(1000, false, ATTEMPT_CLEAN);

		private final long mWaitingTime;
		private final boolean mClean;
		private final OutOfMemoryAttempt mNext;

		OutOfMemoryAttempt() {
			this(0, false, null);
		}

		OutOfMemoryAttempt(long waitingTime, boolean clean, OutOfMemoryAttempt next) {
			mClean = clean;
			mWaitingTime = waitingTime;
			mNext = next;
		}

		/**
		 * @param configuration
		 *            the configuration whose memory cache may be cleared.
		 * @param e
		 *            the OutOfMemoryError to handle.
		 * @return next.
		 * @throws OutOfMemoryError
		 *             if no more attempt.
		 */
		final OutOfMemoryAttempt next(ImageFetcherConfiguration configuration, OutOfMemoryError e) throws OutOfMemoryError {
			if (mClean) {
				configuration.memoryCache.clear();
			}
			if (mNext == null) {
				throw e;
			}
			// The sleep runs on the worker thread, so that worker blocks for the full waiting
			// time.
			System.gc();
			SystemClock.sleep(mWaitingTime);
			return mNext;
		}
	}

	static final class CachedImageTaskProcessor extends ImageTaskProcessor {

		private final ImageTaskPoolExecutor mRemotePoolExecutor;
		
		CachedImageTaskProcessor(ImageFetcherConfiguration configuration, ImageTaskPoolExecutor poolExecutor) {
			super(configuration);

			mRemotePoolExecutor = poolExecutor;
		}

		@Override
		protected Bitmap fetchBitmap(ImageTask task) {
			Bitmap bitmap = null;
			File file = mConfiguration.discCache.get(task.key);
			Exception exception = null;
			try {
				bitmap = readDiscCache(file, task, true);
				if (bitmap != null) {
					if (ImageFetcher.isLoggingEnabled(mConfiguration))
						ImageFetcher.info(LOG_GET_IMAGE_FROM_DISC_CACHE, task);
					return bitmap;
				}
			} catch (OutOfMemoryError e) {
				ImageTaskHandler.notifyOutOfMemoryError(task);
				return null;
			} catch (SecurityException e) {
				exception = e;
			} catch (FileNotFoundException e) {
				exception = e;
			} catch (IOException e) {
				exception = e;
			}

			// The error is logged on every miss. The exception is null when the file was missing
			// or outdated rather than unreadable.
			if (ImageFetcher.isLoggingEnabled(mConfiguration))
				ImageFetcher.error(LOG_FAILD_TO_FETCH_IMAGE_FROM_DISC_CACHE, task, exception);

			// delete the file unless an outdated header was read from it.
			if (task.header == null) {
				deleteFileQuietly(file);
			}

			// re-check the availability.
			if (!cancelUnregisteredTask(task)) {
				// delegate to the remote pool executor
				ImageTask temp = ImageTask.obtain(task);
				// The copy keeps the same lock, so remote work stays serialized with other tasks
				// for the same image. The copied header lets the remote processor send
				// If-Modified-Since.
				temp.when = task.when;
				temp.key = task.key;
				temp.lock = task.lock;
				temp.header = task.header;
				temp.handler = task.handler;
				mRemotePoolExecutor.execute(temp);
			}

			return null;
		}
	}

	static final class RemoteImageTaskProcessor extends ImageTaskProcessor {

		RemoteImageTaskProcessor(ImageFetcherConfiguration configuration) {
			super(configuration);
		}

		@Override
		protected Bitmap fetchBitmap(ImageTask task) {
			Bitmap bitmap = null;
			File file = mConfiguration.discCache.get(task.key);
			// fetch data from disc cache.
			try {
				bitmap = readDiscCache(file, task, true);
				if (bitmap != null) {
					if (ImageFetcher.isLoggingEnabled(mConfiguration))
						ImageFetcher.info(LOG_GET_IMAGE_FROM_DISC_CACHE, task);
					return bitmap;
				}
			} catch (OutOfMemoryError e) {
				ImageTaskHandler.notifyOutOfMemoryError(task);
				return null;
			} catch (SecurityException e) {

			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}

			// re-check the availability
			if (cancelUnregisteredTask(task)) {
				return null;
			}

			Exception exception = null;
			boolean fail = false;
			InputStream is = null;
			try {
				URLConnection conn = (new URL(task.uri)).openConnection();
				conn.setReadTimeout(mConfiguration.readTimeout);
				conn.setConnectTimeout(mConfiguration.connectTimeout);
				// A conditional request is made only when a header with a positive lastModified is
				// known and the file still exists.
				boolean checkModified = isValidModified(task) && file.exists();
				if (checkModified) {
					conn.setIfModifiedSince(task.header.lastModified);
				}
				// fetch data from remote
				is = new FlushedInputStream(new BufferedInputStream(conn.getInputStream()));
				// Example: task.version is 3 and the file header is (2, L). The server answers 304
				// with no Last-Modified, so getLastModified gives 0. The header is rewritten as
				// (3, L), and the reread now matches version 3 and decodes the file.
				if (checkModified && !isModified(conn)) {
					long lastModified = conn.getLastModified();
					if (lastModified <= 0) {
						lastModified = task.header.lastModified;
					}
					(new ImageHeader(task.version, lastModified)).update(file);
					bitmap = readDiscCache(file, task, true);
				} else {
					// no reusable cache, or the content was modified
					deleteFileQuietly(file);
					boolean cacheDisc = task.discCacheMode == ImageTask.Mode.ENABLED;
					if (cacheDisc) {
						File folder = file.getParentFile();
						if (!folder.exists()) {
							// The exists check also accepts a folder that another thread created
							// at the same moment, which makes mkdirs return false.
							if (folder.mkdirs() || folder.exists()) {
								StorageUtil.makeNomediaDirectory(folder);
							} else {
								// cancel disc cache
								cacheDisc = false;
							}
						}
					}

					if (cacheDisc) {
						OutputStream os = null;
						try {
							// write data into disc cache.
							os = new BufferedOutputStream(new FileOutputStream(file));
							(new ImageHeader(task.version, conn.getLastModified())).write(os);
							FileUtil.copyStream(is, os);
						} finally {
							FileUtil.closeQuietly(os);
						}
						// fetch data from disc cache directly.
						bitmap = readDiscCache(file, task, false);
						mConfiguration.discCache.put(task.key, file);
					} else {
						// decode remote stream.
						bitmap = task.decoder.decodeStream(task, is);
					}
				}
				
				// Failure codes passed to notifyFetchingFailed: 0 for a null bitmap or a runtime
				// exception, 1 for a malformed URI, 2 for an I/O error.
				if (bitmap == null) {
					ImageTaskHandler.notifyFetchingFailed(task, 0);
					fail = true;
				} else {
					if (ImageFetcher.isLoggingEnabled(mConfiguration))
						ImageFetcher.info(LOG_GET_IMAGE_BY_URI, task);
				}
			} catch (MalformedURLException e) {
				ImageTaskHandler.notifyFetchingFailed(task, 1);
				fail = true;
				exception = e;
			} catch (IOException e) {
				ImageTaskHandler.notifyFetchingFailed(task, 2);
				fail = true;
				exception = e;
			} catch (RuntimeException e) {
				ImageTaskHandler.notifyFetchingFailed(task, 0);
				fail = true;
				exception = e;
			} catch (OutOfMemoryError e) {
				// An out-of-memory error leaves fail false, so the file is kept and null is
				// returned without logging.
				ImageTaskHandler.notifyOutOfMemoryError(task);
				bitmap = null;
			} finally {
				FileUtil.closeQuietly(is);
			}

			if (fail) {
				if (ImageFetcher.isLoggingEnabled(mConfiguration))
					ImageFetcher.error(LOG_FAILD_TO_FETCH_IMAGE_BY_URI, task, exception);

				// Deleting the file here discards data that may have been only partly written.
				deleteFileQuietly(file);
				return null;
			}

			return bitmap;
		}

		private static boolean isValidModified(ImageTask task) {
			return task.header != null && task.header.lastModified > 0;
		}

		private static boolean isModified(URLConnection c) throws IOException {
			// Only an HTTP 304 counts as unmodified. Other connection types are always treated as
			// modified.
			if (c instanceof HttpURLConnection) {
				return ((HttpURLConnection) c).getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED;
			}
			return true;
		}
	}
}
