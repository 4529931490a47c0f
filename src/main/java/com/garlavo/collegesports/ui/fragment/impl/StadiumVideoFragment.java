/*
 * Shows the stadium video events published over a broadcast data channel and passes a chosen Event
 * to the host's FragmentCallback. While its view exists, the fragment observes a data channel and
 * a file channel through StadiumVisionMobile. Data payloads are stored in mCriteria as text, and
 * delivered files are cached by StadiumMobileManager for later playback. loadContents hands
 * mCriteria to StadiumVideoDP, which returns an Episode built from either the stored payload or
 * the configured feed URL. mStadiumVideosCallback shows the events and clears both sources, so the
 * periodic Handler loop reloads only when fresh data has arrived.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.data.ISVMDataObserver;
import com.cisco.svm.file.ISVMFileObserver;
import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.Episode;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.StadiumVideoDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.collegesports.ui.widget.StadiumLayout;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.framework.ui.util.NLViews;

public class StadiumVideoFragment extends CSBaseLoadingListFragment<ListView> implements ISVMDataObserver, ISVMFileObserver
{
    private FragmentCallback mFragmentCallback;

    public static interface FragmentCallback
    {
        public void onStadiumVideoEventSelected(Event event);
    }

    protected StadiumVideoDP mStadiumVideoDP;

    /**
     * Channel names used to register the observers in onViewCreated and to remove them in
     * onDestroyView.
     */
    private final static String DATA_CHANNEL_NAME = "CcastTimeLineXML";
    private final static String FILE_CHANNEL_NAME = "CcastMedia";
    /**
     * True right after registration, so the first payload triggers an immediate load instead of
     * waiting for the timer.
     */
    private boolean mReceiveDataForFirstTime;
    private StadiumLayout stadiumLayout;

    private static long mRefreshPeriod;
    protected Criteria mCriteria;

    private ContentsAdapter mAdapter;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);

        CSDataProviderFactory dpFactory = CSDataProviderFactory.getInstance();
        mStadiumVideoDP = dpFactory.createDataProvider(activity, this, StadiumVideoDP.class);
        mRefreshPeriod = StadiumMobileManager.getDefault().getRefreshPeroid();

        mCriteria = new Criteria();

        final ConfigurationManager cm = ConfigurationManager.getDefault();
        String feedUrl = cm.getParam("nl.service.stadium", "cCastVideoUrl");
        // Initial load source taken from configuration; onPostExecute clears it after the first
        // successful load.
        mCriteria.setDataUrl(feedUrl);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mFragmentCallback = null;

        mStadiumVideoDP.destroy();
        mStadiumVideoDP = null;

        mCriteria = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        View content = view.findViewById(android.R.id.list);
        StadiumLayout.showInStadiumBackground(getImageTaskContext(), content);

        // The file cache is reset before the file observer is registered.
        StadiumMobileManager.getDefault().resetFileCache();
        StadiumVisionMobile.addDataChannelObserver(DATA_CHANNEL_NAME, this);
        StadiumVisionMobile.addFileChannelObserver(FILE_CHANNEL_NAME, this);
        mReceiveDataForFirstTime = true;

        stadiumLayout = (StadiumLayout) view.findViewById(R.id.layout_stadium);

        // The first tick waits a full period because the loadContents call below already loads.
        refreshHandler = new Handler();
        refreshHandler.postDelayed(refreshRunnable, mRefreshPeriod);

        setListAdapter(mAdapter = new ContentsAdapter(getActivity()));
        loadContents(true, true);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_stadium_contents, container, false);
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters the observers added in onViewCreated, so payloads no longer reach this view.
        StadiumVisionMobile.removeDataChannelObserver(DATA_CHANNEL_NAME, this);
        StadiumVisionMobile.removeFileChannelObserver(FILE_CHANNEL_NAME, this);

        if(refreshHandler!=null)
        {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        MenuItem sports = menu.findItem(R.id.app_actionbar_menu_sports);
        if (sports != null)
            sports.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        if (mAdapter != null)
        {
            Event contentItem = (Event)mAdapter.getItem(position);

            if (contentItem != null && mFragmentCallback != null)
            {
                mFragmentCallback.onStadiumVideoEventSelected(contentItem);
            }
        }
    }

    /**
     * Loads only inside the stadium and only when a payload or URL is pending. For example, after
     * the configured URL has loaded, both sources are null and timer ticks return early until
     * onData stores a payload.
     */
    protected void loadContents(final boolean resetLoaded, final boolean resetPaging)
    {
        if(!StadiumMobileManager.getDefault().isInStadium()){
            showNotInStadium();
            return;
        }

        // Nothing to load until broadcast data or a feed URL is available
        if (TextUtils.isEmpty(mCriteria.getDataContent()) && TextUtils.isEmpty(mCriteria.getDataUrl()))
            return;

        // resetLoaded true makes the callback hide the list while loading; onData uses it for the
        // first payload.
        if(resetLoaded) mStadiumVideosCallback.setLoaded(false);
        mStadiumVideoDP.loadStadiumVideo(mCriteria, mStadiumVideosCallback);
    }

    private void showNotInStadium()
    {
        String message = ConfigurationManager.getDefault().getParam("nl.service.stadium", "notInStadiumMessage.replay");
        stadiumLayout.showNotInStadiumInfo(getImageTaskContext(), message);

        if (getContent() != null)
            getContent().setVisibility(View.GONE);

        if (getEmpty() != null)
            getEmpty().setVisibility(View.GONE);
    }

    protected final CSDataProviderCallback<Episode> mStadiumVideosCallback = new CSDataProviderCallback<Episode>()
    {
        @Override
        public void onPreExecute(DataProviderStatus status)
        {
            // As with the channel list, the list is hidden only for a non-refreshing request made
            // before anything has loaded.
            final boolean startRefresh = !status.isRefreshing();
            startRefreshing(startRefresh);
            if (startRefresh && !isLoaded())
            {
                setContentShown(false);
                if (getEmpty() != null) getEmpty().setMessageShown(false);
            }
        }

        @Override
        public void onError(DataProviderStatus status)
        {
            stopRefreshing();
            // The no-videos message appears only when nothing has loaded yet; otherwise the
            // existing rows stay.
            if (!status.isRefreshing() && !isLoaded())
            {
                setContentShown(false);
                if (getEmpty() != null)
                {
                    getEmpty().setPrimaryMessage(R.string.LOADING_NO_STADIUM_VIDEOS_P);
                    getEmpty().setSecondaryMessage(R.string.LOADING_NO_STADIUM_VIDEOS_S);
                    getEmpty().setMessageShown(true);
                }
            }

            // Only the payload is dropped after an error. The URL stays, so the next tick retries
            // the feed, while a failed payload waits for new data.
            mCriteria.setDataContent(null);
        }

        @Override
        public void onPostExecute(Episode response, DataProviderStatus status)
        {
            setLoaded(true);
            stopRefreshing();

            setContentShown(true);

            if(mAdapter!=null)
                mAdapter.setData(response.getEvents());

            // Clearing both sources makes later ticks return early in loadContents until onData
            // supplies a new payload.
            mCriteria.setDataContent(null);
            mCriteria.setDataUrl(null);
        }
    };

    private Handler refreshHandler = null;
    /**
     * Reloads without resetting the loaded flag, so the list stays visible, and reschedules itself
     * while the handler exists.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadContents(false, false);

            if(refreshHandler!=null)
                refreshHandler.postDelayed(this, mRefreshPeriod);
        }
    };

    protected class ContentsAdapter extends CommonAdapter<Event>
    {
        public ContentsAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = getInflater().inflate(R.layout.item_stadium_mobile, parent, false);
            }

            // Items are Event objects because onPostExecute sets response.getEvents() as the
            // adapter data.
            final Event item = (Event)getItem(position);
            TextView tvTitle = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
            NLViews.setText(tvTitle, item.getTitle());

            return convertView;
        }

    }

    @Override
    public void onData(String channelName, byte[] data)
    {
        // The bytes are decoded with the platform default charset and replace any payload not yet
        // loaded. Only the first payload loads at once; later ones wait for the timer, so if two
        // arrive between ticks only the second is loaded.
        mCriteria.setDataContent(new String(data));
        if(mReceiveDataForFirstTime)
        {
            mReceiveDataForFirstTime = false;
            loadContents(true, false);
        }
    }

    @Override
    public void onFile(String channelName, String fileName)
    {
        // Resolves the delivered file's local path and registers it in the manager, where
        // StadiumVideoEventFragment looks up clips and images through getCachedFilePath.
        String filePath = StadiumVisionMobile.getFileDistributionLocalFilename(channelName, fileName);
        StadiumMobileManager.getDefault().cacheFile(filePath);
    }
}
