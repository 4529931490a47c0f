/*
 * Downloads the advertisement feed and fills a new Ads bean from the text with CommonParser. It
 * does this only when AdvertisementManager reports advertisements enabled for the argument 1;
 * otherwise onStart finishes at once without any network request.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.assist.job.CSBaseBackgroundJob;
import com.garlavo.collegesports.bean.Ads;
import com.garlavo.common.assist.job.Job;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;

public class GetAdsJob extends CSBaseBackgroundJob<Ads> {

    public GetAdsJob(final String feed, final HttpDataTask.CacheMode cache) {
        super(feed, cache);
    }

    @Override
    protected Job.Status onStart() throws InterruptedException {
        if (AdvertisementManager.getDefault().isAdvertisementEnabled(1)) {
            return super.onStart();
        }
        else { // Skip loading when these advertisements are disabled.
            setJobResult(-1);
            return Job.Status.FINISHED;
        }
    }

    @Override
    protected Ads parse(String data) throws ParserException {
        // Only ParserException reaches the base class's handler; the connection exceptions are
        // rethrown unchecked and propagate out of onStart.
        try {
            return CommonParser.parseFromString(data, new Ads());
        } catch (ConnectionException e) {
            throw new IllegalStateException(e); // That's impossible.
        } catch (NotFoundException e) {
            throw new IllegalStateException(e); // That's impossible.
        }
    }
}
