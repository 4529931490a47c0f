/*
 * Empty common base for the app's foreground jobs, adding nothing to Job.ForegroundJob.
 */
package com.garlavo.collegesports.assist.job;

import com.garlavo.common.assist.job.Job;

public abstract class CSForegroundJob extends Job.ForegroundJob {

}
