/*
 * Shows a tappable list of facilities, loaded through a facility data provider and reported to the
 * host through a callback interface. The provider is created in onAttach and destroyed in
 * onDetach, and the first load starts in onViewCreated once the adapter exists. One shared
 * callback object handles both the first load and forced refreshes. It hides the content only
 * while nothing has been loaded yet, and it fills the adapter with each result. Tapping a row
 * passes that row's facility to the host, but only while the host is attached.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.Facility;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.FacilityDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

public class FacilitiesListFragment extends CSBaseLoadingListFragment<ListView> {

    private ListView mFacilitityListView;
    private FacilitiesAdapter mAdapter;

    private FacilityDP mDataProvider;
    private FragmentCallback mFragmentCallback;

    // ----------------------------------------------------------------------
    //
    // CHECKSTYLE:OFF
    //
    // ----------------------------------------------------------------------

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The provider is bound to this fragment and activity, so it must be destroyed in onDetach
        // to release it.
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(activity, this, FacilityDP.class);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared before the provider is torn down, so row clicks that arrive after detaching are
        // ignored by the null check in the click listener.
        mFragmentCallback = null;

        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facilities_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is looked up by the framework id android.R.id.list, so the inflated layout must
        // use that id.
        mFacilitityListView = (ListView) view.findViewById(android.R.id.list);
        mFacilitityListView.setAdapter((mAdapter = new FacilitiesAdapter(getActivity())));

        // setLoaded(false) resets the callback's loaded flag and returns the callback itself.
        // Because of this, the first load of each new view shows the full loading state instead of
        // leaving stale content on screen.
        mDataProvider.loadFacilities(mFacilitiesCallbacks.setLoaded(false));
    }

    @Override
    protected void onRefresh(boolean forcible) {
        // A non-forced refresh does nothing here, so only a forced refresh asks the provider to
        // load again.
        if (forcible) {
            mDataProvider.loadFacilities(mFacilitiesCallbacks);
        }
    }

    private final CSDataProviderCallback<List<Facility>> mFacilitiesCallbacks = new CSDataProviderCallback<List<Facility>>() {

        @Override
        public void onPreExecute(final DataProviderStatus status) {
            // A request that is not a background refresh counts as forcible and drives the refresh
            // indicator.
            boolean forcible = !status.isRefreshing();
            startRefreshing(forcible);

            // The content is hidden and the empty message suppressed only on a first load. A
            // refresh after data has arrived keeps the current list visible.
            if (forcible && !isLoaded()) {
                setContentShown(false);
                if (getEmpty() != null) {
                    getEmpty().setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(final DataProviderStatus status) {
            stopRefreshing();

            // A failed refresh, or a failure after data was already shown, leaves the list
            // untouched. The empty message appears only when nothing has ever loaded.
            if (!status.isRefreshing() && !isLoaded()) {
                setContentShown(false);
                if (getEmpty() != null) {
                    getEmpty().setMessageShown(true);
                }
            }
        }

        @Override
        public void onPostExecute(final List<Facility> result, final DataProviderStatus status) {
            setLoaded(true);

            stopRefreshing();
            setContentShown(true);

            // The adapter exists only after onViewCreated, so a result that arrives before the
            // view is built is dropped.
            if (mAdapter != null) {
                mAdapter.setData(result);
            }
        }

    };

    // ----------------------------------------------------------------------
    //
    // CHECKSTYLE:ON
    //
    // ----------------------------------------------------------------------

    private class FacilityAdapterHolder {
        TextView name;
    }

    private class FacilitiesAdapter extends CommonAdapter<Facility> {

        public FacilitiesAdapter(final Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final Facility item = getItem(position);

            View view;
            FacilityAdapterHolder holder;
            // Standard view-holder reuse: a new row is inflated and its TextView cached in the
            // tag, while a recycled row reads the cached holder back.
            if (convertView == null) {
                view = getInflater().inflate(R.layout.item_facility, parent, false);
                holder = new FacilityAdapterHolder();
                holder.name = (TextView) view.findViewById(R.id.name);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (FacilityAdapterHolder) view.getTag();
            }

            holder.name.setText(item.getVenueName());

            // The listener is set again on every bind so that it captures this position's item. A
            // recycled row would otherwise report the facility it showed before.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (mFragmentCallback != null) {
                        mFragmentCallback.onFacilityItemSelected(item);
                    }
                }


            });

            return view;
        }

    }

    // ----------------------------------------------------------------------
    //
    // Interface Definitions
    //
    // ----------------------------------------------------------------------

    public interface FragmentCallback {

        void onFacilityItemSelected(Facility facility);

    }

}
