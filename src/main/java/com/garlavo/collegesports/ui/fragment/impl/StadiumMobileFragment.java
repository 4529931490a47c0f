/*
 * Shows the list of video-type mobile channels available inside a stadium and hands the tapped
 * channel to the host through FragmentCallback. onAttach creates the data provider and a Criteria
 * limited to video channels. onViewCreated sets the adapter, starts a Handler loop that reloads
 * every mRefreshPeriod milliseconds, and requests one load straight away. Each load first asks
 * StadiumMobileManager.isInStadium(); outside the stadium the list and empty view are hidden and a
 * configured message is shown instead. Responses arrive in mStadiumMobilesCallback, which fills
 * the adapter; onDestroyView stops the loop and onDetach destroys the provider.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.stadium.ChannelType;
import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.MobileChannel;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.StadiumMobileDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.collegesports.ui.widget.StadiumLayout;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.framework.ui.util.NLViews;

import java.util.List;

public class StadiumMobileFragment extends CSBaseLoadingListFragment<ListView>
{
    /**
     * Host listener looked up in onAttach and cleared in onDetach; while it is null, channel taps
     * do nothing.
     */
    private FragmentCallback mFragmentCallback;

    public static interface FragmentCallback
    {
        public void onStadiumVideoChannelSelected(MobileChannel channel);
    }

    private StadiumMobileDP mStadiumMobileDP;

    private StadiumLayout stadiumLayout;

    /**
     * Delay in milliseconds between periodic reloads, read in onAttach; because it is static,
     * every instance of this fragment shares the last value read.
     */
    private static long mRefreshPeriod;
    /**
     * Filter passed to every loadChannels call; it exists only between onAttach and onDetach, so
     * loads must happen inside that window.
     */
    private Criteria mCriteria;

    private ContentsAdapter mAdapter;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);

        CSDataProviderFactory dpFactory = CSDataProviderFactory.getInstance();
        mStadiumMobileDP = dpFactory.createDataProvider(activity, this, StadiumMobileDP.class);
        mRefreshPeriod = StadiumMobileManager.getDefault().getRefreshPeroid();

        mCriteria = new Criteria();
        mCriteria.setChannelType(ChannelType.Video);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mFragmentCallback = null;

        // After this point loadContents must not run, because it dereferences the provider without
        // a null check.
        mStadiumMobileDP.destroy();
        mStadiumMobileDP = null;

        mCriteria = null;

        StadiumMobileManager.getDefault().disableLocalSender();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_stadium_contents, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        View content = view.findViewById(android.R.id.list);
        StadiumLayout.showInStadiumBackground(getImageTaskContext(), content);

        stadiumLayout = (StadiumLayout) view.findViewById(R.id.layout_stadium);

        // The null check keeps a single refresh loop per view. post runs the first reload on a
        // later main-loop turn, after this method has set the adapter. onDestroyView sets the
        // handler back to null, so a recreated view starts a fresh loop.
        if(refreshHandler==null)
        {
            refreshHandler = new Handler();
            refreshHandler.post(refreshRunnable);
        }

        setListAdapter(mAdapter = new ContentsAdapter(getActivity()));
        // Together with the posted runnable, two loads are requested when the view appears. This
        // one resets the loaded flag, so onPreExecute hides the list until data arrives.
        loadContents(true, true);

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView()
    {
        // Removing the pending callbacks stops the loop. The runnable also checks the handler for
        // null, so a tick that is already running does not reschedule itself.
        if(refreshHandler!=null)
        {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }

        super.onDestroyView();
    }

    /**
     * Replaces both the list and the empty view with the configured message; loadContents calls it
     * instead of querying the provider.
     */
    private void showNotInStadium()
    {
        String message = ConfigurationManager.getDefault().getParam("nl.service.stadium", "notInStadiumMessage.line1");
        stadiumLayout.showNotInStadiumInfo(getImageTaskContext(), message);

        if (getContent() != null)
            getContent().setVisibility(View.GONE);

        if (getEmpty() != null)
            getEmpty().setVisibility(View.GONE);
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
        if(mAdapter != null){
            MobileChannel mobileChannel = (MobileChannel)mAdapter.getItem(position);
            onContentSelected(mobileChannel);
        }
    }

    /**
     * resetLoaded true clears the callback's loaded flag, so the next response is treated as a
     * first load. The timer passes false so it refreshes in place.
     */
    protected void loadContents(final boolean resetLoaded, final boolean resetPaging)
    {
        if(!StadiumMobileManager.getDefault().isInStadium()){
            showNotInStadium();
            return;
        }

        if(resetLoaded) mStadiumMobilesCallback.setLoaded(false);
        mStadiumMobileDP.loadChannels(mCriteria, mStadiumMobilesCallback);
    }

    private void onContentSelected(MobileChannel mobileChannel)
    {
        if (mobileChannel!=null && mFragmentCallback != null)
        {
            mFragmentCallback.onStadiumVideoChannelSelected(mobileChannel);
        }
    }

    /**
     * Shared by every load. Its loaded flag decides whether progress and error messages replace
     * the list.
     */
    private final CSDataProviderCallback<List<MobileChannel>> mStadiumMobilesCallback = new CSDataProviderCallback<List<MobileChannel>>()
    {

        @Override
        public void onPreExecute(DataProviderStatus status)
        {
            // The list is hidden only for a non-refreshing request with no data yet. The first
            // load from onViewCreated resets loaded to false and so hides the list; a timer tick
            // after a success leaves the old rows visible while it loads.
            boolean startRefresh = !status.isRefreshing();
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
            // The no-channels message appears only when nothing has loaded yet; a failed refresh
            // after a success keeps the existing rows.
            if (!status.isRefreshing() && !isLoaded())
            {
                setContentShown(false);
                if (getEmpty() != null)
                {
                    getEmpty().setPrimaryMessage(R.string.LOADING_NO_STADIUM_MOBILE_CHANNELS_P);
                    getEmpty().setSecondaryMessage(R.string.LOADING_NO_STADIUM_MOBILE_CHANNELS_S);
                    getEmpty().setMessageShown(true);
                }
            }
        }

        @Override
        public void onPostExecute(List<MobileChannel> response, DataProviderStatus status)
        {
            // Once loaded is true, later timer reloads no longer hide the list or show error
            // messages.
            setLoaded(true);
            stopRefreshing();

            setContentShown(true);
            if(mAdapter!=null)
                mAdapter.setData(response);
        }
    };

    private Handler refreshHandler = null;
    /**
     * Timer body: reloads without resetting the loaded flag, then reschedules itself after
     * mRefreshPeriod as long as the handler still exists.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadContents(false, false);

            if(refreshHandler!=null)
                refreshHandler.postDelayed(this, mRefreshPeriod);
        }
    };

    /**
     * Row adapter that shows only each channel's title, using the item_stadium_mobile layout.
     */
    protected class ContentsAdapter extends CommonAdapter<MobileChannel>
    {
        public ContentsAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A row is inflated only when no recycled view is supplied; otherwise the recycled row
            // is rebound to the new item.
            if (convertView == null)
            {
                convertView = getInflater().inflate(R.layout.item_stadium_mobile, parent, false);
            }

            final MobileChannel item = (MobileChannel)getItem(position);
            TextView tvTitle = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
            NLViews.setText(tvTitle, item.getTitle());

            return convertView;
        }

    }
}
