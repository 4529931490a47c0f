/*
 * Checked exception thrown when an executor refuses a job or stops waiting for one.
 */
package com.garlavo.common.assist.job;

public final class JobInterruptedException extends Exception {

    private static final long serialVersionUID = -7760023923444673541L;

    public JobInterruptedException(Job job) {
        super(generateMessage(job));
    }

    public JobInterruptedException(Job job, InterruptedException throwable) {
        super(generateMessage(job), throwable);
    }

    private static String generateMessage(Job job) {
        // Class.toString adds a "class " prefix, e.g. "class com.example.MyJob has been canceled."
        return job.getClass() + " has been canceled.";
    }
}
