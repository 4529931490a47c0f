/*
 * Downloads the custom tabs feed and fills a new CustomTabs bean from the text through
 * CommonParser; fetching, caching and error reporting come from CSBaseBackgroundJob.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.assist.job.CSBaseBackgroundJob;
import com.garlavo.collegesports.bean.CustomTabs;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;

public class GetCustomTabsJob extends CSBaseBackgroundJob<CustomTabs> {

    public GetCustomTabsJob(final String feed, final HttpDataTask.CacheMode cache) {
        super(feed, cache);
    }

    @Override
    protected CustomTabs parse(String data) throws ParserException {
        // Only ParserException is caught by the base class, which logs it and sets -2; the
        // IllegalStateException rethrows below propagate out of onStart.
        try {
            return CommonParser.parseFromString(data, new CustomTabs());
        } catch (ConnectionException e) {
            throw new IllegalStateException(e); // That's impossible.
        } catch (NotFoundException e) {
            throw new IllegalStateException(e); // That's impossible.
        }
    }
}
