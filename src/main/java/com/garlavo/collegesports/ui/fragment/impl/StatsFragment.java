/*
 * Hosts three tabbed stats screens for one game: team stats tables, a game stats summary list and
 * a play-by-play list. The outer fragment stores a sport id and a stats id from its arguments, and
 * builds its tabs from the "app.tabs.stats" configuration entry. Each nested fragment reads those
 * ids through getParentFragment and loads its data with its own data provider. Providers are
 * created in onAttach and destroyed in onDetach, so loads only run in between. Each load goes
 * through a callback that switches between the loading, error and content views, then passes the
 * result to an adapter.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.CommonNLDataAdapter;
import com.garlavo.collegesports.assist.CommonTypedAdapter;
import com.garlavo.collegesports.bean.PlayByPlay;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.GameStatsDP;
import com.garlavo.collegesports.dp.impl.PlayByPlayDP;
import com.garlavo.collegesports.dp.impl.TeamStatsDP;
import com.garlavo.collegesports.ui.fragment.CSBaseContentFragment;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.collegesports.ui.fragment.CSBaseTabsFragment;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.collegesports.ui.widget.SwipeRefreshLayout;
import com.garlavo.collegesports.ui.widget.SwipeRefreshLayoutEx;
import com.garlavo.collegesports.ui.widget.TableView;
import com.garlavo.framework.application.collection.NLData;
import com.garlavo.framework.application.collection.NLUndefinedImpl;
import com.garlavo.framework.application.data.BuiltInConfiguration;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.framework.ui.util.NLViews;

import java.util.List;

/**
 * Parent of the three nested stats fragments; its only state is the two ids, which the nested
 * fragments read through the package-private getters.
 */
public class StatsFragment extends CSBaseTabsFragment {

    public static final String EXTRA_SPORT_ID = "com.garlavo.collegesports.ui.fragment.impl.StatsFragment.intent.extra.SPORT_ID";
    public static final String EXTRA_STATS_ID = "com.garlavo.collegesports.ui.fragment.impl.StatsFragment.intent.extra.STATS_ID";

    /**
     * Both ids go into the argument bundle, so onCreate can read them back after the fragment is
     * recreated; a null id is stored as given and later passed on to the data providers.
     */
    public static StatsFragment newInstance(String sportId, String statsId) {
        StatsFragment fragment = new StatsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SPORT_ID, sportId);
        bundle.putString(EXTRA_STATS_ID, statsId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String mSportId;
    private String mStatsId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay null, and every load started by a nested fragment
        // receives null ids.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSportId = bundle.getString(EXTRA_SPORT_ID);
            mStatsId = bundle.getString(EXTRA_STATS_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats, container, false);
    }

    @Override
    protected List<BuiltInConfiguration.Tab> onCreateTabs() {
        // The tab list comes entirely from configuration, so which nested fragments appear, and in
        // what order, is decided there rather than here.
        return ConfigurationManager.NLConfigurations.getTabs("app.tabs.stats");
    }

    /**
     * Read by the nested fragments after casting getParentFragment to StatsFragment, so they must
     * be hosted as children of this class.
     */
    String getSportId() {
        return mSportId;
    }

    String getStatsId() {
        return mStatsId;
    }

    /**
     * Shows home and away team stats in two TableViews, with a radio group to switch between them
     * and pull-to-refresh on the content and empty views.
     */
    public static class TeamStatsFragment extends CSBaseContentFragment<LoadingLayout> {

        private TeamStatsDP mDataProvider;
        private TeamStatsSizes mSizes;
        private TableView mHomeTable;
        private TeamStatsTableAdapter mHomeAdapter;
        private TableView mAwayTable;
        private TeamStatsTableAdapter mAwayAdapter;
        /**
         * True from onPreExecute until the load ends in error or success; the refresh listener
         * reads it so that a pull during a running load starts no second load.
         */
        private boolean mRefreshing;

        /**
         * Indexes for the two teams; the code here keys the tables by the strings "home" and
         * "away" instead.
         */
        static final int TEAM_POSITION_HOME = 0;
        static final int TEAM_POSITION_AWAY = 1;
        static final int TEAM_COUNT = 2;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The provider is bound to this fragment and lives from attach to detach;
            // onViewCreated and onRefresh both call it, so neither may run outside that window.
            mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, TeamStatsDP.class);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Destroyed before it is dropped, so a load still running after detach has no provider
            // to finish through.
            mDataProvider.destroy();
            mDataProvider = null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Pixel sizes are read once per fragment instance and shared by both table adapters
            // through the enclosing instance.
            mSizes = new TeamStatsSizes(getResources());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_team_stats, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //init component
            initComponent(view);

            // load data
            StatsFragment fragment = (StatsFragment) getParentFragment();
            // A null parent means the fragment is not nested, and then no load is started.
            if (fragment != null) {
                // setLoaded(false) clears the callback's loaded flag before the first load, so
                // onPreExecute treats it as an initial load and hides the content behind the
                // loading state.
                mDataProvider.loadTeamStats(mTeamStatsCallback.setLoaded(false), fragment.getSportId(), fragment.getStatsId());
            }
        }

        private void initComponent(View view) {

            //init home table
            mHomeTable = (TableView) view.findViewById(R.id.table_home);
            mHomeTable.setShadow(R.drawable.app_table_shadow);
            // Each adapter takes its own key, so one NLData result can be given to both tables and
            // each reads only the "home" or "away" part.
            mHomeTable.setAdapter(mHomeAdapter = new TeamStatsTableAdapter(getActivity(), "home"));

            //init away table
            mAwayTable = (TableView) view.findViewById(R.id.table_away);
            mAwayTable.setShadow(R.drawable.app_table_shadow);
            mAwayTable.setAdapter(mAwayAdapter = new TeamStatsTableAdapter(getActivity(), "away"));

            //init tabs
            RadioGroup tabs = (RadioGroup) view.findViewById(R.id.tabs);
            // User taps go through the listener with animation, while the initial sync at the end
            // of initComponent passes animate false.
            tabs.setOnCheckedChangeListener(mOnCheckedChangeListener);

            //init content
            if (getContent() instanceof SwipeRefreshLayoutEx) {
                SwipeRefreshLayoutEx content = (SwipeRefreshLayoutEx) getContent();
                // The swipe layout is given both tables as targets, since either one may be the
                // visible, scrollable one.
                content.setTargets(mHomeTable, mAwayTable);
                content.setOnRefreshListener(mOnRefreshListener);
            }

            //init empty
            if (getEmpty() != null) {
                getEmpty().setOnRefreshListener(mOnRefreshListener);
            }

            // Syncs the shown table with whichever radio button the layout has checked at start,
            // without animation.
            onCheckedChanged(tabs.getCheckedRadioButtonId(), false);
        }

        /**
         * The home tab id brings the home table forward; any other id, including -1 when no button
         * is checked, brings the away table forward.
         */
        void onCheckedChanged(int checkedId, boolean animate) {
            if (checkedId == R.id.tab_home) {
                NLViews.flip(mHomeTable, mAwayTable, animate);
            } else {
                NLViews.flip(mAwayTable, mHomeTable, animate);
            }
        }

        /**
         * Only a true start triggers a load; unlike the first load, the callback's loaded flag is
         * left alone, so a refresh keeps the current tables visible.
         */
        private void onRefresh(boolean start) {
            if (start) {

                // refresh data
                StatsFragment fragment = (StatsFragment) getParentFragment();
                if (fragment != null) {
                    mDataProvider.loadTeamStats(mTeamStatsCallback, fragment.getSportId(), fragment.getStatsId());
                }
            }
        }

        /**
         * The indicator is only shown when visibleIndicator is true, but mRefreshing is set either
         * way, which blocks overlapping pulls.
         */
        private void startRefreshing(boolean visibleIndicator) {
            mRefreshing = true;
            // The check is on SwipeRefreshLayout, so any content of that type or a subclass gets
            // the indicator.
            if (getContent() instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) getContent()).setRefreshing(visibleIndicator);
            }
            if (getEmpty() != null) {
                getEmpty().setRefreshing(visibleIndicator);
            }
        }

        private void stopRefreshing() {
            mRefreshing = false;
            if (getContent() instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) getContent()).setRefreshing(false);
            }
            if (getEmpty() != null) {
                getEmpty().setRefreshing(false);
            }
        }

        private final RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                TeamStatsFragment.this.onCheckedChanged(checkedId, true);
            }
        };

        private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing !mRefreshing turns a pull during a running load into onRefresh(false),
                // which does nothing.
                TeamStatsFragment.this.onRefresh(!mRefreshing);
            }
        };

        private final CSDataProviderCallback<NLData> mTeamStatsCallback = new CSDataProviderCallback<NLData>() {
            @Override
            public void onPreExecute(DataProviderStatus dataProviderStatus) {
                // uiRefresh is true when the provider does not report a refresh of its own; only
                // then is the indicator shown, and only then can an unloaded screen hide its
                // content.
                boolean uiRefresh = !dataProviderStatus.isRefreshing();
                startRefreshing(uiRefresh);
                // For a first load the content and empty message are hidden, so only the loading
                // state shows; after a successful load the old tables stay on screen.
                if (uiRefresh && !isLoaded()) {
                    setContentShown(false);
                    if (getEmpty() != null) {
                        getEmpty().setMessageShown(false);
                    }
                }
            }

            @Override
            public void onError(DataProviderStatus dataProviderStatus) {
                stopRefreshing();
                // An error only replaces the screen with the empty message when nothing has loaded
                // yet; a failed refresh keeps the last data.
                if (!dataProviderStatus.isRefreshing() && !isLoaded()) {
                    setContentShown(false);
                    if (getEmpty() != null) {
                        getEmpty().setMessageShown(true);
                    }
                }
            }

            @Override
            public void onPostExecute(NLData nlData, DataProviderStatus dataProviderStatus) {
                // Marking the callback loaded first means later loads through the same callback
                // count as refreshes in onPreExecute and onError.
                setLoaded(true);
                stopRefreshing();
                setContentShown(true);
                // Both adapters get the same object and pick their part by key; the null checks
                // cover a result arriving before initComponent has made them.
                if (mHomeAdapter != null) mHomeAdapter.setData(nlData);
                if (mAwayAdapter != null) mAwayAdapter.setData(nlData);
            }
        };

        /**
         * Adapts one team's part of the result, a "columns" count and a "groups" list, to the
         * TableView's group, row and column model, where negative indexes mark the leading lines.
         */
        class TeamStatsTableAdapter extends TableView.BaseTableAdapter {

            private final LayoutInflater mInflater;
            private final String mKey;
            private int mColumns;
            /**
             * Starts as the undefined placeholder rather than null, so the counting methods have
             * an object to call before setData runs.
             */
            private NLData mGroups = NLUndefinedImpl.getInstance();

            TeamStatsTableAdapter(Context context, String key) {
                mKey = key;
                mInflater = LayoutInflater.from(context);
            }

            void setData(NLData nlData) {
                // With nlData {"home": {"columns": 5, "groups": [...]}}, the home adapter gets 5
                // columns and that groups list; a missing key or null data resets both fields
                // instead.
                NLData players = nlData != null ? nlData.get(mKey) : null;
                if (players != null) {
                    mColumns = players.get("columns").intValue();
                    mGroups = players.get("groups");
                } else {
                    mColumns = 0;
                    mGroups = NLUndefinedImpl.getInstance();
                }
                // Notifies the table after every call, including a reset, so it redraws with the
                // new counts.
                notifyDataSetChanged();
            }

            @Override
            public int getHorizontalLeading() {
                // Two leading columns, indexed -2 and -1, which TeamStats.find turns into the
                // leading and stretch cells.
                return 2;
            }

            @Override
            public int getVerticalLeading(int group) {
                // Two leading rows in each group, indexed -2 for the group line and -1 for the
                // header line.
                return 2;
            }

            @Override
            public int getGroupCount() {
                return mGroups.length();
            }

            @Override
            public int getRowCount(int group) {
                // The +2 counts the group line and the header line on top of the data rows; a
                // group with 10 data entries gives 12 rows.
                return mGroups.get(group).get("data").length() + 2;
            }

            @Override
            public int getColumnCount() {
                return mColumns;
            }

            @Override
            public int getWidth(int column) {
                // Only column -1 gets the stretch width; both column -2 and the regular columns
                // use the standard width.
                return column == -1 ? mSizes.columnWidthStretch : mSizes.columnWidth;
            }

            @Override
            public int getHeight(int group, int row) {
                // Both leading rows, -2 and -1, use the header height; data rows from 0 up use the
                // normal row height.
                return row < 0 ? mSizes.rowHeightHeader : mSizes.rowHeight;
            }

            @Override
            public int getViewTypeCount() {
                // One view type per TeamStats value, seven in all, and each value's index runs
                // from 0 to 6, inside the range the table expects from getItemViewType.
                return TeamStats.values().length;
            }

            @Override
            public int getItemViewType(int group, int row, int column) {
                // The type depends only on row and column, so recycled views are only reused for
                // cells of the same kind.
                return TeamStats.find(group, row, column).index;
            }

            @Override
            public View getView(int group, int row, int column, View convertView, ViewGroup parent) {
                // For example, row -2 and column 0 give NONE, which gets an empty View; only
                // column -2 on the group line gets the GROUP layout.
                TeamStats stats = TeamStats.find(group, row, column);
                if (convertView == null) {
                    if (stats != TeamStats.NONE) {
                        convertView = mInflater.inflate(stats.layout, parent, false);
                        if (stats.type == TeamStats.TYPE_GROUP) {
                            // The group line's view is set to match parent so it can span the row,
                            // since all other cells of that line are empty NONE views.
                            TableView.setMatchParent(convertView, true);
                        }
                    } else {
                        convertView = new View(getActivity());
                    }
                }

                if (stats != TeamStats.NONE) {
                    View text = convertView.findViewById(R.id.text);
                    switch (stats.type) {
                        case TeamStats.TYPE_GROUP: {
                            // The group line shows the group's "name".
                            NLViews.setText(text, mGroups.get(group).get("name").stringValue());
                            break;
                        }
                        case TeamStats.TYPE_HEADER: {
                            // Header text comes from the group's "rule" entry at column + 2, so
                            // column -2 reads entry 0, column -1 reads entry 1 and column 0 reads
                            // entry 2.
                            NLViews.setText(text, mGroups.get(group).get("rule").get(column + 2).stringValue());
                            break;
                        }
                        case TeamStats.TYPE_CELL: {
                            // Data rows use the same offset: row 3, column 0 reads element 2 of
                            // the fourth "data" entry.
                            NLViews.setText(text, mGroups.get(group).get("data").get(row).get(column + 2).stringValue());
                            // Backgrounds alternate by data row, so row 0 gets background 1, row 1
                            // background 2, and so on; only cell types get this color.
                            if (row % 2 == 0) {
                                NLViews.setBackgroundColorResource(convertView, R.color.item_stats_background_1);
                            } else {
                                NLViews.setBackgroundColorResource(convertView, R.color.item_stats_background_2);
                            }
                            break;
                        }
                    }
                }
                return convertView;
            }
        }

        /**
         * Pixel sizes for the team tables, resolved from dimension resources once per fragment.
         */
        static class TeamStatsSizes {
            int rowHeight;
            int rowHeightHeader;
            int columnWidth;
            int columnWidthStretch;

            TeamStatsSizes(Resources resources) {
                rowHeight = resources.getDimensionPixelSize(R.dimen.item_team_stats_row_height);
                rowHeightHeader = resources.getDimensionPixelSize(R.dimen.item_team_stats_row_height_header);
                columnWidth = resources.getDimensionPixelSize(R.dimen.item_team_stats_column_width);
                columnWidthStretch = resources.getDimensionPixelSize(R.dimen.item_team_stats_column_width_stretch);
            }
        }

        /**
         * Cell kinds of the team table, each with a view-type index, a layout and a type code that
         * getView switches on.
         */
        public enum TeamStats {

            //@formatter:off
            NONE            (0, 0, 0),
            /**
             * Type codes group the seven values into four kinds: NONE alone, GROUP alone, two
             * header kinds and three cell kinds.
             */
            GROUP           (1, R.layout.item_team_stats_group, 1),
            HEADER          (2, R.layout.item_team_stats_header, 2),
            HEADER_STRETCH  (3, R.layout.item_team_stats_header_stretch, 2),
            CELL            (4, R.layout.item_team_stats, 3),
            CELL_LEADING    (5, R.layout.item_team_stats_leading, 3),
            CELL_STRETCH    (6, R.layout.item_team_stats_stretch, 3);
            //@formatter:on

            public static final int TYPE_NONE = 0;
            public static final int TYPE_GROUP = 1;
            public static final int TYPE_HEADER = 2;
            public static final int TYPE_CELL = 3;

            /**
             * Used as the adapter's view type, so the indexes must stay distinct and run from 0 up
             * to the number of values minus 1.
             */
            public final int index;
            public final int layout;
            public final int type;

            TeamStats(int index, int layout, int type) {
                this.type = type;
                this.index = index;
                this.layout = layout;
            }

            // row/column -2 is the group line, -1 the header line
            public static TeamStats find(int group, int row, int column) {
                // The group index is never read; the kind depends only on row and column. For
                // example, row -1 and column -1 give HEADER_STRETCH, while row 2 and column -2
                // give CELL_LEADING.
                if (row == -2) {
                    return column == -2 ? GROUP : NONE;
                }
                if (row == -1) {
                    return column == -1 ? HEADER_STRETCH : HEADER;
                }
                return column == -2 ? CELL_LEADING : column == -1 ? CELL_STRETCH : CELL;
            }
        }
    }

    /**
     * Shows the game's status line and a three-column list comparing home and away values per
     * property, with refresh handled by the loading list base class.
     */
    public static class GameStatsFragment extends CSBaseLoadingListFragment<ListView> {

        private GameStatsAdapter mAdapter;
        private TextView mStatus;
        private GameStatsDP mDataProvider;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Created on attach and destroyed on detach, like the team stats provider; all loads
            // here go through it.
            mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, GameStatsDP.class);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mDataProvider.destroy();
            mDataProvider = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_game_stats, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //init component
            initComponent(view);

            // load data
            StatsFragment fragment = (StatsFragment) getParentFragment();
            if (fragment != null) {
                // setLoaded(false) makes the first load show the loading state instead of an empty
                // list.
                mDataProvider.loadGameStats(mGameStatsCallback.setLoaded(false), fragment.getSportId(), fragment.getStatsId());
            }
        }

        private void initComponent(View view) {

            //init status view
            mStatus = (TextView) view.findViewById(R.id.status);

            //init header
            GameStatsLayout layout = (GameStatsLayout) view.findViewById(R.id.header);
            // The header row reuses GameStatsLayout, with only the home and away labels filled in;
            // the middle property column stays blank.
            layout.set(GameStatsLayout.HOME, R.string.STATS_LABEL_HOME);
            layout.set(GameStatsLayout.AWAY, R.string.STATS_LABEL_AWAY);

            // init list
            setListAdapter(mAdapter = new GameStatsAdapter(getActivity()));
        }

        @Override
        protected void onRefresh(boolean start) {
            if (start) {

                // refresh data
                StatsFragment fragment = (StatsFragment) getParentFragment();
                if (fragment != null) {
                    mDataProvider.loadGameStats(mGameStatsCallback, fragment.getSportId(), fragment.getStatsId());
                }
            }
        }

        private final CSDataProviderCallback<NLData> mGameStatsCallback = new CSDataProviderCallback<NLData>() {
            @Override
            public void onPreExecute(DataProviderStatus dataProviderStatus) {
                // Same state handling as the team stats callback: the loading state only replaces
                // the content before the first successful load.
                boolean uiRefresh = !dataProviderStatus.isRefreshing();
                startRefreshing(uiRefresh);
                if (uiRefresh && !isLoaded()) {
                    setContentShown(false);
                    if (getEmpty() != null) {
                        getEmpty().setMessageShown(false);
                    }
                }
            }

            @Override
            public void onError(DataProviderStatus dataProviderStatus) {
                stopRefreshing();
                // Errors after a successful load keep the current list and status line, and only
                // stop the indicator.
                if (!dataProviderStatus.isRefreshing() && !isLoaded()) {
                    setContentShown(false);
                    if (getEmpty() != null) {
                        getEmpty().setMessageShown(true);
                    }
                }
            }

            @Override
            public void onPostExecute(NLData nlData, DataProviderStatus dataProviderStatus) {
                setLoaded(true);
                stopRefreshing();
                setContentShown(true);
                // bindData reads the result without a null check, so the provider must hand over a
                // non-null object.
                bindData(nlData);
            }
        };

        private void bindData(NLData data) {
            // With status {"index": "5:32", "period": "2"}, the format resource receives period
            // "2" then index "5:32", in that order.
            NLData status = data.get("status");
            String index = status.get("index").stringValue();
            String period = status.get("period").stringValue();
            NLViews.setText(mStatus, getResources().getString(R.string.STATS_LABEL_STATUS_FORMAT, period, index));
            // The list gets only the "summary" entry; the null check covers a result arriving
            // before initComponent has made the adapter.
            if (mAdapter != null) mAdapter.setData(data.get("summary"));
        }

        class GameStatsAdapter extends CommonNLDataAdapter {

            public GameStatsAdapter(Context context) {
                super(context);
            }

            /**
             * Each item must have "property", "home" and "away" entries, and the item layout's
             * root must be a GameStatsLayout, because the view is cast to it.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = getInflater().inflate(R.layout.item_game_stats, parent, false);
                }

                //bind views
                NLData data = getItem(position);
                GameStatsLayout layout = (GameStatsLayout) view;
                layout.set(GameStatsLayout.PROPERTY, data.get("property").stringValue());
                layout.set(GameStatsLayout.HOME, data.get("home").stringValue());
                layout.set(GameStatsLayout.AWAY, data.get("away").stringValue());

                //bind background color
                if (position % 2 == 0) {
                    NLViews.setBackgroundColorResource(view, R.color.item_stats_background_1);
                } else {
                    NLViews.setBackgroundColorResource(view, R.color.item_stats_background_2);
                }

                return view;
            }
        }

        /**
         * Horizontal row of three equal-width, centered, single-line TextViews, used both for the
         * list items and the list header.
         */
        public static class GameStatsLayout extends LinearLayout {

            private static final int COUNT = 3;

            /**
             * These constants are child indexes: home is on the left, the property in the middle
             * and away on the right.
             */
            public static final int HOME = 0;
            public static final int PROPERTY = 1;
            public static final int AWAY = 2;

            /**
             * Only textAppearance is read from the XML attributes, at index 0 of the typed array.
             */
            private static final int[] ATTRS = new int[]{android.R.attr.textAppearance};

            private int mTextAppearance;

            public GameStatsLayout(Context context) {
                super(context);
                initialize(context, null);
            }

            public GameStatsLayout(Context context, AttributeSet attrs) {
                super(context, attrs);
                initialize(context, attrs);
            }

            private void initialize(Context context, AttributeSet attrs) {
                initStyleable(context, attrs);
                setOrientation(HORIZONTAL);
                for (int i = 0; i < COUNT; i++) {
                    // Each child TextView is also built from the layout's own attributes, then the
                    // text appearance found in initStyleable is applied on top if one was set.
                    TextView text = new TextView(context, attrs);
                    if (mTextAppearance != 0) text.setTextAppearance(context, mTextAppearance);
                    text.setGravity(Gravity.CENTER);
                    text.setSingleLine();
                    // Equal weight 1.0 on all three children splits the width into thirds.
                    text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
                    addView(text);
                }
            }

            private void initStyleable(Context context, AttributeSet attrs) {
                if (attrs != null) {
                    TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
                    // If the attribute is missing, the current value 0 is kept and no text
                    // appearance is applied to the children.
                    mTextAppearance = array.getResourceId(0, mTextAppearance);
                    array.recycle();
                }
            }

            /**
             * type is used as a child index, so only HOME, PROPERTY and AWAY (0 to 2) are valid.
             */
            public void set(int type, String text) {
                ((TextView) getChildAt(type)).setText(text);
            }

            /**
             * Same as the String overload, but takes a string resource id.
             */
            public void set(int type, int id) {
                ((TextView) getChildAt(type)).setText(id);
            }
        }
    }

    /**
     * Shows plays grouped under period headers, colored by team, with loading and refresh handled
     * by the loading list base class.
     */
    public static class PlayByPlayFragment extends CSBaseLoadingListFragment<ListView> {

        private PlayByPlayAdapter mAdapter;
        private PlayByPlayDP mDataProvider;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Created on attach and destroyed on detach; the load calls in onViewCreated and
            // onRefresh depend on it existing.
            mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, PlayByPlayDP.class);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mDataProvider.destroy();
            mDataProvider = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_play_by_play, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //init component
            initComponent(view);

            // load data
            StatsFragment fragment = (StatsFragment) getParentFragment();
            if (fragment != null) {
                // The loaded flag is cleared so the first load shows the loading state.
                mDataProvider.loadPlayByPlay(mPlayByPlayCallback.setLoaded(false), fragment.getSportId(), fragment.getStatsId());
            }
        }

        private void initComponent(View view) {

            // init list
            setListAdapter(mAdapter = new PlayByPlayAdapter(getActivity()));
        }

        @Override
        protected void onRefresh(boolean start) {
            if (start) {

                // refresh data
                StatsFragment fragment = (StatsFragment) getParentFragment();
                if (fragment != null) {
                    // Refreshes reuse the callback with its loaded flag left set, so current plays
                    // stay on screen during the reload.
                    mDataProvider.loadPlayByPlay(mPlayByPlayCallback, fragment.getSportId(), fragment.getStatsId());
                }
            }
        }

        /**
         * Unlike the other two callbacks, this one gets typed play groups instead of raw NLData,
         * which the adapter takes directly.
         */
        private final CSDataProviderCallback<List<TypedGroup<PlayByPlay.Period.Play>>> mPlayByPlayCallback = new CSDataProviderCallback<List<TypedGroup<PlayByPlay.Period.Play>>>() {

            @Override
            public void onPreExecute(DataProviderStatus dataProviderStatus) {
                boolean uiRefresh = !dataProviderStatus.isRefreshing();
                startRefreshing(uiRefresh);
                if (uiRefresh && !isLoaded()) {
                    setContentShown(false);
                    if (getEmpty() != null) {
                        getEmpty().setMessageShown(false);
                    }
                }
            }

            @Override
            public void onError(DataProviderStatus dataProviderStatus) {
                stopRefreshing();
                // Only an initial load failure shows the empty message; a failed refresh keeps the
                // listed plays.
                if (!dataProviderStatus.isRefreshing() && !isLoaded()) {
                    setContentShown(false);
                    if (getEmpty() != null) {
                        getEmpty().setMessageShown(true);
                    }
                }
            }

            @Override
            public void onPostExecute(List<TypedGroup<PlayByPlay.Period.Play>> nlData, DataProviderStatus dataProviderStatus) {
                setLoaded(true);
                stopRefreshing();
                setContentShown(true);
                if (mAdapter != null) mAdapter.setData(nlData);
            }
        };

        /**
         * Caches the item's child views on the row through setTag, so recycled rows skip the
         * findViewById lookups.
         */
        static final class PlayByPlayAdapterHolder {
            View indicator;
            TextView time;
            TextView title;
        }

        /**
         * Mixes two row kinds: play rows at data positions and period header rows everywhere else,
         * each with its own layout.
         */
        class PlayByPlayAdapter extends CommonTypedAdapter<PlayByPlay.Period.Play> {

            public PlayByPlayAdapter(Context context) {
                super(context);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CharSequence title;
                // isDataPosition picks the play layout; every other position is treated as a group
                // header.
                if (isDataPosition(position)) {
                    PlayByPlayAdapterHolder holder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.item_play_by_play, parent, false);
                        holder = new PlayByPlayAdapterHolder();
                        holder.indicator = convertView.findViewById(R.id.indicator);
                        holder.time = (TextView) convertView.findViewById(R.id.time);
                        holder.title = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
                        convertView.setTag(holder);
                    } else {
                        // A recycled play row already carries the holder set when it was inflated.
                        holder = (PlayByPlayAdapterHolder) convertView.getTag();
                    }

                    //find item
                    PlayByPlay.Period.Play play = (PlayByPlay.Period.Play) getItem(position);

                    // bind text
                    NLViews.setText(holder.time, play.getIndex());
                    NLViews.setText(holder.title, play.getDescription());

                    //bind indicator
                    String team = play.getTeam();
                    // equalsIgnoreCase is called on the literal, so a null team is safe and falls
                    // through to the final branch with the indicator hidden.
                    if ("H".equalsIgnoreCase(team)) {
                        NLViews.setVisible(holder.indicator, true);
                        NLViews.setBackgroundResource(holder.indicator, R.drawable.item_team_stats_indicator_home);
                        NLViews.setBackgroundColorResource(convertView, R.color.item_stats_background_home);
                    } else if ("V".equalsIgnoreCase(team)) {
                        NLViews.setVisible(holder.indicator, true);
                        NLViews.setBackgroundResource(holder.indicator, R.drawable.item_team_stats_indicator_visitor);
                        NLViews.setBackgroundColorResource(convertView, R.color.item_stats_background_visitor);
                    } else {
                        // The indicator is hidden explicitly because a recycled row may still show
                        // a home or visitor indicator.
                        NLViews.setVisible(holder.indicator, false);
                        NLViews.setBackgroundColorResource(convertView, R.color.item_stats_background_unknown);
                    }
                } else {
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.item_play_by_play_header, parent, false);
                    }

                    // bind view
                    title = null;
                    Object item = getHeaderItem(position);
                    // Only Period header items give a title; any other header item leaves the
                    // title null.
                    if (item instanceof PlayByPlay.Period) {
                        PlayByPlay.Period period = (PlayByPlay.Period) item;
                        title = period.getPeriod();
                    }
                    NLViews.setText(convertView.findViewById(com.garlavo.android.v7.R.id.title), title);
                }
                return convertView;
            }
        }
    }
}
