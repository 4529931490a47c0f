/*
 * Downloads the OEMS feed and fills a new OEMS bean from the returned text through CommonParser.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.assist.job.CSBaseBackgroundJob;
import com.garlavo.collegesports.bean.OEMS;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;

public class GetOEMSJob extends CSBaseBackgroundJob<OEMS> {

    public GetOEMSJob(final String feed, final HttpDataTask.CacheMode cache) {
        super(feed, cache);
    }

    @Override
    protected OEMS parse(String data) throws ParserException {
        // Connection-type exceptions are turned into IllegalStateException, which the base onStart
        // does not catch, so they propagate instead of yielding -2.
        try {
            return CommonParser.parseFromString(data, new OEMS());
        } catch (ConnectionException e) {
            throw new IllegalStateException(e); // That's impossible.
        } catch (NotFoundException e) {
            throw new IllegalStateException(e); // That's impossible.
        }
    }
}
