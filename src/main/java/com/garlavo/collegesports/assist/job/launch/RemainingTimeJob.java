/*
 * Background job that only waits: it sleeps for a configured number of milliseconds, or returns at
 * once when the duration is not positive.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.common.assist.job.Job;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;

public class RemainingTimeJob extends Job.BackgroundJob {

    public final long duration;

    public RemainingTimeJob(final String durationKey) {
        // -1 is the fallback passed to parseLong; a non-positive duration skips the sleep, while a
        // value such as 1500 sleeps 1500 ms.
        this(ParseUtil.parseLong(ConfigurationManager.NLConfigurations.getParam(durationKey), -1));
    }

    public RemainingTimeJob(final long duration) {
        this.duration = duration;
    }

    @Override
    protected Job.Status onStart() throws InterruptedException {
        if (duration > 0) {
            // An interrupt during the sleep propagates as InterruptedException from onStart.
            Thread.sleep(duration);
        }
        return Job.Status.FINISHED;
    }
}
