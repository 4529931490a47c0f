/*
 * Downloads the dynamic menu feed and parses it with DefaultDynamicMenuParser, using the base
 * class for fetching and error reporting.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.assist.job.CSBaseBackgroundJob;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.data.DynamicMenuParser;
import com.garlavo.framework.application.data.impl.DefaultDynamicMenuParser;

public class GetMenuJob extends CSBaseBackgroundJob<DynamicMenu> {

    public GetMenuJob(final String feed, final HttpDataTask.CacheMode cache) {
        super(feed, cache);
    }

    @Override
    protected DynamicMenu parse(String data) throws ParserException {
        try {
            return new DefaultDynamicMenuParser(data).parse();
        } catch (DynamicMenuParser.MenuParseException e) {
            throw new ParserException(e);
        }
    }
}
