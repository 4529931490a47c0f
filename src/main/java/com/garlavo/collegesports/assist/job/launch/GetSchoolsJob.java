/*
 * Downloads the schools feed and builds a SimplePList from the text through SimplePList.from.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.assist.job.CSBaseBackgroundJob;
import com.garlavo.collegesports.bean.collection.SimplePList;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.exception.ParserException;

import org.xmlpull.v1.XmlPullParserException;

public class GetSchoolsJob extends CSBaseBackgroundJob<SimplePList> {

    public GetSchoolsJob(final String feed, final HttpDataTask.CacheMode cache) {
        super(feed, cache);
    }

    @Override
    protected SimplePList parse(String data) throws ParserException {
        try {
            return SimplePList.from(data);
        } catch (XmlPullParserException e) {
            throw new ParserException(e);
        }
    }
}
