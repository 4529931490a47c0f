/*
 * Lists a sport's rosters in tabbed child pages that share one load. The parent RostersFragment
 * owns the data provider and a callback wrapper. Child InsetRostersFragment pages register their
 * callbacks with the parent in onViewCreated and remove them in onDestroyView, and they send
 * refreshes back through the parent. Each page turns the shared result into its own order through
 * getRosters, which the two concrete subclasses route to sorting by name or by number. Loading
 * only happens when the current sport exists and is not the "all" sport. Otherwise the pages show
 * an unsupported message instead of a list.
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
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.assist.CommonTypedAdapter;
import com.garlavo.collegesports.bean.Rosters;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderCallbackWrapper;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.RostersDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.collegesports.ui.fragment.CSBaseTabsFragment;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.collegesports.ui.widget.PagingGridView;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.data.BuiltInConfiguration;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderCallback;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

public class RostersFragment extends CSBaseTabsFragment {

    /**
     * The only provider for the whole tab set. Children reach it only through the package-private
     * methods below, so they must run while the parent is attached.
     */
    private RostersDP mDataProvider;
    /**
     * Fixed once in onCreate and read by every child page through isSupported.
     */
    private boolean mSupported;
    /**
     * Marks itself loaded before passing the result to the wrapper's own onPostExecute. Later
     * loads, such as refresh, therefore reuse a wrapper that is already flagged as loaded.
     */
    private final CSDataProviderCallbackWrapper<List<TypedGroup<Rosters.Roster>>> mRostersCallbackWrapper = new CSDataProviderCallbackWrapper<List<TypedGroup<Rosters.Roster>>>() {

        @Override
        public void onPostExecute(List<TypedGroup<Rosters.Roster>> result,
                                  DataProviderStatus status) {
            setLoaded(true);
            super.onPostExecute(result, status);
        }
    };

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Created on attach and destroyed on detach. Every method below that dereferences
        // mDataProvider depends on this window.
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, RostersDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Sports.Sport sport = SportsManager.getDefault().findCurrentSport();
        // No current sport gives false, and so does the all-sports entry. Only one specific sport
        // enables loading.
        mSupported = sport != null && !sport.isAll();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rosters, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mSupported) {
            // The first load resets the wrapper's loaded flag. refresh later passes the wrapper
            // without resetting it.
            mDataProvider.loadRosters(mRostersCallbackWrapper.setLoaded(false));
        }
    }

    @Override
    protected List<BuiltInConfiguration.Tab> onCreateTabs() {
        // The current sport is looked up again here rather than taken from mSupported. A numbered
        // sport selects the "app.tabs.rosters_numbered" tab set, and any other sport selects
        // "app.tabs.rosters".
        final Sports.Sport sport = SportsManager.getDefault().findCurrentSport();
        final boolean hasNumber = SportsManager.isNumbered(sport);
        return hasNumber ? ConfigurationManager.NLConfigurations.getTabs("app.tabs.rosters_numbered") : ConfigurationManager.NLConfigurations.getTabs("app.tabs.rosters");
    }

    boolean isSupported() {
        return mSupported;
    }

    /**
     * Reloads only on a forced refresh of a supported sport. A non-forced request, or one for an
     * unsupported sport, does nothing.
     */
    void refresh(final boolean force) {
        if (force && mSupported) {
            mDataProvider.loadRosters(mRostersCallbackWrapper);
        }
    }

    /**
     * Children add their callbacks to the shared wrapper here and remove them through
     * removeCallback.
     */
    void addCallback(final DataProviderCallback<List<TypedGroup<Rosters.Roster>>> callback) {
        mRostersCallbackWrapper.addCallback(callback);
    }

    void removeCallback(final DataProviderCallback<List<TypedGroup<Rosters.Roster>>> callback) {
        mRostersCallbackWrapper.removeCallback(callback);
    }

    /**
     * Both ordering helpers pass the shared result to the provider, so each tab can sort the same
     * data its own way.
     */
    List<TypedGroup<Rosters.Roster>> getRostersOrderedByName(List<TypedGroup<Rosters.Roster>> result) {
        return mDataProvider.getRostersOrderedByName(result);
    }

    List<TypedGroup<Rosters.Roster>> getRostersOrderedByNumber(List<TypedGroup<Rosters.Roster>> result) {
        return mDataProvider.getRostersOrderedByNumber(result);
    }

    /**
     * A single tab page that must be a child of RostersFragment, because several methods cast
     * getParentFragment() to it. Subclasses only decide the order through getRosters.
     */
    public static abstract class InsetRostersFragment extends CSBaseLoadingListFragment<ListView> {

        /**
         * Stays null when the sport is unsupported, and every use checks for that.
         */
        private RostersAdapter mAdapter;
        private FragmentCallback mFragmentCallback;
        /**
         * Registered with the parent's wrapper, so each page reacts to the shared load. A
         * refreshing status only shows the refresh indicator. A plain load with nothing loaded yet
         * hides the list and the empty view's message.
         */
        private final CSDataProviderCallback<List<TypedGroup<Rosters.Roster>>> mRostersCallback = new CSDataProviderCallback<List<TypedGroup<Rosters.Roster>>>() {

            @Override
            public void onPreExecute(DataProviderStatus status) {
                // Example: the first load reports not refreshing, so fullscreen is true, and since
                // nothing is loaded yet the content is hidden. A pull refresh reports refreshing,
                // so fullscreen is false and the current list stays visible.
                final boolean fullscreen = !status.isRefreshing();
                startRefreshing(fullscreen);
                if (fullscreen && !isLoaded()) {
                    setContentShown(false);
                    if (getEmpty() != null) {
                        getEmpty().setMessageShown(false);
                    }
                }
            }

            @Override
            public void onError(DataProviderStatus status) {
                stopRefreshing();
                // The error message only replaces the content when a non-refreshing load fails
                // before any data arrived. A failed refresh keeps the list already shown.
                if (!status.isRefreshing() && !isLoaded()) {
                    setContentShown(false);
                    if (getEmpty() != null) {
                        getEmpty().setMessageShown(true);
                    }
                }
            }

            @Override
            public void onPostExecute(List<TypedGroup<Rosters.Roster>> result,
                                      DataProviderStatus status) {
                // Marking the page loaded means later loads and errors leave the shown list in
                // place.
                setLoaded(true);
                stopRefreshing();
                setContentShown(true);
                if (mAdapter != null) {
                    // Each page sorts the shared result in its own way before handing it to the
                    // adapter.
                    mAdapter.setData(getRosters(result));
                }
            }
        };

        @Override
        public void onAttach(final Activity activity) {
            super.onAttach(activity);
            mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mFragmentCallback = null;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_rosters_page, container, false);
        }

        /**
         * The page registers with the parent only after initComponent has set or skipped the
         * adapter.
         */
        @Override
        public void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            initComponent(view);
            ((RostersFragment) getParentFragment()).addCallback(mRostersCallback);
        }

        private void initComponent(final View view) {
            // Unsupported pages get no adapter. Instead they show the empty view disabled, with a
            // fixed icon and fixed unsupported messages.
            final boolean supported = ((RostersFragment) getParentFragment()).isSupported();
            if (supported) {
                setListAdapter(mAdapter = new RostersAdapter(getActivity()));
            } else {
                stopRefreshing();
                setContentShown(false);
                final LoadingLayout empty = getEmpty();
                if (empty != null) {
                    empty.setEnabled(false);
                    empty.setMessageShown(true);
                    empty.setIcon(R.drawable.app_loading_icon_no_sport_selected);
                    empty.setPrimaryMessage(R.string.LOADING_NO_ROSTERS_UNSUPPORTED_P);
                    empty.setSecondaryMessage(R.string.LOADING_NO_ROSTERS_UNSUPPORTED_S);
                }
            }
        }

        /**
         * Removes the callback added in onViewCreated, so the parent's wrapper stops calling into
         * a page whose views are gone.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ((RostersFragment) getParentFragment()).removeCallback(mRostersCallback);
        }

        @Override
        protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
            if (mAdapter != null) {
                final Rosters.Roster roster = mAdapter.getItem(position);
                if (roster != null) {
                    onRosterSelected(roster);
                }
            }
        }

        /**
         * Every refresh request goes to the parent, which ignores non-forced ones.
         */
        @Override
        protected void onRefresh(final boolean force) {
            ((RostersFragment) getParentFragment()).refresh(force);
        }

        private void onRosterSelected(final Rosters.Roster roster) {
            if (mFragmentCallback != null) {
                mFragmentCallback.onRosterSelected(roster);
            }
        }

        /**
         * Given the shared unsorted result, returns the list this page should show.
         */
        protected abstract List<TypedGroup<Rosters.Roster>> getRosters(List<TypedGroup<Rosters.Roster>> result);

        /**
         * Builds rows for data positions and section headers for the rest, telling them apart with
         * isDataPosition.
         */
        class RostersAdapter extends CommonTypedAdapter<Rosters.Roster> {

            public RostersAdapter(final Context context) {
                super(context);
            }

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // A recycled row keeps its holder in the view tag, so the findViewById lookups run
                // only when a row is first inflated.
                View view = convertView;
                if (isDataPosition(position)) {
                    final Rosters.Roster model = getItem(position);
                    RostersAdapterHolder holder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.item_roster, parent, false);
                        holder = new RostersAdapterHolder();
                        holder.name = (TextView) view.findViewById(R.id.name);
                        holder.number = (TextView) view.findViewById(R.id.number);
                        holder.position = (TextView) view.findViewById(R.id.position);
                        holder.image = (ImageView) view.findViewById(com.garlavo.android.v7.R.id.image);
                        view.setTag(holder);
                    } else {
                        holder = (RostersAdapterHolder) view.getTag();
                    }
                    final Rosters.Roster.ComputedValues computedValues = model.getComputedValues();
                    holder.name.setText(computedValues.fullName);
                    holder.position.setText(model.getPositionName());
                    // The number is hidden with GONE rather than left blank, so rows without a
                    // number use no space for it.
                    if (model.getComputedValues().showNumber) {
                        holder.number.setVisibility(View.VISIBLE);
                        holder.number.setText(computedValues.numberString);
                    } else {
                        holder.number.setVisibility(View.GONE);
                    }
                    final ImageTask task = ImageTask.obtain(getImageTaskContext());
                    // The image URL is built the same way as on the details page, from
                    // "nl.college.image.path" with the full image as "path".
                    task.uri = ConfigurationManager.NLConfigurations.getUrl("nl.college.image.path", ConfigurationManager.NLConfigurations.NLParams.put("path", model.getFullImage()));
                    task.view = holder.image;
                    fetchImage(task);
                } else {
                    PagingGridView.asHeader(parent);
                    if (view == null) {
                        view = getInflater().inflate(R.layout.item_roster_header, parent, false);
                    }
                    final TextView title = (TextView) view.findViewById(com.garlavo.android.v7.R.id.title);
                    // Header type 0 labels the "others" section and type 1 the coaches section.
                    // Any other type leaves the title text unchanged.
                    switch (getHeaderType(position)) {
                        case 0: {
                            title.setText(R.string.ROSTERS_TITLE_OTHERS);
                            break;
                        }
                        case 1: {
                            title.setText(R.string.ROSTERS_TITLE_COACHES);
                            break;
                        }
                    }
                }
                return view;
            }
        }

        /**
         * Holds the row's child views after the first lookup and is stored in the row view's tag.
         */
        static final class RostersAdapterHolder {

            TextView number;
            TextView name;
            TextView position;
            ImageView image;
        }

        /**
         * Implemented by the host to open a selected roster member.
         */
        public interface FragmentCallback {

            void onRosterSelected(Rosters.Roster roster);
        }
    }

    /**
     * A page that shows the shared result ordered by name.
     */
    public static class InsetSortByNameRostersFragment extends InsetRostersFragment {

        @Override
        protected List<TypedGroup<Rosters.Roster>> getRosters(List<TypedGroup<Rosters.Roster>> result) {
            return ((RostersFragment) getParentFragment()).getRostersOrderedByName(result);
        }
    }

    /**
     * A page that shows the shared result ordered by number.
     */
    public static class InsetSortByNumberRostersFragment extends InsetRostersFragment {

        @Override
        protected List<TypedGroup<Rosters.Roster>> getRosters(List<TypedGroup<Rosters.Roster>> result) {
            return ((RostersFragment) getParentFragment()).getRostersOrderedByNumber(result);
        }
    }
}
