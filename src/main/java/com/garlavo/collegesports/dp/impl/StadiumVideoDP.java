/*
 * Loads a stadium video episode through StadiumVideoDAO on a background task and drops it when it
 * has no events. Otherwise its events are sorted in place, newest first, before the callback
 * receives it. Each call starts a separate task with its own criteria.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.Episode;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.dao.StadiumVideoDAO;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.Collections;
import java.util.Comparator;

public class StadiumVideoDP extends CSDataProvider {



    private StadiumVideoDAO dao;

    public void setStadiumVideoDAO(StadiumVideoDAO dao) {
        this.dao = dao;
    }

    public void loadStadiumVideo(Criteria criteria, DataProviderCallback<Episode> callbacks) {
        new LoadStadiumVideoTask(criteria, callbacks).execute();
    }


    private final class LoadStadiumVideoTask extends DataProvider.BaseTask<Episode> {

        private Criteria criteria;

        public LoadStadiumVideoTask(Criteria criteria, DataProviderCallback<Episode> callbacks) {
            super(callbacks);
            this.criteria = criteria;
        }


        @Override
        protected Episode doInBackground()  {


            Episode episode =dao.loadEpisode(criteria);
            // An episode with a null or empty event list becomes null, so it reaches the callback
            // the same way as a missing episode.
            if (episode != null && (episode.getEvents() == null || episode.getEvents().isEmpty())) {
                episode = null;
            }
            if(episode !=null){
                orderEpisodeEventes(episode);
            }
            return episode;
        }

        private void orderEpisodeEventes(Episode episode) {
            EventsComparator cp = new EventsComparator();
            // Sorts the episode's own event list in place rather than a separate list.
            Collections.sort(episode.getEvents(),cp);
        }


    }

    // Orders events newest first, by date and then by time.
    private static class EventsComparator implements Comparator<Event> {

        @Override
        public int compare(Event object1, Event object2) {
            // Example: dates 5 and 3 give -1, so the first event sorts ahead; equal dates fall
            // through to time, where the larger time comes first and equal times give 0.
            return object1.getDate() <= object2.getDate()
                    ? object1.getDate() < object2.getDate()
                    ? 1 : object1.getTime() <= object2.getTime() ?
                    object1.getTime() < object2.getTime() ?
                            1 : 0 : -1 : -1;
        }
    }

}
