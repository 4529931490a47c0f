/*
 * Lists the games of one season, where the season's start year is passed in the fragment's
 * arguments. When its view is created, it reads the season, sets a SchedulesAdapter and asks
 * ScheduleDP to load the schedules for that season. SchedulesCallback then switches between the
 * loading, empty and content states, fills the adapter and scrolls to the position the data
 * provider reports. Forced refreshes reload the list without bringing back the loading layout.
 * Tapping a row's body sends its Schedule to the host's FragmentCallback. The corps flavor numbers
 * the team names, hides unscored team panels and turns off the sport-name prefix on locations.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.FlavorsManager;
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.bean.ScheduleSearchCriteria;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.Team;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.ScheduleDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

public class ScheduleListFragment extends CSBaseLoadingListFragment<ListView> {

    /**
     * Argument key for the season start year given to newInstance.
     */
    private static final String EXTRA_SCHEDULE_SEASON = "com.garlavo.collegesports.intent.extra.EXTRA_SCHEDULE_SEASON";

    private SchedulesAdapter mAdapter;

    private ScheduleDP mScheduleDP;
    /**
     * One callback object serves every load. Its loaded flag therefore carries over between
     * reloads and decides whether content is hidden while loading.
     */
    private final SchedulesCallback mSchedulesCallback = new SchedulesCallback();
    private boolean mIsAllSport;
    private String mSeason;
    /**
     * The position last reported by the data provider after a load, used to scroll the list.
     */
    private int position;

    private FragmentCallback mFragmentCallback;

    public static ScheduleListFragment newInstance(String seasonRange) {
        ScheduleListFragment fragment = new ScheduleListFragment();
        Bundle arguments = new Bundle();
        // The season is stored as a Serializable and read back in initComponent with a cast to
        // String.
        arguments.putSerializable(EXTRA_SCHEDULE_SEASON, seasonRange);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        mScheduleDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, ScheduleDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mFragmentCallback = null;
        mScheduleDP.destroy();
        mScheduleDP = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);
        loadAndShowSchedules(true);
    }

    private void initComponent(View root) {

        // Computed once per view creation. Rows bound later use this value even if the current
        // sport has changed since.
        mIsAllSport = isAllSports();

        mSeason = (String) getArguments().get(EXTRA_SCHEDULE_SEASON);

        // Keeps a direct reference to the adapter so the callback can push new data into it.
        setListAdapter(mAdapter = new SchedulesAdapter(getActivity()));
    }

    /**
     * Only forced refreshes reload the list. A non-forced refresh is ignored.
     */
    @Override
    protected void onRefresh(boolean force) {
        if (force) {
            loadAndShowSchedules(false);
        }
    }

    private void loadAndShowSchedules(boolean showLoadingLayout) {

        ScheduleSearchCriteria criteria = new ScheduleSearchCriteria();
        criteria.setSeason(mSeason);

        // The initial load clears the loaded flag so the callback hides the content. A refresh
        // keeps the flag, so the rows already shown stay visible.
        if (showLoadingLayout) {
            mSchedulesCallback.setLoaded(false);
        }
        mScheduleDP.loadSchedules(criteria, mSchedulesCallback);
    }

    private final class SchedulesCallback extends CSDataProviderCallback<List<Schedule>> {

        @Override
        public void onPreExecute(DataProviderStatus status) {

            // The loading layout applies only to non-refreshing loads. A pull-style refresh relies
            // on the refresh indicator alone.
            boolean showLoadingLayout = !status.isRefreshing();
            startRefreshing(showLoadingLayout);
            // Content is hidden only until the first successful load. After that, old rows stay on
            // screen while new data loads.
            if (showLoadingLayout && !isLoaded()) {
                setContentShown(false);

                if (getEmpty() != null) {
                    getEmpty().setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(DataProviderStatus status) {

            stopRefreshing();
            // The error message replaces the list only when nothing has loaded yet and the request
            // was not a refresh. Otherwise the previous rows remain.
            if (!status.isRefreshing() && !isLoaded()) {
                setContentShown(false);

                if (getEmpty() != null) {
                    getEmpty().setMessageShown(true);
                }
            }
        }

        @Override
        public void onPostExecute(List<Schedule> list, DataProviderStatus status) {

            // Once set, later loads keep the current list visible instead of showing the loading
            // state.
            setLoaded(true);

            stopRefreshing();
            setContentShown(true);
            if (mAdapter != null) {
                mAdapter.setData(list);
            }
            // Scrolls to the index the data provider chose for this result.
            position = mScheduleDP.getPosition();
            moveToSelectionItem(position);
        }
    }

    private final class SchedulesAdapter extends CommonAdapter<Schedule> {

        SchedulesAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Schedule item = getItem(position);

            ScheduleAdapterHolder holder;
            if (convertView == null) {
                holder = new ScheduleAdapterHolder();

                convertView = getInflater().inflate(R.layout.item_schedule, parent, false);
                holder.first_team_name = (TextView) convertView.findViewById(R.id.first_team_name);
                holder.second_team_name = (TextView) convertView.findViewById(R.id.second_team_name);
                holder.item_header = convertView.findViewById(R.id.item_header);
                holder.item_body_top = convertView.findViewById(R.id.item_body_top);
                holder.item_body = convertView.findViewById(R.id.item_body);
                holder.item_header_text = (TextView) convertView.findViewById(R.id.item_header_text);
                holder.body_right_devider = convertView.findViewById(R.id.body_right_devider);
                holder.teams_panel = convertView.findViewById(R.id.teams_panel);
                holder.first_team_score = (TextView) convertView.findViewById(R.id.first_team_score);
                holder.second_team_score = (TextView) convertView.findViewById(R.id.second_team_score);
                holder.score_info_canceled = convertView.findViewById(R.id.score_info_canceled);

                holder.tournament_name = (TextView) convertView.findViewById(R.id.tournament_name);
                holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
                holder.first_school_icon = (ImageView) convertView.findViewById(R.id.first_school_icon);
                holder.second_school_icon = (ImageView) convertView.findViewById(R.id.second_school_icon);
                holder.location = (TextView) convertView.findViewById(R.id.location);
                holder.stats_icon = convertView.findViewById(R.id.stats_icon);

                convertView.setTag(holder);
            } else {
                holder = (ScheduleAdapterHolder) convertView.getTag();
            }

            // The month header appears only on items flagged to show it. Both branches are set
            // because rows are recycled.
            if (item.isItemHeaderVisible()) {
                holder.item_header.setVisibility(View.VISIBLE);
                holder.item_header_text.setText(item.getSeasonMonth());
            } else {
                holder.item_header.setVisibility(View.GONE);
            }

            // Each schedule is expected to hold at least two teams, first and second, in its teams
            // array.
            Team firstTeam = item.getTeams()[0];
            Team secondTeam = item.getTeams()[1];

            // Logos are looked up by team id and name at the small size.
            String first_school_icon_url = SchoolsManager.getDefault().getSchoolLogo(firstTeam.getId(),
                firstTeam.getName(), SchoolsManager.LogoSize.SMALL);
            fetchImage(first_school_icon_url, holder.first_school_icon);
            String second_school_icon_url = SchoolsManager.getDefault().getSchoolLogo(secondTeam.getId(),
                secondTeam.getName(), SchoolsManager.LogoSize.SMALL);
            fetchImage(second_school_icon_url, holder.second_school_icon);

            // A new listener is created on each bind, so a recycled row always reports the
            // schedule it currently shows.
            holder.item_body.setOnClickListener(new ScheduleItemOnClickListener(item));

            // In the corps flavor, names are prefixed with "1 " and "2 ". A null name leaves just
            // the prefix.
            if (!FlavorsManager.getDefault().isCorps()) {
                holder.first_team_name.setText(firstTeam.getName());
                holder.second_team_name.setText(secondTeam.getName());
            } else {
                holder.first_team_name.setText("1 ");
                if (firstTeam.getName() != null) {
                    holder.first_team_name.append(firstTeam.getName());
                }
                holder.second_team_name.setText("2 ");
                if (secondTeam.getName() != null) {
                    holder.second_team_name.append(secondTeam.getName());
                }
            }

            boolean showTeams = false;
            // A score info of "CANCELLED", in any letter case, replaces both scores with the
            // canceled marker and shows the divider.
            if ("CANCELLED".equalsIgnoreCase(item.getScoreInfo())) {
                holder.body_right_devider.setVisibility(View.VISIBLE);
                holder.score_info_canceled.setVisibility(View.VISIBLE);
                holder.first_team_score.setVisibility(View.GONE);
                holder.second_team_score.setVisibility(View.GONE);
            } else {
                holder.body_right_devider.setVisibility(View.GONE);
                holder.score_info_canceled.setVisibility(View.GONE);
                holder.first_team_score.setVisibility(View.VISIBLE);
                holder.second_team_score.setVisibility(View.VISIBLE);

                holder.first_team_score.setText(firstTeam.getScore());
                holder.second_team_score.setText(secondTeam.getScore());

                // Teams count as shown only when neither score is "-". For example, "3" and "-"
                // give false, and a canceled game also stays false.
                showTeams = !"-".equals(firstTeam.getScore()) && !"-".equals(secondTeam.getScore());
            }
            // Only the corps flavor toggles the teams panel. Other flavors leave its visibility as
            // the layout sets it.
            if (FlavorsManager.getDefault().isCorps()) {
                holder.teams_panel.setVisibility(showTeams ? View.VISIBLE : View.GONE);
            }

            String tournamentName = item.getTournamentName();
            // An empty tournament name hides the whole top strip, including its game-state colour.
            if (TextUtils.isEmpty(tournamentName)) {
                holder.item_body_top.setVisibility(View.GONE);
            } else {
                holder.item_body_top.setVisibility(View.VISIBLE);
                holder.tournament_name.setText(tournamentName);

                Resources resources = getResources();
                // The strip colour follows the game's time group. Any group other than these three
                // leaves the background as the recycled row had it.
                switch (item.getGameTimeGroup()) {
                    case FINAL:
                        holder.item_body_top.setBackgroundColor(resources.getColor(R.color.app_game_state_indicator_final));
                        break;
                    case LIVE:
                        holder.item_body_top.setBackgroundColor(resources.getColor(R.color.app_game_state_indicator_live));
                        break;
                    case UPCOMMING:
                        holder.item_body_top.setBackgroundColor(resources.getColor(R.color.app_game_state_indicator_upcomming));
                        break;
                }
            }

            String locationWithSportName = item.getLocation();
            // In all-sports mode the sport name is put before the location, for example "Soccer /
            // Main Field". An unknown sport or one with an empty name leaves the location
            // unchanged.
            if (mIsAllSport) {
                Sports.Sport sport = SportsManager.getDefault().findSport(item.getSportId());
                if (sport != null && !TextUtils.isEmpty(sport.getName())) {
                    locationWithSportName = sport.getName() + " / " + locationWithSportName;
                }
            }
            holder.location.setText(locationWithSportName);
            holder.date_time.setText(item.getGameDateTimeUI());

            // The stats icon may be missing from the row layout, so both branches check it for
            // null before setting its visibility.
            if (item.statsAvailable() && holder.stats_icon != null) {
                holder.stats_icon.setVisibility(View.VISIBLE);
            } else if (holder.stats_icon != null) {
                holder.stats_icon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private static final class ScheduleAdapterHolder {

        View item_header;
        TextView item_header_text;
        View item_body_top;
        View item_body;

        TextView first_team_name;
        TextView second_team_name;

        View body_right_devider;
        View teams_panel;
        TextView first_team_score;
        TextView second_team_score;
        View score_info_canceled;

        TextView tournament_name;
        TextView date_time;
        ImageView first_school_icon;
        ImageView second_school_icon;
        TextView location;
        View stats_icon;
    }

    /**
     * Holds the schedule bound when the row was last drawn, and forwards it on click only while a
     * host callback is attached.
     */
    class ScheduleItemOnClickListener implements View.OnClickListener {

        private Schedule schedule = null;

        public ScheduleItemOnClickListener(Schedule schedule) {
            this.schedule = schedule;
        }

        @Override
        public void onClick(View v) {
            if (mFragmentCallback != null) {
                mFragmentCallback.onScheduleItemSelected(schedule);
            }
        }
    }

    /**
     * The corps flavor never counts as all sports. Otherwise a missing current sport, or one
     * marked as all, does.
     */
    public boolean isAllSports() {
        if (FlavorsManager.getDefault().isCorps()) {
            return false;
        }
        Sports.Sport currentSport = SportsManager.getDefault().findCurrentSport();
        return currentSport == null || currentSport.isAll();
    }

    /**
     * The host activity implements this to open the details of a tapped game.
     */
    public interface FragmentCallback {

        void onScheduleItemSelected(Schedule schedule);
    }
}
