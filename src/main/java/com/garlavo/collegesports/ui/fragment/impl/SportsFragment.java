/*
 * Lists sports and tracks which one is selected. A data provider lives from onAttach to onDetach;
 * each view creation asks it to load sports, starting from SportsManager's current sport. The
 * loaded selection is reported to the host as a non-user choice, and the list is fed to the
 * adapter. Row taps report user choices. Every selection is written to SportsManager, reported
 * through FragmentCallback, and then stored in mSelection, which the adapter uses to check rows.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.FlavorsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.collection.SelectedGroup;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.SportsDP;
import com.garlavo.collegesports.ui.fragment.CSBaseListFragment;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.media.control.widget.CheckableLinearLayout;

/**
 * A fragment to show sports list.
 */
public class SportsFragment extends CSBaseListFragment<ListView, View> {

    public static interface FragmentCallback {
        /**
         * changed is true when the sport differs by reference from the previous selection; user is
         * true for row taps and false for the loaded result.
         */
        void onSportSelected(Sports.Sport sport, boolean changed, boolean user);
    }


    /**
     * Compared by reference in isSelected and onSportSelected, not with equals.
     */
    private Sports.Sport mSelection;

    private FragmentCallback mFragmentCallback;

    private SportsDP mDataProvider;
    private SportsAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);

        // The provider outlives view recreation, since it is destroyed only in onDetach.
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, SportsDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;

        // Relies on onAttach having created the provider; it is nulled so that no further loads
        // use it after destroy.
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sports, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init component
        initComponent(view);

        // load data
        mDataProvider.loadSports(mSportsCallback, SportsManager.getDefault().getCurrentSport());
    }

    private void initComponent(View view) {
        // init list view
        mAdapter = new SportsAdapter(getActivity());
        setListAdapter(mAdapter);
    }


    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Guards against taps arriving before initComponent created the adapter or for positions
        // without an item.
        if (mAdapter != null) {
            Sports.Sport item = mAdapter.getItem(position);
            if (item != null) {
                onSportSelected(item, true);
                // Redraws rows so the checked state moves to the new mSelection.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public Sports.Sport getSelection() {
        return mSelection;
    }

    private boolean isSelected(Sports.Sport sport) {
        return sport == mSelection;
    }

    /**
     * The order matters: SportsManager is updated first. The callback then compares against the
     * old mSelection before it is replaced. Tapping the already selected sport therefore reports
     * changed=false. The sport must be non-null because getId is called on it.
     */
    private void onSportSelected(Sports.Sport sport, boolean user) {
        SportsManager.getDefault().setCurrentSport(sport.getId());
        if (mFragmentCallback != null) {
            mFragmentCallback.onSportSelected(sport, mSelection != sport, user);
        }
        mSelection = sport;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Adapter
    ///////////////////////////////////////////////////////////////////////////

    private static final class SportsAdapterHolder {
        TextView title;
        ImageView image;
        CheckableLinearLayout view;
    }

    private final class SportsAdapter extends CommonAdapter<Sports.Sport> {

        SportsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Sports.Sport item = getItem(position);
            SportsAdapterHolder holder;
            // New rows are inflated once and cache their child views in a holder stored as the
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new SportsAdapterHolder();
                convertView = getInflater().inflate(R.layout.item_sport, parent, false);
                holder.view = (CheckableLinearLayout) convertView;
                holder.title = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
                holder.image = (ImageView) convertView.findViewById(com.garlavo.android.v7.R.id.image);
                //for corps
                if(FlavorsManager.getDefault().isCorps()){
                    // Only for the corps flavor, the icon background is made transparent, once,
                    // when the row is first inflated.
                    holder.image.setBackgroundColor(0x00000000);
                }
                convertView.setTag(holder);
            } else {
                holder = (SportsAdapterHolder) convertView.getTag();
            }

            holder.title.setText(item.getName());
            if (holder.view != null) {
                // The checked state is recomputed on every bind, so recycled rows never keep a
                // stale check.
                holder.view.setChecked(isSelected(item));
            }
            if (holder.image != null) {
                int icon = SportsManager.getDefault().getIcon(item);
                holder.image.setImageResource(icon);
            }

            return convertView;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Callback
    ///////////////////////////////////////////////////////////////////////////

    private final CSDataProviderCallback<SelectedGroup<Sports.Sport>> mSportsCallback = new CSDataProviderCallback<SelectedGroup<Sports.Sport>>() {
        // onPreExecute and onError do nothing, so content is shown only after a successful load.
        @Override
        public void onPreExecute(DataProviderStatus dataProviderStatus) {

        }

        @Override
        public void onError(DataProviderStatus dataProviderStatus) {

        }

        @Override
        public void onPostExecute(SelectedGroup<Sports.Sport> selectedSports, DataProviderStatus dataProviderStatus) {
            setContentShown(true);
            // fire sport selected.
            onSportSelected(selectedSports.selection, false);
            // The selection is reported before the list reaches the adapter; the adapter's own
            // data handling then decides the redraw.
            if (mAdapter != null) mAdapter.setData(selectedSports.list);
        }
    };

}
