/*
 * Base for background jobs that download one feed over HTTP and turn the text into a typed result.
 * onStart fetches through HttpDataService with the task from getTask, passes the text to the
 * subclass's parse, and stores the value in the public result field. Connection, not-found and
 * parser errors are logged through trackException instead of thrown, so a failure leaves result
 * null and shows only in the job result code.
 */
package com.garlavo.collegesports.assist.job;

import android.util.Log;

import com.garlavo.common.assist.job.Job;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.manager.ApplicationManager;

public abstract class CSBaseBackgroundJob<Result> extends Job.BackgroundJob {

    public static final String TAG = "BackgroundJob";

    public final HttpDataTask.CacheMode cache;

    public final String feed;

    /**
     * Stays null until a parse succeeds; callers read it once the job has finished.
     */
    public Result result;

    public CSBaseBackgroundJob(final String feed, final HttpDataTask.CacheMode cache) {
        this.feed = feed;
        this.cache = cache;
    }

    @Override
    protected Job.Status onStart() throws InterruptedException {

        // Stays null when the fetch throws, which skips parsing below.
        String data = null;
        try {
            data = HttpDataService.getRemoteData(getTask(feed, cache));
        } catch (ConnectionException e) {
            trackException(this, e);
        } catch (NotFoundException e) {
            trackException(this, e);
        }

        if (data != null) {
            try {
                result = parse(data);
            } catch (ParserException e) {
                trackException(this, e);
            }
        }

        // -1 when parse produced a non-null value, -2 when the fetch or parse failed or parse
        // returned null.
        setJobResult(result != null ? -1 : -2);
        return Job.Status.FINISHED;
    }

    /**
     * Subclasses can override this to change the request; the default applies the given cache mode
     * and the application's disc cache.
     */
    protected HttpDataTask getTask(final String feed, final HttpDataTask.CacheMode cache) {

        final HttpDataTask task = HttpDataTask.obtain(feed);
        task.cacheMode = cache;
        task.discCache = ApplicationManager.getDefault().getApplicationDiscCache();

        return task;
    }

    protected abstract Result parse(String data) throws ParserException;

    /**
     * target must be non-null, since its class name goes into the log line before the stack trace
     * is printed.
     */
    public static void trackException(final Object target, final Exception exception) {
        Log.e(TAG, "Failed to execute job. Target: " + target.getClass().getSimpleName() + ", Exception: " + exception.getClass().getSimpleName());
        exception.printStackTrace();
    }
}
