/*
 * Shows the details of one scheduled game: teams, scores, date, location, logos, radio and TV
 * info, live stats, extra links and weather, plus action bar items to share, add to calendar and
 * set alerts. The schedule comes either as a serialized argument, which is shown at once, or as an
 * id, which onViewCreated loads through ScheduleDP; mScheduleDetailsCallback then fills the views
 * and invalidates the options menu. The data providers are created in onAttach and destroyed in
 * onDetach, so they live as long as the fragment is attached. Navigation requests go to the host
 * through FragmentCallback. Alert switches in a dialog add or delete alerts through AlertDP and
 * then invalidate the menu, so the alert icon shows the new state.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.FlavorsManager;
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.assist.ShareMessage;
import com.garlavo.collegesports.bean.Alert;
import com.garlavo.collegesports.bean.Schedule;
import com.garlavo.collegesports.bean.ScheduleSearchCriteria;
import com.garlavo.collegesports.bean.Team;
import com.garlavo.collegesports.bean.Weather;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.AlertDP;
import com.garlavo.collegesports.dp.impl.ScheduleDP;
import com.garlavo.collegesports.dp.impl.WeatherDP;
import com.garlavo.collegesports.ui.fragment.CSBaseContentFragment;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.collegesports.ui.widget.Switch;
import com.garlavo.collegesports.util.CalendarUtil;
import com.garlavo.collegesports.util.CommonUtil;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.ui.assist.AlertDialogHelper;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The CSBaseContentFragment implementation is responsible for displaying the Schedule
 * Details information.
 */
public class ScheduleDetailsFragment extends CSBaseContentFragment<LoadingLayout> {
    /**
     * Argument key for a whole serialized Schedule; only the Schedule factory sets it.
     */
    private static final String EXTRA_SCHEDULE_DETAIL = "com.garlavo.collegesports.intent.extra.SCHEDULE_DETAIL";
    /**
     * Argument key for a schedule id; only the id factory sets it, and the schedule is then loaded
     * in onViewCreated.
     */
    private static final String EXTRA_SCHEDULE_DETAIL_ID = "com.garlavo.collegesports.intent.extra.SCHEDULE_DETAIL_ID";
    /**
     * Resolved from the host in onAttach and cleared in onDetach, which is why every use checks it
     * for null.
     */
    private FragmentCallback mFragmentCallback;
    /**
     * Stays null until the load finishes when the fragment was built from an id; the menu
     * availability checks treat null as unavailable.
     */
    private Schedule mSchedule;
    /**
     * Used as the load criteria and for the alert lookup behind the menu icon, so it is known even
     * before mSchedule is.
     */
    private long mScheduleId;

    /**
     * Builds the stats URL from the sport id and game stat id and hands it to the host as an
     * external link with the stats title. It is only attached to the stats row when the schedule
     * reports stats as available.
     */
    private View.OnClickListener mOnStatsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFragmentCallback != null) {
                String title = getString(R.string.ACTION_BAR_TITLE_STATS);
                String url = mSchedule.statsWebviewUrl(mSchedule.getSportId(), mSchedule.getGameStatId());
                mFragmentCallback.onShowExternalLinkRequest(title, url);
            }
        }
    };

    /**
     * Each provider is bound to this fragment in onAttach and destroyed in onDetach.
     */
    private AlertDP alertDP;
    private ScheduleDP mScheduleDP;
    private WeatherDP mWeatherDP;
    /**
     * The weather views are kept as fields so the asynchronous weather callback can fill them
     * later; onDetach nulls them and the callback checks for null.
     */
    private View mWeatherContainer;
    private ImageView mWeatherIcon;
    private TextView mCurrentWeatherConditiond;

    /**
     * Static factory for Schedule details Fragment.
     */
    public static ScheduleDetailsFragment newInstance(Schedule schedule) {
        // Stores the full schedule, so no network load is needed and the details show straight
        // away.
        ScheduleDetailsFragment fragment = new ScheduleDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_SCHEDULE_DETAIL, schedule);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Static factory for Schedule details Fragment.
     */
    public static ScheduleDetailsFragment newInstance(long scheduleDetailId) {
        // Stores only the id; onAttach reads it back with getLong and onViewCreated starts the
        // load.
        ScheduleDetailsFragment fragment = new ScheduleDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_SCHEDULE_DETAIL_ID, scheduleDetailId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Providers are recreated on every attach, matching the destroy calls in onDetach.
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        alertDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, AlertDP.class);
        mScheduleDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, ScheduleDP.class);
        mWeatherDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, WeatherDP.class);

        // The arguments are read here so mScheduleId is set before onViewCreated needs it. A
        // passed schedule supplies its own id; otherwise the id extra is used.
        mSchedule = (Schedule) getArguments().get(EXTRA_SCHEDULE_DETAIL);

        if (mSchedule != null) {
            mScheduleId = mSchedule.getId();
        } else {
            mScheduleId = getArguments().getLong(EXTRA_SCHEDULE_DETAIL_ID);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mFragmentCallback = null;
        // Destroying the providers here ends their work when the fragment leaves its activity; the
        // fields are then nulled.
        mScheduleDP.destroy();
        mScheduleDP = null;
        mWeatherDP.destroy();
        mWeatherDP = null;
        alertDP.destroy();
        alertDP = null;
        mWeatherContainer = null;
        mWeatherIcon = null;
        mCurrentWeatherConditiond = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_schedule_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed so onCreateOptionsMenu runs and the share, calendar and alert items appear.
        setHasOptionsMenu(true);
        if (mSchedule != null) {
            // A passed schedule is shown immediately and the views filled.
            setContentShown(true, false);
            initComponent(view);
        } else {
            // Without a schedule, the loading layout at android.R.id.empty is kept so the load
            // callbacks can switch its spinner and error message. The request asks for the
            // schedule whose details id matches.
            mLoading = (LoadingLayout) view.findViewById(android.R.id.empty);
            ScheduleSearchCriteria criteria = new ScheduleSearchCriteria();
            criteria.setDetailsId(mScheduleId);
            mScheduleDP.loadSchedules(criteria, mScheduleDetailsCallback);
        }
    }

    private void initComponent(View view) {
        // Reads the first two entries of the teams array; the first fills the first_* views and
        // the second the second_* views.
        Team team1 = mSchedule.getTeams()[0];
        Team team2 = mSchedule.getTeams()[1];

        // section 1st: header background by selected sport
        View schedule_detail_header = view.findViewById(R.id.schedule_detail_header);
        // The header background depends on the schedule's sport.
        int background = SportsManager.getDefault().getBackground(mSchedule.getSportId());
        schedule_detail_header.setBackgroundResource(background);

        // section 2nd: team name
        TextView first_team_name = (TextView) view.findViewById(R.id.first_team_name);
        first_team_name.setText(team1.getName());
        TextView second_team_name = (TextView) view.findViewById(R.id.second_team_name);
        second_team_name.setText(team2.getName());

        // section 3rd: scores
        TextView team_scores = (TextView) view.findViewById(R.id.team_scores);
        // Joins both scores with a colon, e.g. "21" and "14" give "21 : 14".
        team_scores.setText(team1.getScore() + " : " + team2.getScore());

        // section 4th: date/time
        TextView schedule_date_time = (TextView) view.findViewById(R.id.schedule_date_time);
        schedule_date_time.setText(mSchedule.getGameDateTimeUI());

        // section 5th: location
        TextView location = (TextView) view.findViewById(R.id.location);
        location.setText(mSchedule.getLocation());

        // In the corps flavor the tournament name is shown. For a final game, it is swapped for
        // the team rows and final scores once either score is something other than "-". For
        // example, "-" and "-" keep the tournament name, while "3" and "-" show the scores.
        if (FlavorsManager.getDefault().isCorps()) {
            TextView tournament_name = (TextView) view.findViewById(R.id.tournament_name);
            tournament_name.setText(mSchedule.getTournamentName());

            if (mSchedule.getGameTimeGroup() == Schedule.GameTimeGroup.FINAL) {
                if (!"-".equals(team1.getScore()) || !"-".equals(team2.getScore())) {
                    tournament_name.setVisibility(View.GONE);
                    view.findViewById(R.id.first_team).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.final_scores).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.second_team).setVisibility(View.VISIBLE);
                }
            }
        }
        // section 6th: logo
        ImageView first_school_icon = (ImageView) view.findViewById(R.id.first_school_icon);
        // fetch image from internet
        String iconFirst = SchoolsManager.getDefault().getSchoolLogo(
                team1.getId(), team1.getName(), SchoolsManager.LogoSize.BIG);
        // Both logos are requested in the BIG size, keyed by team id and name.
        fetchImage(iconFirst, first_school_icon);

        ImageView second_school_icon = (ImageView) view.findViewById(R.id.second_school_icon);
        // fetch image from internet
        String iconSecond = SchoolsManager.getDefault().getSchoolLogo(
                team2.getId(), team2.getName(), SchoolsManager.LogoSize.BIG);
        fetchImage(iconSecond, second_school_icon);

        // section 7th: final scores visibility
        if (!FlavorsManager.getDefault().isCorps()) {
            if (mSchedule.getGameTimeGroup() == Schedule.GameTimeGroup.FINAL) {
                view.findViewById(R.id.final_scores).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.final_scores).setVisibility(View.INVISIBLE);
            }
        }

        // section 8th: radio information
        showRadioInformation(view);

        // section 9th: TV information
        showTvInformation(view);

        // section 10th: live stats
        showLiveStats(view);

        // section 11th: extra informations
        initExtraInfos(view);

        // section 12th: show weather information
        initWeather(mSchedule, view);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Clearing first prevents duplicate items, because this runs again each time the menu is
        // invalidated after a load or an alert change. The enabled states are recomputed on every
        // run.
        menu.clear();
        menuInflater.inflate(R.menu.schedule_details, menu);
        MenuItem shareMenu = menu.findItem(R.id.app_actionbar_menu_share);
        shareMenu.setEnabled(isShareAvailable());

        MenuItem alertMenu = menu.findItem(R.id.app_actionbar_menu_alert);
        updateAlertsForSchedule(alertMenu);

        MenuItem calendarMenu = menu.findItem(R.id.app_actionbar_menu_calendar);
        calendarMenu.setEnabled(isAddToCalendarAvailable());

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The three schedule items count as handled; any other item is left to the superclass.
        boolean selected = true;
        switch (item.getItemId()) {
            case R.id.app_actionbar_menu_share:
                shareInSystem();
                break;
            case R.id.app_actionbar_menu_calendar:
                addToCalendar();
                break;
            case R.id.app_actionbar_menu_alert:
                setScheduleAlerts();
                break;
            default:
                selected = super.onOptionsItemSelected(item);
                break;
        }

        return selected;
    }

    /**
     * An alert can be set only if the game starts more than 2 hours (7,200,000 ms) from now. For
     * example, a game 90 minutes away gives false, and a null schedule also gives false.
     */
    private boolean isAlertAvailable() {
        boolean isAlertAvailable = false;
        if (mSchedule != null) {
            Date scheduleStartTime = mSchedule.getGameDateTimeGMT();
            Date currentTime = getCurrentTime();
            //if the schedule will happen more than 2 hours from now then it is available
            if ((scheduleStartTime.getTime() - currentTime.getTime()) > 2 * 60 * 60 * 1000) {
                isAlertAvailable = true;
            }
        }
        return isAlertAvailable;
    }

    private boolean isShareAvailable() {
        return mSchedule != null;
    }

    /**
     * Adding to the calendar needs a start more than 24 hours (86,400,000 ms) away and a schedule
     * that ScheduleDP does not treat as all-day. A game 20 hours away gives false.
     */
    private boolean isAddToCalendarAvailable() {
        boolean isAddToCalendarAvailable = false;
        if (mSchedule != null) {
            Date scheduleStartTime = mSchedule.getGameDateTimeGMT();
            Date currentTime = getCurrentTime();
            //if the schedule will happen more than 1 day from now and it is not an all-day schedule then it is available
            if (scheduleStartTime.getTime() - currentTime.getTime() > 24 * 60 * 60 * 1000 && !mScheduleDP.isAllDaySchedule(mSchedule)) {
                isAddToCalendarAvailable = true;
            }
        }
        return isAddToCalendarAvailable;
    }

    /**
     * Calendar.getTime returns the same instant whatever zone the calendar uses; the GMT zone only
     * changes field views, not the millisecond value compared above.
     */
    private Date getCurrentTime() {
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        Calendar now = Calendar.getInstance(gmt);
        return now.getTime();
    }

    /**
     * Builds the share subject and body from the title and the displayed date, then opens the
     * system share flow with the builder's chooser title.
     */
    private void shareInSystem() {
        Context ctx = getActivity();
        final ShareMessage.GameShareBuilder builder = new ShareMessage.GameShareBuilder(ctx);
        builder.setDescription(mSchedule.getTitle());
        builder.setDate(mSchedule.getGameDateTimeUI());
        final ShareMessage shareMessage = builder.build();

        // share through the system
        CommonUtil.share(ctx, shareMessage.subject, shareMessage.body, shareMessage.chooser);
    }

    //set the schedule alerts
    private void setScheduleAlerts() {

        // requestWindowFeature must come before the content is set, which happens in the dialog's
        // onCreate during show.
        AlertBeforeTimeSettingDialog dialog = new AlertBeforeTimeSettingDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void addToCalendar() {
        final Activity activity = getActivity();
        final String title = activity.getResources().getString(R.string.SCHEDULES_ADD_TO_CALENDAR_TITLE);
        final String msg = activity.getResources().getString(R.string.SCHEDULES_ADD_TO_CALENDAR_MESSAGE);

        // Asks for confirmation first; only the positive button writes the calendar event.
        AlertDialogHelper.show(new AlertDialogHelper(activity, title, msg) {
            @Override
            public String getPositiveButton(final Resources res) {
                return res.getString(R.string.APP_DIALOG_BUTTON_YES);
            }

            @Override
            public String getNegativeButton(final Resources res) {
                return res.getString(R.string.APP_DIALOG_BUTTON_NO);
            }

            @Override
            public void onPositiveButtonClick(DialogInterface dialog) {
                Date start = mSchedule.getGameDateTimeGMT();
                Date end = mSchedule.getGameEndDateTimeGMT();
                // A missing or bad end time is replaced by start plus one hour. For example, a
                // 19:00 start with an 18:00 end becomes 19:00 to 20:00.
                if (end.before(start)) {
                    //if the end date is before the start date add one hour to the start date
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(start);
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                    end = cal.getTime();
                }
                // Passes the schedule id, title, description and both times in epoch milliseconds.
                CalendarUtil.addAlarmToCalendar(activity, mSchedule.getId(), mSchedule.getTitle(), mSchedule.getDescription(), start.getTime(), end.getTime());
            }
        });
    }

    private void showTvInformation(View view) {
        String tvInfo = mSchedule.getTvInfo();
        // A null or empty TV string falls back to the localized no-information text.
        if (TextUtils.isEmpty(tvInfo)) {
            tvInfo = getResources().getString(R.string.SCHEDULES_NO_TV_INFORMATION);
        }
        TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
        tv_info.setText(tvInfo);
    }

    private void showRadioInformation(View view) {
        String radioInfo = mSchedule.getRadioInfo();
        // Radio works the same way as TV: a null or empty value shows the no-information text.
        if (TextUtils.isEmpty(radioInfo)) {
            radioInfo = getResources().getString(R.string.SCHEDULES_NO_RADIO_INFORMATION);
        }
        TextView radio_info = (TextView) view.findViewById(R.id.radio_info);
        radio_info.setText(radioInfo);
    }


    private void showLiveStats(View view) {
        // The stats row keeps its layout visibility unless the schedule says stats are available;
        // only then does it become visible and clickable.
        if (mSchedule.statsAvailable()) {
            View view_game_stats = view.findViewById(R.id.view_game_stats);
            view_game_stats.setVisibility(View.VISIBLE);
            view_game_stats.setOnClickListener(mOnStatsClickListener);
        }
    }

    private void initWeather(Schedule schedule, View view) {
        mWeatherContainer = view.findViewById(R.id.weather);
        // Hidden first, so the weather block appears only after the weather callback delivers
        // data. If weather is not shown, the icon and text fields stay null.
        mWeatherContainer.setVisibility(View.GONE);
        if (schedule.isShowWeather()) {
            mWeatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
            mCurrentWeatherConditiond = (TextView) view.findViewById(R.id.weather_info);
            mWeatherDP.getLastUpdatedWeather(mWeatherCallback);
        }
    }

    /**
     * Builds the extra rows in a fixed order: stats, recap, notes, quotes, photo album, tickets,
     * promotions. For the first four, an article id wins over an external link, so each adds at
     * most one row. For example, a recap with both values becomes an ArticleExtraInfo.
     */
    private void initExtraInfos(View view) {
        ListView listView = (ListView) view.findViewById(android.R.id.list);

        List<ExtraInfo> extraInfoList = new ArrayList<ExtraInfo>();
        Resources res = getActivity().getResources();
        String title;
        title = res.getString(R.string.SCHEDULE_DETAIL_STATS);
        if (!TextUtils.isEmpty(mSchedule.getStatsArticleId())) {
            extraInfoList.add(new ArticleExtraInfo(title, mSchedule.getStatsArticleId()));
        } else if (!TextUtils.isEmpty(mSchedule.getStatsExternalLink())) {
            extraInfoList.add(new LinkExtraInfo(title, mSchedule.getStatsExternalLink()));
        }
        title = res.getString(R.string.SCHEDULE_DETAIL_RECAP);
        if (!TextUtils.isEmpty(mSchedule.getArticleId())) {
            extraInfoList.add(new ArticleExtraInfo(title, mSchedule.getArticleId()));
        } else if (!TextUtils.isEmpty(mSchedule.getArticleExternalLink())) {
            extraInfoList.add(new LinkExtraInfo(title, mSchedule.getArticleExternalLink()));
        }
        title = res.getString(R.string.SCHEDULE_DETAIL_NOTES);
        if (!TextUtils.isEmpty(mSchedule.getNotesArticleId())) {
            extraInfoList.add(new ArticleExtraInfo(title, mSchedule.getNotesArticleId()));
        } else if (!TextUtils.isEmpty(mSchedule.getNotesExternalLink())) {
            extraInfoList.add(new LinkExtraInfo(title, mSchedule.getNotesExternalLink()));
        }
        title = res.getString(R.string.SCHEDULE_DETAIL_QUOTES);
        if (!TextUtils.isEmpty(mSchedule.getQuotesArticleId())) {
            extraInfoList.add(new ArticleExtraInfo(title, mSchedule.getQuotesArticleId()));
        } else if (!TextUtils.isEmpty(mSchedule.getQuotesExternalLink())) {
            extraInfoList.add(new LinkExtraInfo(title, mSchedule.getQuotesExternalLink()));
        }
        title = res.getString(R.string.SCHEDULE_DETAIL_PHOTO_ALBUM);
        if (!TextUtils.isEmpty(mSchedule.getPhotoGalleryId())) {
            extraInfoList.add(new PhotoAlbumExtraInfo(title, mSchedule.getPhotoGalleryId()));
        }
        // Tickets and promotions take their titles only when their link is present, and open as
        // external links.
        if (!TextUtils.isEmpty(mSchedule.getTicketsLink())) {
            title = res.getString(R.string.SCHEDULE_DETAIL_TICKETS);
            extraInfoList.add(new LinkExtraInfo(title, mSchedule.getTicketsLink()));
        }
        if (!TextUtils.isEmpty(mSchedule.getPromotionsLink())) {
            title = res.getString(R.string.SCHEDULE_DETAIL_PROMOTIONS);
            extraInfoList.add(new LinkExtraInfo(title, mSchedule.getPromotionsLink()));
        }
        ExtraInfosAdapter extraLinksAdapter = new ExtraInfosAdapter(getActivity(), R.layout.item_schedule_extra_info, extraInfoList);
        listView.setAdapter(extraLinksAdapter);
    }

    private void updateAlertsForSchedule(MenuItem alertMenu) {

        // Refreshes the shared alert list for this schedule id. The icon level is 1 when any alert
        // exists and 0 otherwise, and the item is enabled only inside the alert window from
        // isAlertAvailable.
        scheduleAlerts = alertDP.findAlertsById(mScheduleId);
        //enable the icon and show whether alerts are set for this schedule
        if (alertMenu != null) {
            alertMenu.setEnabled(isAlertAvailable());
            if (scheduleAlerts != null && !scheduleAlerts.isEmpty()) {
                alertMenu.getIcon().setLevel(1);
            } else {
                alertMenu.getIcon().setLevel(0);
            }
        }
    }

    /**
     * Shared by the menu and the alert dialog; each reloads it from AlertDP before reading it.
     */
    private List<Alert> scheduleAlerts;

    /**
     * A non-static inner dialog, so it can reach the fragment's alertDP, mSchedule,
     * mFragmentCallback and the shared switch listener.
     */
    public class AlertBeforeTimeSettingDialog extends Dialog {
        Context context;
        int layoutRes;

        public AlertBeforeTimeSettingDialog(Context context) {
            super(context);
            this.context = context;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_schedule_alert);
            initComponents();
        }

        private void initComponents() {
            // Turns the stored alerts into three flags, one per offset. Duplicate alerts for the
            // same offset set the same flag again; enum values outside the three cases set none.
            scheduleAlerts = alertDP.findAlertsById(mSchedule.getId());
            boolean isThirtyMinutesChecked = false;
            boolean isOneHourChecked = false;
            boolean isTwoHoursChecked = false;

            if (scheduleAlerts != null) {

                for (Alert alert : scheduleAlerts) {
                    Alert.AlertBefore alertTime = alert.getAlertBefore();
                    switch (alertTime) {
                        case THIRTY_MINUTES:
                            isThirtyMinutesChecked = true;
                            break;
                        case ONE_HOUR:
                            isOneHourChecked = true;
                            break;
                        case TWO_HOURS:
                            isTwoHoursChecked = true;
                            break;
                    }

                }
            }

            // Each switch is tagged with its AlertBefore so the single shared listener knows which
            // offset was toggled.
            initSwitch(R.id.alert_before_30_min_switch, isThirtyMinutesChecked, Alert.AlertBefore.THIRTY_MINUTES);
            initSwitch(R.id.alert_before_1_hr_switch, isOneHourChecked, Alert.AlertBefore.ONE_HOUR);
            initSwitch(R.id.alert_before_2_hr_switch, isTwoHoursChecked, Alert.AlertBefore.TWO_HOURS);

            // section: view all alerts
            View view_all_alerts = findViewById(R.id.view_all_alerts);
            // Closes the dialog before asking the host to show the full alert list.
            view_all_alerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mFragmentCallback != null)
                        mFragmentCallback.onViewAllAlertsRequest();

                }
            });
        }

        private void initSwitch(int switchId, boolean isChecked, Alert.AlertBefore alertBefore) {
            Switch alertBeforeSwitch = (Switch) findViewById(switchId);

            Resources resources = getResources();
            alertBeforeSwitch.setTextOn(resources.getString(R.string.APP_SWITCH_ON));
            alertBeforeSwitch.setTextOff(resources.getString(R.string.APP_SWITCH_OFF));
            // The switch look comes from resources; the sizes go through pixel, which turns
            // dimensions into whole pixels.
            alertBeforeSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.comp_switch_thumb_state));
            alertBeforeSwitch.setTrackColor(resources.getColor(R.color.comp_switch_track));
            alertBeforeSwitch.setSwitchTextColor(resources.getColor(R.color.comp_switch_text));
            alertBeforeSwitch.setSwitchPadding(pixel(resources, R.dimen.comp_switch_padding));
            alertBeforeSwitch.setSwitchPixelTextSize(pixel(resources, R.dimen.comp_switch_text_size));
            alertBeforeSwitch.setSwitchMaxWidth(pixel(resources, R.dimen.comp_switch_max_width));
            alertBeforeSwitch.setSwitchMinHeight(pixel(resources, R.dimen.comp_switch_min_height));
            alertBeforeSwitch.setThumbMinWidth(pixel(resources, R.dimen.comp_switch_thumb_min_width));


            // The checked state is set before the listener, and the listener is an
            // OnClickListener, so restoring the state does not add or delete alerts. Only a user
            // click does.
            alertBeforeSwitch.setChecked(isChecked);
            alertBeforeSwitch.setTag(alertBefore);
            alertBeforeSwitch.setOnClickListener(alertTimeOnClickListener);
        }
    }

    /**
     * Runs after the switch toggles, so isChecked is the new state. Builds an Alert from the
     * schedule id, title, description, offset and start time in milliseconds, adds it when checked
     * or deletes it otherwise, then invalidates the menu so the alert icon level is recomputed.
     */
    private View.OnClickListener alertTimeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CompoundButton checkBox = (CompoundButton) v;
            boolean isAlertSet = checkBox.isChecked();
            Alert.AlertBefore alertBeforeTime = (Alert.AlertBefore) checkBox.getTag();

            Alert am = new Alert(mSchedule.getId(),
                    mSchedule.getTitle(),
                    mSchedule.getDescription(),
                    alertBeforeTime,
                    mSchedule.getGameDateTimeGMT().getTime());
            am.setSchedule(mSchedule);

            if (isAlertSet) {
                alertDP.addAlert(am);
            } else {
                alertDP.deleteAlert(am);
            }

            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    };

    /**
     * One row of the extra-info list: title is the text shown and value is an article id, album id
     * or URL, depending on the subclass that handles the click.
     */
    private abstract class ExtraInfo {
        String title;
        String value;

        public ExtraInfo(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public abstract void onClick(View v);
    }

    private class PhotoAlbumExtraInfo extends ExtraInfo {

        public PhotoAlbumExtraInfo(String title, String value) {
            super(title, value);
        }

        @Override
        public void onClick(View v) {
            if (mFragmentCallback != null) {
                // Passes the title first and the album id second, matching the interface order.
                mFragmentCallback.onShowPhotoAlbumRequest(title, value);
            }
        }
    }

    private class ArticleExtraInfo extends ExtraInfo {

        public ArticleExtraInfo(String title, String value) {
            super(title, value);
        }

        @Override
        public void onClick(View v) {
            if (mFragmentCallback != null) {
                // The article request takes the id first and the title second, which is the
                // reverse of the other two requests.
                mFragmentCallback.onShowArticleRequest(value, title);
            }
        }
    }

    private class LinkExtraInfo extends ExtraInfo {

        public LinkExtraInfo(String title, String value) {
            super(title, value);
        }

        @Override
        public void onClick(View v) {
            if (mFragmentCallback != null) {
                // Used for stats, recap, notes and quotes links as well as tickets and promotions.
                mFragmentCallback.onShowExternalLinkRequest(title, value);
            }
        }
    }

    private class ExtraInfosAdapter extends ArrayAdapter<ExtraInfo> {
        /**
         * Kept so each new row can be inflated into its own LinearLayout wrapper.
         */
        int resource;

        public ExtraInfosAdapter(Context context,
                                 int resource,
                                 List<ExtraInfo> objects) {
            super(context, resource, objects);
            this.resource = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout linkView;
            // A new row is a LinearLayout with the item layout inflated into it. Recycled views
            // are cast back to LinearLayout, which holds because this adapter created them.
            if (convertView == null) {
                linkView = new LinearLayout(getContext());
                final String inflater = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater li;
                li = (LayoutInflater) getContext().getSystemService(inflater);
                li.inflate(resource, linkView, true);
            } else {
                linkView = (LinearLayout) convertView;
            }

            final ExtraInfo extraInfo = getItem(position);

            // The title TextView is looked up with the id from the com.garlavo.android.v7
            // resources.
            TextView link_title = (TextView) linkView.findViewById(com.garlavo.android.v7.R.id.title);
            link_title.setText(extraInfo.title);

            // The listener is set on every bind, so a recycled row always opens its current item
            // and not the one it showed before.
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    extraInfo.onClick(v);
                }
            });

            return linkView;
        }
    }

    /**
     * Handles the load started from onViewCreated for the id-only case.
     */
    private final CSDataProviderCallback<List<Schedule>> mScheduleDetailsCallback = new CSDataProviderCallback<List<Schedule>>() {
        @Override
        public void onPreExecute(DataProviderStatus status) {
            // A non-refresh load on a fragment with nothing loaded hides the content and shows
            // progress with the error message hidden.
            final boolean cleanState = !status.isRefreshing();
            startRefreshing(cleanState);
            if (cleanState && !isLoaded()) {
                setContentShown(false, true);
                if (mLoading != null) {
                    mLoading.setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(DataProviderStatus status) {
            stopRefreshing();
            // The error message is shown only when this was not a refresh and nothing has loaded
            // yet; otherwise the existing content stays.
            if (!status.isRefreshing() && !isLoaded()) {
                setContentShown(false, true);
                if (mLoading != null) {
                    mLoading.setMessageShown(true);
                }
            }
        }

        @Override
        public void onPostExecute(List<Schedule> schedules, DataProviderStatus status) {
            // Marks the fragment loaded and shows the content even for an empty result, which
            // leaves the details unfilled and mSchedule null.
            setLoaded(true);
            stopRefreshing();
            setContentShown(true, true);

            if (schedules == null || schedules.isEmpty()) {
                return;
            }
            // Only the first returned schedule is used; mScheduleId keeps the requested id.
            mSchedule = schedules.get(0);
            // The fragment's views are reached through its own root, since this runs after
            // onViewCreated has returned.
            View view = getView();
            initComponent(view);
            // Rebuilds the menu so share, calendar and alert availability reflect the schedule
            // that was just loaded.
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    };

    /**
     * Start and error do nothing, so on a failed request the weather block stays hidden.
     */
    private final CSDataProviderCallback<Weather> mWeatherCallback = new CSDataProviderCallback<Weather>() {
        @Override
        public void onPreExecute(DataProviderStatus status) {

        }

        @Override
        public void onError(DataProviderStatus status) {

        }

        @Override
        public void onPostExecute(Weather weather, DataProviderStatus status) {
            // Each view is checked because onDetach clears the fields and initWeather sets the
            // icon and text only when weather is shown.
            if (mWeatherContainer != null) {
                mWeatherContainer.setVisibility(View.VISIBLE);
                if (mWeatherIcon != null) {
                    fetchImage(weather.getIconUrl(), mWeatherIcon);
                }
                if (mCurrentWeatherConditiond != null) {
                    mCurrentWeatherConditiond.setText(weather.getCurrentWeatherConditiond());
                }
            }
        }
    };

    /**
     * Turns a dimension resource into a whole pixel size for the switch setters.
     */
    private static int pixel(Resources rec, int id) {
        return rec.getDimensionPixelSize(id);
    }

    /**
     * Requests handled by the host of this fragment.
     */
    public interface FragmentCallback {
        void onShowArticleRequest(String articleId, String title);

        void onShowPhotoAlbumRequest(String title, String albumId);

        void onShowExternalLinkRequest(String title, String url);

        void onShowStatsRequest(String statsId, String title);

        void onViewAllAlertsRequest();
    }

    /**
     * Set only in the id-loading path, so it stays null when a schedule was passed and the refresh
     * helpers below do nothing.
     */
    private LoadingLayout mLoading;

    /**
     * Passes the clean-state flag from onPreExecute: true for a fresh load, false for a refresh.
     */
    void startRefreshing(boolean clearState) {
        if (mLoading != null) {
            mLoading.setRefreshing(clearState);
        }
    }

    /**
     * Called on both success and error, so the indicator stops whichever way the load ends.
     */
    void stopRefreshing() {
        if (mLoading != null) {
            mLoading.setRefreshing(false);
        }
    }
}
