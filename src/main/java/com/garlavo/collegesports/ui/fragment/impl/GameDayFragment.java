/*
 * Shows the games for one chosen date as a list of match-ups. A DatePickerBar in the layout
 * reports the picked date to onDateSelected, which formats it into mSearchCriteria and asks
 * mGameDayDP for game days. mGameDaysCallback switches between progress, empty message and list,
 * and hands the result to mAdapter. Loading starts only from a date selection or a user refresh,
 * not from onViewCreated. Tapping a row marks the game with the menu's hideSocial flag and passes
 * it to the host's FragmentCallback.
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
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.GameDay;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.Team;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.GameDayDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.collegesports.ui.widget.DatePickerBar;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;
import java.util.Map;

public class GameDayFragment extends CSBaseLoadingListFragment<ListView> implements DatePickerBar.OnDateSelectedListener {

	private GameDayDP mGameDayDP;

	private DatePickerBar mCompSelectDateBar;

	private GameDay.SearchCriteria mSearchCriteria;

	private GameDaysAdapter mAdapter;

	/**
	 * This is the host listener found through FragmentUtil. It may be null, which onListItemClick
	 * checks before using it.
	 */
	private FragmentCallback mFragmentCallback;

	/**
	 * Read once in onViewCreated. getView uses it to decide whether each row's location gets a
	 * sport-name prefix.
	 */
	private boolean mIsAllSport;

	public interface FragmentCallback {

		void onGameDaySelected(GameDay event);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
		mGameDayDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, GameDayDP.class);
		// The bar is created in onAttach but only bound to views in onViewCreated.
		mCompSelectDateBar = new DatePickerBar();
		mCompSelectDateBar.setOnDateSelectedListener(this);
		mSearchCriteria = new GameDay.SearchCriteria();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mFragmentCallback = null;
		mGameDayDP.destroy();
		mGameDayDP = null;
		mCompSelectDateBar = null;
		mSearchCriteria = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game_day, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This is computed before the adapter is set, so the first rows already use it. A later
		// change of the current sport is not seen until the view is created again.
		mIsAllSport = isAllSports();
        ViewGroup actionBarView = (ViewGroup) view.findViewById(R.id.select_date_bar_container);
		mCompSelectDateBar.onViewCreated(this, actionBarView);
		mAdapter = new GameDaysAdapter(getActivity());
		setListAdapter(mAdapter);
	}

	/**
	 * Expects the fragment arguments to be set, because getArguments() is dereferenced directly.
	 * It returns true only when the menu parameter "hideSocial" equals "true" in any case. A
	 * missing menu, parameter map or key, or any other value, yields false.
	 */
	private boolean hideSocial() {
        Bundle arguments = getArguments();
        DynamicMenu menu = (DynamicMenu) arguments.getSerializable("com.garlavo.collegesports.intent.extra.MENU");
        if(menu != null) {
            Map<String, String> params = menu.getParams();
            if(params != null) {
                String hideSocial = params.get("hideSocial");
                // 默认是 false, 也就是默认总是显示 social 图标
                if("true".equalsIgnoreCase(hideSocial)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

	@Override
	protected void onRefresh(boolean byUser) {
		// Non-user refreshes are ignored. A user refresh reloads with the current criteria but
		// leaves the loaded flag alone, so the current list stays on screen instead of the
		// progress view.
		if (byUser) {
			loadAndShowSchedules(false);
		}
	}

    public boolean isAllSports() {
        Sports.Sport currentSport = SportsManager.getDefault().findCurrentSport();
        // With no current sport, the list is treated as covering all sports, so rows get the
        // sport-name prefix.
        return currentSport == null ? true : currentSport.isAll();
    }

	@Override
	public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, hence the +1, and month and day are padded to two digits.
		// Example: year Y, monthOfYear 0 and dayOfMonth 7 give "01-07-Y".
		String m = "" + (1 + monthOfYear);
		if (m.length() == 1) {
			m = "0" + m;
		}

		String d = "" + dayOfMonth;
		if (d.length() == 1) {
			d = "0" + d;
		}

		String date = m + "-" + d + "-" + year;
		mSearchCriteria.setDate(date);
		// A date pick counts as a new search. The loaded flag is reset, so the progress view
		// replaces the old list.
		loadAndShowSchedules(true);
	}

	private final CSDataProviderCallback<List<GameDay>> mGameDaysCallback = new CSDataProviderCallback<List<GameDay>>() {

		@Override
		public void onPreExecute(DataProviderStatus status) {
			// A status that is not refreshing marks a fresh load. Only then, and only if no result
			// has arrived since the last reset, are the content and empty message hidden.
			boolean isFirstTimeAchieveData = !status.isRefreshing();
			startRefreshing(isFirstTimeAchieveData);
			if (isFirstTimeAchieveData && !isLoaded()) {
				setContentShown(false);
				if (getEmpty() != null) {
					getEmpty().setMessageShown(false);
				}
			}
		}

		@Override
		public void onError(DataProviderStatus status) {
			stopRefreshing();

			// During a refresh, or once data has loaded, an error leaves the current list in
			// place. Otherwise the empty message replaces the content.
			if (!status.isRefreshing() && !isLoaded()) {
				setContentShown(false);
				if (getEmpty() != null) {
					getEmpty().setMessageShown(true);
				}
			}
		}

		@Override
		public void onPostExecute(List<GameDay> result, DataProviderStatus status) {
			// Marking the callback loaded makes later refresh errors keep this list instead of
			// switching to the empty message.
			setLoaded(true);

			stopRefreshing();

			setContentShown(true);

			if (mAdapter != null) {
				mAdapter.setData(result);
			}
		}

	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (mAdapter != null) {
			GameDay gameDay = mAdapter.getItem(position);
			if (gameDay != null && mFragmentCallback != null) {
				// The flag is worked out from the menu arguments on each click and stored on the
				// item just before it reaches the host.
				gameDay.setHideSocial(hideSocial());
				mFragmentCallback.onGameDaySelected(gameDay);
			}
		}
	}

	private void loadAndShowSchedules(boolean byUser) {
		if (byUser) {
			// The loaded flag lives on the callback, so it is reset there rather than on the
			// fragment.
			mGameDaysCallback.setLoaded(false);
		}

		mGameDayDP.loadGameDays(mSearchCriteria, mGameDaysCallback);
	}

	private final class GameDaysAdapter extends CommonAdapter<GameDay> {

		GameDaysAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GameDay gameDay = getItem(position);
			GameDayAdapterHolder holder;
			if (convertView == null) {
				holder = new GameDayAdapterHolder();
				convertView = getInflater().inflate(R.layout.item_schedule_body, parent, false);
				holder.first_team_name = (TextView) convertView.findViewById(R.id.first_team_name);
				holder.second_team_name = (TextView) convertView.findViewById(R.id.second_team_name);
				holder.item_body_top = convertView.findViewById(R.id.item_body_top);
				holder.body_right_devider = convertView.findViewById(R.id.body_right_devider);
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
				holder = (GameDayAdapterHolder) convertView.getTag();
			}

			// Each game day must carry at least two teams. Index 0 fills the first side of the row
			// and index 1 the second.
			Team first = gameDay.getTeams()[0];
			Team second = gameDay.getTeams()[1];
			String first_school_icon_url = SchoolsManager.getDefault().getSchoolLogo(first.getId(), first.getName(), SchoolsManager.LogoSize.SMALL);
			fetchImage(first_school_icon_url, holder.first_school_icon);

			String second_school_icon_url = SchoolsManager.getDefault().getSchoolLogo(second.getId(), second.getName(), SchoolsManager.LogoSize.SMALL);
			fetchImage(second_school_icon_url, holder.second_school_icon);

			holder.first_team_name.setText(first.getName());
			holder.second_team_name.setText(second.getName());

			// A score info of "CANCELLED", in any case, replaces both scores with the cancelled
			// marker and divider. Any other value shows the two team scores.
			if ("CANCELLED".equalsIgnoreCase(gameDay.getScoreInfo())) {
				holder.body_right_devider.setVisibility(View.VISIBLE);
				holder.score_info_canceled.setVisibility(View.VISIBLE);
				holder.first_team_score.setVisibility(View.GONE);
				holder.second_team_score.setVisibility(View.GONE);
			} else {
				holder.body_right_devider.setVisibility(View.GONE);
				holder.score_info_canceled.setVisibility(View.GONE);
				holder.first_team_score.setVisibility(View.VISIBLE);
				holder.second_team_score.setVisibility(View.VISIBLE);
				holder.first_team_score.setText(first.getScore());
				holder.second_team_score.setText(second.getScore());
			}

			String tournament_name = gameDay.getTournamentName();
			if (TextUtils.isEmpty(tournament_name)) {
				// item_body_top is hidden here and made visible again in the other branch.
				holder.item_body_top.setVisibility(View.GONE);
			} else {
				// The top bar's colour follows the game's time group. A group other than FINAL,
				// LIVE or UPCOMMING leaves the background unchanged.
				holder.item_body_top.setVisibility(View.VISIBLE);
				holder.tournament_name.setText(tournament_name);

				Resources resources = GameDayFragment.this.getActivity().getResources();
				switch (gameDay.getGameTimeGroup()) {
				case FINAL:
					holder.item_body_top.setBackgroundColor(resources.getColor(R.color.app_game_state_indicator_final));
					break;

				case LIVE:
					holder.item_body_top.setBackgroundColor(resources.getColor(R.color.app_game_state_indicator_live));
					break;

				case UPCOMMING:
					holder.item_body_top.setBackgroundColor(resources.getColor(R.color.app_game_state_indicator_upcomming));
					break;

                default:
				}
			}

            String location = gameDay.getLocation();

            // In the all-sports view, the sport name goes in front of the location. For example,
            // sport "Soccer" and location "Main Field" give "Soccer / Main Field". An unknown
            // sport id or an empty name leaves the location as it is.
            if(mIsAllSport) {
                Sports.Sport sport = SportsManager.getDefault().findSport(gameDay.getSportId());
                if(sport != null) {
                    String sportName = sport.getName();
                    if (!TextUtils.isEmpty(sportName)) {
                        location = sportName + " / " + location;
                    }
                }
            }

			holder.location.setText(location);
			holder.date_time.setText(gameDay.getGameDateTimeUI());

            // The stats icon may be absent from the layout, so it is null-checked before being
            // shown for games with stats.
            if(gameDay.statsAvailable() && holder.stats_icon != null) {
                holder.stats_icon.setVisibility(View.VISIBLE);
            }

			return convertView;
		}
	}

	/**
	 * Caches each row's child views on the row through setTag, so recycled rows skip the
	 * findViewById lookups.
	 */
	private static final class GameDayAdapterHolder {
		TextView first_team_name;
		TextView second_team_name;
		View item_body_top;
		View body_right_devider;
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

}
