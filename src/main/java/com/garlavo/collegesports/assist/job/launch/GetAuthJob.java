/*
 * Checks the stored token when AuthenticationManager says a login was requested, keeping the
 * returned Authentication in result. Unlike the feed jobs it makes its own synchronous call, logs
 * failures through CSBaseBackgroundJob.trackException, and finishes with -1 on every path.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.assist.job.CSBaseBackgroundJob;
import com.garlavo.collegesports.bean.Authentication;
import com.garlavo.common.assist.job.Job;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

public class GetAuthJob extends Job.BackgroundJob {

    /**
     * Null when no login was requested or the check threw.
     */
    public Authentication result;

    @Override
    protected Job.Status onStart() throws InterruptedException {

        final AuthenticationManager authMgr = AuthenticationManager.getDefault();
        if (authMgr.isLoginRequested()) {
            try {
                result = authMgr.checkSync(authMgr.getToken());
            } catch (ConnectionException e) {
                CSBaseBackgroundJob.trackException(this, e);
            } catch (NotFoundException e) {
                CSBaseBackgroundJob.trackException(this, e);
            } catch (ParserException e) {
                CSBaseBackgroundJob.trackException(this, e);
            }
        }

        setJobResult(-1);
        return Job.Status.FINISHED;
    }
}
