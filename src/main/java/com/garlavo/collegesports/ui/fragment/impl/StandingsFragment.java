/*
 * Shows a standings table for the currently selected sport, or an "unsupported" empty state when
 * no single sport is selected. onCreate decides mSupported once. onActivityCreated then either
 * binds the list views and starts a load through the standings data provider, or sets up the empty
 * layout and never loads. Results come back through mStandingsCallback, which switches between
 * progress, empty and content states and feeds the rows to an adapter created on first success.
 * The data provider lives from onAttach to onDetach, and tapping the info block opens a key
 * dialog.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.Standings;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.StandingsDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

public class StandingsFragment extends CSBaseLoadingListFragment<ListView> implements View.OnClickListener {

    /**
     * Created in onAttach and destroyed and nulled in onDetach, so it can only be used while the
     * fragment is attached.
     */
    private StandingsDP mStandingsDP;

    private ListView mStandingsListView;
    private LinearLayout mStandingsListTitle;
    private LinearLayout mInfoBlock;

    private StandingsAdapter mAdapter;
    /**
     * True only when a current sport exists and it is not the "all" entry; every load, refresh and
     * view lookup depends on it.
     */
    private boolean mSupported;
    /**
     * Only created on the supported path, so it stays null otherwise and onClick then does
     * nothing.
     */
    private StandingsKeyDialogFragment mInfoDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mStandingsDP =
                CSDataProviderFactory.getInstance().createDataProvider(getActivity(), this, StandingsDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mStandingsDP.destroy();
        mStandingsDP = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Evaluated once per fragment instance, so a later change of the current sport has no
        // effect until the fragment is recreated.
        Sports.Sport s = SportsManager.getDefault().findCurrentSport();
        mSupported = s != null && !s.isAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_standings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initComponet();
        if (mSupported) {
            // setLoaded(false) is chained into the call and marks this as a first load, so its
            // start hides the content and a failure shows the empty message.
            mStandingsDP.loadHeadLines(mStandingsCallback.setLoaded(false));
        }
    }

    /**
     * Must run after the view exists because it reads getView(). On the unsupported path it stops
     * progress and hides the content, then turns the empty layout into a disabled, message-only
     * notice with the no-sport icon and texts.
     */
    private void initComponet() {
        if (mSupported) {
            View parent = getView();
            mStandingsListView = (ListView) parent.findViewById(R.id.standings_list);
            mStandingsListTitle = (LinearLayout) parent.findViewById(R.id.standings_list_title);
            mInfoBlock = (LinearLayout) parent.findViewById(R.id.standings_info_block);
            mInfoBlock.setOnClickListener(this);
            mInfoDialog = new StandingsKeyDialogFragment();
        } else {
            stopRefreshing();
            setContentShown(false);
            LoadingLayout layout = getEmpty();
            if (layout != null) {
                layout.setEnabled(false);
                layout.setMessageShown(true);
                layout.setIcon(R.drawable.app_loading_icon_no_sport_selected);
                layout.setPrimaryMessage(R.string.LOADING_NO_STANDINGS_UNSUPPORTED_P);
                layout.setSecondaryMessage(R.string.LOADING_NO_STANDINGS_UNSUPPORTED_S);
            }
        }
    }

    @Override
    protected void onRefresh(boolean force) {
        if (mSupported) {
            // Unlike the first load, this does not reset the loaded flag, so a failed refresh
            // after data has arrived leaves the existing rows on screen.
            mStandingsDP.loadHeadLines(mStandingsCallback);
        }
    }

    private final CSDataProviderCallback<List<Standings>> mStandingsCallback =
            new CSDataProviderCallback<List<Standings>>() {
                @Override
                public void onPreExecute(DataProviderStatus status) {
                    // A non-refreshing status shows the progress indicator; if nothing has loaded
                    // yet, the content and the empty message are both hidden so that only progress
                    // appears.
                    boolean showProgress = !status.isRefreshing();
                    startRefreshing(showProgress);
                    if (showProgress && !isLoaded()) {
                        setContentShown(false);
                        if (getEmpty() != null) {
                            getEmpty().setMessageShown(false);
                        }
                    }
                }

                @Override
                public void onError(DataProviderStatus status) {
                    stopRefreshing();
                    // The empty message is only revealed for an initial, non-refresh failure with
                    // no data yet; otherwise the last shown rows stay visible.
                    if (!status.isRefreshing() && !isLoaded()) {
                        setContentShown(false);
                        if (getEmpty() != null)
                            getEmpty().setMessageShown(true);
                    }
                }

                public void onPostExecute(List<Standings> standings, DataProviderStatus status) {
                    setLoaded(true);
                    stopRefreshing();
                    setContentShown(true);
                    // The header row appears only once data arrives. The adapter is reattached to
                    // the list each time before new data is set. mStandingsListView is non-null
                    // here because loads are only started on the supported path.
                    mStandingsListTitle.setVisibility(View.VISIBLE);
                    if (mAdapter == null){
                        mAdapter = new StandingsAdapter(getActivity());
                    }
                    mStandingsListView.setAdapter(mAdapter);
                    mAdapter.setData(standings, true);
                }
            };

    private class StandingsAdapter extends CommonAdapter<Standings> {

        public StandingsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StandingsHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_standings, parent, false);
                holder = new StandingsHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (StandingsHolder) convertView.getTag();
            }
            Standings standings = getItem(position);
            holder.name.setText(standings.getName());
            holder.confRec.setText(standings.getConferenceRecord());
            holder.conf.setText(standings.getConferencePct());
            holder.confStrk.setText(standings.getConferenceStreak());
            holder.ovr.setText(standings.getOverallPct());
            holder.ovrRec.setText(standings.getOverallRecord());

            if (position % 2 == 0) {
                convertView.setBackgroundColor(Color.parseColor("#FFE5E5E5"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is shown on the activity's support fragment manager under a fixed tag.
        if (mInfoDialog != null) {
            mInfoDialog.show(getActivity().getSupportFragmentManager(), "standings key");
        }
    }

    /**
     * Caches the six column views of one item_standings row.
     */
    private class StandingsHolder {
        private TextView name;
        private TextView confRec;
        private TextView conf;
        private TextView confStrk;
        private TextView ovrRec;
        private TextView ovr;

        public StandingsHolder(View v) {
            name = (TextView) v.findViewById(R.id.standings_name);
            confRec = (TextView) v.findViewById(R.id.standings_conf_rec);
            conf = (TextView) v.findViewById(R.id.standings_conf);
            confStrk = (TextView) v.findViewById(R.id.standings_conf_strk);
            ovrRec = (TextView) v.findViewById(R.id.standings_ovr_rec);
            ovr = (TextView) v.findViewById(R.id.standings_ovr);
        }
    }

}
