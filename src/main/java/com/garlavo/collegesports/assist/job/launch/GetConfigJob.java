/*
 * Downloads the dynamic configuration feed and parses it with DefaultDynamicConfigurationParser,
 * relying on the base class for fetching, caching and error reporting.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.assist.job.CSBaseBackgroundJob;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.data.DynamicConfiguration;
import com.garlavo.framework.application.data.DynamicConfigurationParser;
import com.garlavo.framework.application.data.impl.DefaultDynamicConfigurationParser;

public class GetConfigJob extends CSBaseBackgroundJob<DynamicConfiguration> {

    public GetConfigJob(final String feed, final HttpDataTask.CacheMode cache) {
        super(feed, cache);
    }

    @Override
    protected DynamicConfiguration parse(String data) throws ParserException {
        try {
            return new DefaultDynamicConfigurationParser(data).parse();
        } catch (DynamicConfigurationParser.ConfigurationParseException e) {
            throw new ParserException(e);
        }
    }
}
