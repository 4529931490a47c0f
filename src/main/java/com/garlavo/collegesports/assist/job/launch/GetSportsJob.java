/*
 * Downloads the sports feed and fills a new Sports bean from the text with CommonParser; the
 * constructor also logs the feed string at info level.
 */
package com.garlavo.collegesports.assist.job.launch;

import android.util.Log;

import com.garlavo.collegesports.assist.job.CSBaseBackgroundJob;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;

public class GetSportsJob extends CSBaseBackgroundJob<Sports> {

    public GetSportsJob(final String feed, final HttpDataTask.CacheMode cache) {
        super(feed, cache);
        Log.i("juniper",feed);
    }

    @Override
    protected Sports parse(String data) throws ParserException {
        try {
            // Only ParserException is handled by the base class; the IllegalStateException
            // rethrows here propagate out of onStart unhandled.
            return CommonParser.parseFromString(data, new Sports());
        } catch (ConnectionException e) {
            throw new IllegalStateException(e); // That's impossible.
        } catch (NotFoundException e) {
            throw new IllegalStateException(e); // That's impossible.
        }
    }
}
