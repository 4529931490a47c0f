/*
 * Loads live events. The feed URL is built from the criteria's linear channel, plus the corps
 * sport id when the flavour is corps. The XML feed is then fetched, and its "event" elements are
 * parsed into LiveEvent beans through the LiveEvents wrapper. Fetch or parse failures are printed
 * and give null.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.application.manager.impl.FlavorsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.bean.LiveEvent;
import com.garlavo.collegesports.dao.LiveEventDAO;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.framework.application.data.impl.DefaultParams;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.Arrays;
import java.util.List;

/**
 * Parse live events xml data to {@link com.garlavo.collegesports.bean.LiveEvent} beans
 */
public class LiveEventDAOImpl implements LiveEventDAO {
    @Override
    public List<LiveEvent> loadLiveEvents(LiveEvent.SearchCriteria criteria) {
        List<LiveEvent> list = null;
        String scheduleFeedUrl = createLiveEventFeedUrl(criteria);
        String data = null;
        try {
            data = HttpDataService.getRemoteData(scheduleFeedUrl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null) {
            // Skipped when the fetch threw, so null stands for either a network or a parse
            // failure.
            list = parseFromString(data);
        }

        return list;
    }

    protected String createLiveEventFeedUrl(LiveEvent.SearchCriteria criteria) {
        DefaultParams params = new DefaultParams();
        // criteria must be non-null; the channel fills the "linearChannel" placeholder unchanged.
        params.put("linearChannel", criteria.getLinearChannel());
        // Only the corps flavour adds the sportId parameter; other flavours send just the channel.
        if (FlavorsManager.getDefault().isCorps()) {
            params.put("sportId", SportsManager.getDefault().getCorpsSport());
        }

        return ConfigurationManager.getDefault().getUrl("nl.college.feed.live", params);
    }

    protected List<LiveEvent> parseFromString(String xml) {
        List<LiveEvent> list = null;
        try {
            LiveEvents liveEvents = CommonParser.parseFromString(xml, new LiveEvents());
            if (liveEvents != null && liveEvents.getLiveEvents() != null) {
                // A fixed-size list backed by the parsed array.
                list = Arrays.asList(liveEvents.getLiveEvents());
            }
        } catch (Exception e) {
            //  error handling
            e.printStackTrace();
        }


        return list;
    }

    /**
     * CommonParser fills this wrapper by reflection, turning each "event" element into one
     * LiveEvent.
     */
    public static class LiveEvents implements CommonParser.IXMLObject {
        @AutoFill(key = "event")
        private LiveEvent[] liveEvents;

        public LiveEvent[] getLiveEvents() {
            return liveEvents;
        }
    }
}
