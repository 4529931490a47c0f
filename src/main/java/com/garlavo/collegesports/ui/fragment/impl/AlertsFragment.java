/*
 * Lists the user's game alerts in an editable list, with per-row selection checkboxes and
 * deletion. Alert data goes through an AlertDP that exists from onAttach to onDetach; the base
 * CSBaseEditableListFragment calls loadAndShowContents, deleteContents and deleteAllContents, and
 * each forwards to that provider. createAdapter supplies AlertsAdapter, which renders each alert's
 * schedule as two teams with school logos, time left, an optional month header and an optional
 * tournament strip.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.Alert;
import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.bean.Team;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.AlertDP;
import com.garlavo.collegesports.ui.fragment.CSBaseEditableListFragment;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;
import java.util.Set;

/**
 * A fragment display alerts for the user which can be edited and deleted.
 */
public class AlertsFragment extends CSBaseEditableListFragment<Alert> {

    /**
     * Non-null only between onAttach and onDetach, so calls that reach it after detach fail.
     */
    private AlertDP mAlertDP;

    public AlertsFragment() {

    }

    public static AlertsFragment newInstance() {
        return new AlertsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new provider is created on every attach for the activity being attached.
        mAlertDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, AlertDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The provider is destroyed and dropped after the base class has finished its own detach
        // handling.
        mAlertDP.destroy();
        mAlertDP = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alerts, container, false);
    }

    @Override
    protected void loadAndShowContents(final DataProviderCallback<List<Alert>> callback) {
        mAlertDP.loadAlerts(callback);
    }

    /**
     * Tapping a row does nothing in this fragment.
     */
    @Override
    protected void onEditableItemClick(ListView listView, View view, int position, long id) {
    }

    @Override
    protected CommonAdapter<Alert> createAdapter(Context context) {
        return new AlertsAdapter(context);
    }

    @Override
    protected CheckBox getChooseCheckBox(View convertView) {
        // Each item_alert row must contain a btn_choose checkbox, because this is how the base
        // class finds a row's selection control.
        return (CheckBox) convertView.findViewById(R.id.btn_choose);
    }

    @Override
    protected void deleteContents(Set<Alert> contentsToDelete) {
        // Only the alerts chosen through the checkboxes are passed here; deleteAllContents clears
        // every alert instead.
        mAlertDP.deleteAlerts(contentsToDelete);
    }

    @Override
    protected void deleteAllContents() {
        mAlertDP.deleteAllAlerts();
    }

    /**
     * A holder using to cache some views.
     * To reduce the times of calling {@link View#findViewById(int)}.
     * @note All the field in this class are package-wide or package access.
     */
    public static final class AlertsAdapterHolder {

        /**
         * Each field is named after the view id it is looked up with in getView.
         */
        TextView first_team_name, second_team_name, alert_time, date_time, tournament_name, location, item_header_text;
        ImageView first_school_icon, second_school_icon;
        View item_header, item_body_top,  item_body;
    }

    private class AlertsAdapter extends CommonAdapter<Alert> {

        public AlertsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Alert alert = (Alert) getItem(position);
            // A very common and efficient ways to reuse subviews whenever possible.
            AlertsAdapterHolder holder = null;
            // New rows inflate item_alert and cache their views in a holder stored as the tag,
            // while recycled rows reuse that holder. Every view below is therefore set on each
            // call, because a recycled row still shows its previous alert.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_alert, parent, false);
                holder = new AlertsAdapterHolder();
                holder.first_team_name = (TextView) convertView.findViewById(R.id.first_team_name);
                holder.second_team_name = (TextView) convertView.findViewById(R.id.second_team_name);
                holder.item_header = convertView.findViewById(R.id.item_header);
                holder.item_body_top = convertView.findViewById(R.id.item_body_top);
                holder.item_body = convertView.findViewById(R.id.item_body);
                holder.item_header_text = (TextView) convertView.findViewById(R.id.item_header_text);
                holder.alert_time = (TextView) convertView.findViewById(R.id.alert_time);
                holder.tournament_name = (TextView) convertView.findViewById(R.id.tournament_name);
                holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
                holder.first_school_icon = (ImageView) convertView.findViewById(R.id.first_school_icon);
                holder.second_school_icon = (ImageView) convertView.findViewById(R.id.second_school_icon);
                holder.location = (TextView) convertView.findViewById(R.id.location);
                convertView.setTag(holder);
            } else {
                holder = (AlertsAdapterHolder) convertView.getTag();
            }

            final Schedule schedule =  alert.getSchedule();
            // The header shows the season month only where the schedule asks for it; it is set to
            // GONE otherwise, so a recycled row never keeps a stale header.
            if (schedule.isItemHeaderVisible()) {
                holder.item_header.setVisibility(View.VISIBLE);
                holder.item_header_text.setText(schedule.getSeasonMonth());
            } else {
                holder.item_header.setVisibility(View.GONE);
            }

            // The schedule must hold at least two teams, since indexes 0 and 1 are read without
            // checks.
            final Team team_1 = schedule.getTeams()[0];
            final Team team_2 = schedule.getTeams()[1];
            // The logo URL is built from the team's id and name at the small size and fetched into
            // the matching icon.
            final String first_school_icon_url = SchoolsManager.getDefault()
                    .getSchoolLogo(team_1.getId(), team_1.getName(), SchoolsManager.LogoSize.SMALL);
            fetchImage(first_school_icon_url, holder.first_school_icon);

            final String second_school_icon_url = SchoolsManager.getDefault()
                    .getSchoolLogo(team_2.getId(), team_2.getName(), SchoolsManager.LogoSize.SMALL);
            fetchImage(second_school_icon_url, holder.second_school_icon);

            holder.first_team_name.setText(team_1.getName());
            holder.second_team_name.setText(team_2.getName());
            holder.alert_time.setText(alert.getAlertTimeLeftUI());

            final String tournament_name = schedule.getTournamentName();
            // The tournament strip is hidden when the name is null or empty; otherwise it shows
            // the name on the upcoming-game indicator colour.
            if (TextUtils.isEmpty(tournament_name)) {
                holder.item_body_top.setVisibility(View.GONE);
            } else {
                holder.item_body_top.setVisibility(View.VISIBLE);
                holder.tournament_name.setText(tournament_name);
                final Resources resources = getActivity().getResources();
                holder.item_body_top.setBackgroundColor(resources.getColor(R.color.app_game_state_indicator_upcomming));
            }
            holder.location.setText(schedule.getLocation());
            holder.date_time.setText(schedule.getGameDateTimeUI());
            return convertView;
        }
    }
}
