/*
 * Loads live events for a search criteria through an injected LiveEventDAO and prepares them for
 * display before the result moves on. The task turns an empty list into null; onPostExecute then
 * parses each event's GMT times, picks its video or audio URL and sets its free flag, and finally
 * sorts the list by start time and marks LIVE and upcoming groups with header flags. The
 * criteria's linear-channel flag switches group labels between shows and events and suppresses the
 * length text.
 */
package com.garlavo.collegesports.dp.impl;

import android.text.TextUtils;

import com.garlavo.collegesports.application.manager.impl.TimeManager;
import com.garlavo.collegesports.bean.LiveEvent;
import com.garlavo.collegesports.dao.LiveEventDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.framework.application.manager.DateManager;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LiveEventDP extends CSDataProvider
{

    private LiveEventDAO mLiveEventDAO;
    /**
     * One GMT zone serves both for parsing feed timestamps and for taking the current time when
     * grouping.
     */
    private TimeZone mGmtTimeZone;

    public LiveEventDP()
    {
        mGmtTimeZone = TimeZone.getTimeZone("GMT");
    }

    public void setDAO(LiveEventDAO dao)
    {
        mLiveEventDAO = dao;
    }

    public void loadLiveEvents(LiveEvent.SearchCriteria criteria, DataProviderCallback<List<LiveEvent>> callback)
    {
        new LoadLiveEventsTask(criteria, callback).execute();
    }

    /**
     * Parses the start string as yyyy-MM-dd'T'HH:mm:ss in GMT and parses the end only when
     * hasEndDate allows it, storing null otherwise. The display text puts weekday and date on one
     * line and time and zone on the next. A humanized length is set only for non-live events with
     * an end; the rest get "".
     */
    protected void parseAndFormatDateTime(LiveEvent liveEvent, boolean isLive)
    {
        String gameDateTimeGMTString = liveEvent.getDateTimeGMTString();
        String pattern = "yyyy-MM-dd'T'HH:mm:ss";
        Date gameDateTimeGMT = DateManager.NLDates.parse(
                gameDateTimeGMTString,
                pattern,
                mGmtTimeZone
        );
        liveEvent.setDateTimeGMT(gameDateTimeGMT);

        String endDateTimeGMTString = liveEvent.getEndDateTimeGMTString();
        Date endDateTimeGMT = null;
        if (hasEndDate(liveEvent))
        {
            endDateTimeGMT = DateManager.NLDates.parse(
                    endDateTimeGMTString,
                    pattern,
                    mGmtTimeZone
            );
        }
        liveEvent.setEndDateTimeGMT(endDateTimeGMT);

        String dateTimeText = DateManager.NLDates.format(gameDateTimeGMT, "EEE, MMM d\nh:mm a zzz");
        liveEvent.setDateTimeUI(dateTimeText);

        String length = "";
        if (!isLive && null != endDateTimeGMT)
        {
            length = TimeManager.getDefault().getHumanizedOffsetWithHoursAndMinutes(
                    gameDateTimeGMT.getTime(),
                    endDateTimeGMT.getTime(),
                    false
            );
        }
        liveEvent.setLength(length);
    }

    protected void processVideoAndAudio(LiveEvent liveEvent)
    {
        String eventType = liveEvent.getEventType();
        if (null != eventType) eventType = eventType.trim();
        String lowSpeedUrl = liveEvent.getLowSpeedUrl();
        String highSpeedUrl = liveEvent.getHighSpeedUrl();

        // Video type, matched after trimming and ignoring case, takes the high-speed URL; any
        // other type, null included, takes the low-speed URL as audio. An empty URL leaves the
        // field unset.
        if ("VIDEO".equalsIgnoreCase(eventType))
        {
            if (!TextUtils.isEmpty(highSpeedUrl))
            {
                liveEvent.setVideo(highSpeedUrl);
            }

        } else
        {
            if (!TextUtils.isEmpty(lowSpeedUrl))
            {
                liveEvent.setAudio(lowSpeedUrl);
            }
        }

    }

    protected void checkIsFree(LiveEvent liveEvent)
    {
        boolean isFree;
        // Free when mobile_free is any nonzero value or the subscriber level is anything but 1;
        // for example level 2 with mobile_free 0 is free, while level 1 with mobile_free 0 is not.
        if (0 != liveEvent.get_mobile_free() || 1 != liveEvent.getSubscriberLevel())
            isFree = true;
        else
            isFree = false;

        liveEvent.setFree(isFree);
    }

    protected void groupAndOrder(List<LiveEvent> liveEvents, boolean isLive)
    {
        String group;
        String previousGroup = "";
        String live = isLive ? "Live Shows" : "Live Events";
        String upcoming = isLive ? "Upcoming Shows" : "Upcoming Events";
        boolean headerVisible;

        LiveEventComparator comparator = new LiveEventComparator();
        // Sorting first lets the loop show a header only where the label changes between
        // neighbours. Each start date must already be set, which onPostExecute ensures by parsing
        // dates first.
        Collections.sort(liveEvents, comparator);

        Date now = Calendar.getInstance(mGmtTimeZone).getTime();
        Date startTime;
        Date endTime;

        for (LiveEvent liveEvent : liveEvents)
        {
            startTime = liveEvent.getDateTimeGMT();
            endTime = liveEvent.getEndDateTimeGMT();

            // LIVE needs a start before now, an end date and an end after now; a start after now
            // is upcoming; any other event keeps group "" and no GameTimeGroup. With isLive false,
            // sorted ended, live, live, upcoming gives header flags false, true, false, true,
            // since previousGroup starts as "".
            group = "";
            if (startTime.before(now) && hasEndDate(liveEvent) && endTime.after(now))
            {
                liveEvent.setGameTimeGroup(LiveEvent.GameTimeGroup.LIVE);
                group = live;
            } else if (startTime.after(now))
            {
                liveEvent.setGameTimeGroup(LiveEvent.GameTimeGroup.UPCOMMING);
                group = upcoming;
            }
            headerVisible = !group.equals(previousGroup);

            liveEvent.setItemHeaderVisible(headerVisible);
            if (headerVisible)
            {
                liveEvent.setLiveEventGroup(group);
                previousGroup = group;
            }
        }

    }

    private boolean hasEndDate(LiveEvent liveEvent)
    {
        // An end date counts only when the no-end-date marker is empty or "0" and the end string
        // itself is non-empty.
        return (TextUtils.isEmpty(liveEvent.getNoEndDate()) || "0".equals(liveEvent.getNoEndDate())) &&
                !TextUtils.isEmpty(liveEvent.getEndDateTimeGMTString());
    }

    private final class LoadLiveEventsTask extends DataProvider.BaseTask<List<LiveEvent>>
    {
        private LiveEvent.SearchCriteria criteria;

        public LoadLiveEventsTask(LiveEvent.SearchCriteria criteria, DataProviderCallback<List<LiveEvent>> callback)
        {
            super(callback);
            this.criteria = criteria;
        }

        @Override
        protected List<LiveEvent> doInBackground()
        {
            List<LiveEvent> liveEvents = mLiveEventDAO.loadLiveEvents(this.criteria);
            // An empty list becomes null so onPostExecute skips all processing.
            return (null != liveEvents && liveEvents.isEmpty()) ? null : liveEvents;
        }

        @Override
        protected void onPostExecute(List<LiveEvent> result, boolean status)
        {
            boolean isLive = criteria.useLinearChannelLive();
            // Per-event processing must finish before groupAndOrder, which reads the parsed dates,
            // and before the base onPostExecute receives the result.
            if (null != result)
            {
                for (LiveEvent liveEvent : result)
                {
                    parseAndFormatDateTime(liveEvent, isLive);
                    processVideoAndAudio(liveEvent);
                    checkIsFree(liveEvent);
                }

                groupAndOrder(result, isLive);
            }

            super.onPostExecute(result, status);
        }
    }

    public class LiveEventComparator implements Comparator<LiveEvent>
    {
        @Override
        public int compare(LiveEvent object1, LiveEvent object2)
        {
            // An event without a start date compares as equal to any other.
            return (null != object1.getDateTimeGMT() && null != object2.getDateTimeGMT()) ?
                    object1.getDateTimeGMT().compareTo(object2.getDateTimeGMT()) : 0;
        }
    }

}
