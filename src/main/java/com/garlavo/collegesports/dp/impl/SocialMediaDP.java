/*
 * Loads Instagram and Twitter items together on one background task and wraps them in a
 * SocialMedia object. Before the callback sees the result, each tweet's creation time is formatted
 * into a short display date. Each new request destroys the task held from the previous one, so
 * mLoadSocialMediaTask holds only the latest request's task.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.bean.Instagram;
import com.garlavo.collegesports.bean.SocialMedia;
import com.garlavo.collegesports.bean.Twitter;
import com.garlavo.collegesports.dao.InstagramDAO;
import com.garlavo.collegesports.dao.TwitterDAO;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.manager.DateManager;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SocialMediaDP extends DataProvider {


    private TwitterDAO mTwitterDAO;

    private InstagramDAO mInstagramDAO;


    private LoadSocialMediaTask mLoadSocialMediaTask;

    public void setInstagramDAO(InstagramDAO instagramDAO) {
        mInstagramDAO = instagramDAO;
    }

    public void setTwitterDAO(TwitterDAO twitterDAO) {
        mTwitterDAO = twitterDAO;
    }




    /**
     * Tweet creation strings are parsed in UTC.
     */
    private TimeZone twitterTimeZone =TimeZone
            .getTimeZone("UTC");

    public void loadSocialMedia(DataProviderCallback<SocialMedia> callbacks) {
        // Any earlier task is destroyed before the new one is created and started.
        if (mLoadSocialMediaTask != null) {
            mLoadSocialMediaTask.destroy();
        }
        mLoadSocialMediaTask = new LoadSocialMediaTask(callbacks) ;
        mLoadSocialMediaTask.execute();
    }


    private final class LoadSocialMediaTask extends DataProvider.BaseTask<SocialMedia> {


        public LoadSocialMediaTask(DataProviderCallback<SocialMedia> callbacks) {
            super(callbacks);
        }


        @Override
        protected SocialMedia doInBackground()
                throws NotFoundException, ConnectionException, ParserException {
            SocialMedia socialMedia = new SocialMedia();
            // The two DAOs are called one after the other; an exception from either propagates,
            // and neither list is set.
            List<Instagram> instagrams = mInstagramDAO.loadInstagrams();
            List<Twitter> twitters = mTwitterDAO.loadTwitters();
            socialMedia.setInstagrams(instagrams);
            socialMedia.setTwitters(twitters);

            return socialMedia;
        }


        @Override
        protected void onPostExecute(SocialMedia obj, boolean cache) {

            List<Twitter> twitters = obj.getTwitters();
            // A null tweet list is skipped; the Instagram list is passed through unchanged.
            if(twitters != null){
                for (Twitter twitter : twitters) {
                    processTwitterDate(twitter);

                }
            }
            super.onPostExecute(obj, cache);
        }
    }



    protected void processTwitterDate(Twitter twitter) {
        String gameDateTimeGMTString = twitter.get_created_at();
        // The source string is read with the pattern "EEE MMM dd hh:mm:ss zzz yyyy" and rewritten
        // as "MMM d" for display.
        Date startDate = DateManager.NLDates.parse(gameDateTimeGMTString, "EEE MMM dd hh:mm:ss zzz yyyy", twitterTimeZone);
        String seasonMonth = DateManager.NLDates.format(startDate, "MMM d");
        twitter.setDateUI(seasonMonth);
    }
}
