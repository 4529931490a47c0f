/*
 * Fetches stadium mobile channels on a background task, asking StadiumMobileManager for the
 * channel type named in the given criteria. The list is passed to the callback without any
 * post-processing. Each call starts a new task, and earlier tasks are neither tracked nor
 * destroyed.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.MobileChannel;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class StadiumMobileDP extends CSDataProvider {

    public void loadChannels(Criteria criteria, DataProviderCallback<List<MobileChannel>> callbacks) {
        new LoadChannelsTask(criteria, callbacks).execute();
    }


    private final class LoadChannelsTask extends DataProvider.BaseTask<List<MobileChannel>> {

        private Criteria mCriteria;


        public LoadChannelsTask(Criteria criteria, DataProviderCallback<List<MobileChannel>> callbacks) {
            super(callbacks);
            mCriteria = criteria;
        }

        @Override
        protected List<MobileChannel> doInBackground() {
            // The criteria must be non-null, since its channel type is read here on the background
            // task.
            return StadiumMobileManager.getDefault().getChannels(mCriteria.getChannelType());
        }
    }

}
