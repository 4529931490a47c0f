/*
 * Shows a list of live events, or live linear-channel streams, loaded from a data provider, with
 * per-row buttons to listen, watch or open stats. The data provider, host callback and search
 * criteria are created in onAttach. The linear channel is read from the fragment's menu argument
 * in onViewCreated, and the load result flows through mLiveEventsCallback into the adapter. Audio
 * goes through the global player: a row counts as playing when the player's current request is a
 * LiveEventMediaRequest carrying that row's event id, and this check drives both the listen
 * button's toggle and its animated background. Video and stats taps are forwarded to the host's
 * FragmentCallback.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.garlavo.collegesports.bean.LiveEvent;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.LiveEventDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.media.control.AudioControl;
import com.garlavo.media.control.AudioService;
import com.garlavo.media.control.MediaRequest;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class LiveEventsFragment extends CSBaseLoadingListFragment<ListView> {

    /**
     * Looked up from the host in onAttach and cleared in onDetach; the video and stats listeners
     * check it for null before use.
     */
    private LiveEventsFragment.FragmentCallback mFragmentCallback;

    /**
     * Created fresh on every attach, so it must exist before onViewCreated sets its linear
     * channel. useLinearChannelLive picks the empty-state wording, hides the date/time text and
     * hides the sports menu item.
     */
    private LiveEvent.SearchCriteria mSearchCriteria;

    private LiveEventDP mDataProvider;

    private LiveEventsAdapter mAdapter;

    /**
     * Shared by the first load in onViewCreated and by forced refreshes; its loaded flag decides
     * whether a failure may replace the list with the empty state.
     */
    private final CSDataProviderCallback<List<LiveEvent>> mLiveEventsCallback = new CSDataProviderCallback<List<LiveEvent>>() {

        @Override
        public void onPreExecute(DataProviderStatus status) {
            // A refresh keeps the current list on screen. Only a non-refresh load with nothing
            // loaded yet hides the content and any empty message, leaving the loading indicator.
            boolean animated = !status.isRefreshing();
            startRefreshing(animated);
            if (animated && !isLoaded()) {
                setContentShown(false);
                if (getEmpty() != null) {
                    getEmpty().setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(DataProviderStatus status) {
            stopRefreshing();
            // A failed refresh, or a failure after an earlier success, leaves the existing list
            // alone. Only a failed first load shows the empty state, worded for TV streams or for
            // events depending on the linear channel mode.
            if (!status.isRefreshing() && !isLoaded()) {
                setContentShown(false);
                if (getEmpty() != null) {
                    if (mSearchCriteria.useLinearChannelLive()) {
                        getEmpty().setPrimaryMessage(R.string.LOADING_NO_LIVE_TV_STREAMS_P);
                        getEmpty().setSecondaryMessage(R.string.LOADING_NO_LIVE_TV_STREAMS_S);
                    } else {
                        getEmpty().setPrimaryMessage(R.string.LOADING_NO_LIVE_EVENTS_P);
                        getEmpty().setSecondaryMessage(R.string.LOADING_NO_LIVE_EVENTS_S);
                    }
                    getEmpty().setMessageShown(true);
                }
            }
        }

        @Override
        public void onPostExecute(List<LiveEvent> data, DataProviderStatus status) {
            // Marking the data as loaded stops later pre-load and error calls from hiding the
            // list.
            setLoaded(true);
            stopRefreshing();
            setContentShown(true);
            // The adapter is only created in onViewCreated, so results that arrive before then are
            // not applied.
            if (mAdapter != null) {
                mAdapter.setData(data);
            }
        }
    };

    private View.OnClickListener audioButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is set to the row's LiveEvent in getView whenever the listen button is
            // shown.
            LiveEvent liveEvent = (LiveEvent) view.getTag();
            // Tapping the event that is already playing releases the global player. Otherwise, if
            // checkPermission(1, free) passes, the event's audio URL is opened, wrapped with its
            // id so isCurrentPlayingAudio can recognise it later. Both branches redraw the rows so
            // the animation moves to the right row.
            if (isCurrentPlayingAudio(liveEvent.getLiveEventId())) {
                AudioControl audioControl = AudioService.getGlobalPlayer();
                audioControl.releaseMedia();
                mAdapter.notifyDataSetChanged();
            } else if (checkPermission(1, liveEvent.isFree())) {
                MediaRequest mediaRequest = new LiveEventsFragment.LiveEventMediaRequest(liveEvent.getAudio(), liveEvent
                    .getLiveEventId());
                AudioControl audioControl = AudioService.getGlobalPlayer();
                audioControl.openMedia(mediaRequest);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener videoButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LiveEvent liveEvent = (LiveEvent) view.getTag();
            // Builds a live Video from the event's video URL and long description and asks the
            // host to play it with autostart, but only when the permission check passes and a host
            // callback is present.
            if (checkPermission(2, liveEvent.isFree()) &&
                null != mFragmentCallback) {

                Video video = new Video();
                video.setUrl(liveEvent.getVideo());
                video.setDescription(liveEvent.getLongDescription());
                video.setLive(true);
                mFragmentCallback.onClipSelected(video, true);
            }
        }
    };

    private View.OnClickListener statsButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (null != mFragmentCallback) {
                LiveEvent liveEvent = (LiveEvent) view.getTag();
                mFragmentCallback.onShowStatsRequest(liveEvent.getSportId(), liveEvent.getStatsId());
            }
        }
    };

    public static LiveEventsFragment newInstance() {
        return new LiveEventsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Bound to both the activity and this fragment, and destroyed in onDetach, so a later
        // attach creates a new one.
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(activity, this, LiveEventDP.class);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        mSearchCriteria = new LiveEvent.SearchCriteria();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
        // After detach, the provider must be recreated by onAttach before any further load.
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_events_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is made for each view. The first load passes the callback with its loaded
        // flag reset, so a recreated view starts from the loading state instead of keeping an old
        // loaded state.
        setListAdapter(mAdapter = new LiveEventsAdapter(getActivity()));
        // The linear channel must be set before the load, because the criteria are sent with the
        // request.
        mSearchCriteria.setLinearChannel(getLinearChannel());
        mDataProvider.loadLiveEvents(mSearchCriteria, mLiveEventsCallback.setLoaded(false));
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // For the corps flavor, every menu item added so far is removed before the superclass
        // call.
        if (FlavorsManager.getDefault().isCorps()) {
            menu.clear();
        }

        // In linear channel mode the sports menu item is hidden if it is present.
        if (mSearchCriteria.useLinearChannelLive()) {
            MenuItem item = menu.findItem(R.id.app_actionbar_menu_sports);
            if (item != null) {
                item.setVisible(false);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onRefresh(boolean force) {
        // Only a forced refresh reloads; a non-forced call does nothing.
        if (force) {
            mDataProvider.loadLiveEvents(mSearchCriteria, mLiveEventsCallback);
        }
    }

    /**
     * Returns the "linearChannel" value from the params of the DynamicMenu stored in the fragment
     * arguments, or null when the menu, its params or the key is absent. getArguments() must not
     * be null.
     */
    private String getLinearChannel() {
        DynamicMenu menu = (DynamicMenu) getArguments().getSerializable("com.garlavo.collegesports.intent.extra.MENU");
        String linearChannel = null;
        if (menu != null) {
            Map<String, String> params = menu.getParams();
            if (params != null) {
                linearChannel = params.get("linearChannel");
            }
        }

        return linearChannel;
    }

    private final class LiveEventsAdapter extends CommonAdapter<LiveEvent> {

        LiveEventsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LiveEvent liveEvent = (LiveEvent) getItem(position);
            LiveEventAdapterHolder holder;
            // Follows the view-holder pattern: the row layout is inflated once and its views are
            // cached in the tag. Because recycled rows keep whatever state they had, every branch
            // below sets visibility explicitly.
            if (convertView == null) {
                holder = new LiveEventAdapterHolder();

                convertView = getInflater().inflate(R.layout.item_live_event, parent, false);
                holder.title = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
                holder.item_header = convertView.findViewById(R.id.item_header);
                holder.item_header_text = (TextView) convertView.findViewById(R.id.item_header_text);
                holder.description = (TextView) convertView.findViewById(R.id.description);
                holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
                holder.length = (TextView) convertView.findViewById(R.id.length);
                holder.away_logo = (ImageView) convertView.findViewById(R.id.away_logo);
                holder.home_logo = (ImageView) convertView.findViewById(R.id.home_logo);

                holder.item_footer_line = convertView.findViewById(R.id.item_footer_line);
                holder.item_footer = convertView.findViewById(R.id.item_footer);
                holder.listen_button_container = convertView.findViewById(R.id.listen_button_container);
                holder.listenButton = (ImageView) convertView.findViewById(R.id.listen_button);
                holder.play_button_container = convertView.findViewById(R.id.play_button_container);
                holder.playButton = convertView.findViewById(R.id.play_button);
                holder.stats_button_container = convertView.findViewById(R.id.stats_button_container);
                holder.statsButton = convertView.findViewById(R.id.stats_button);
                convertView.setTag(holder);
            } else {
                holder = (LiveEventAdapterHolder) convertView.getTag();
            }

            // Show Header for each group.
            if (liveEvent.isItemHeaderVisible()) {
                holder.item_header.setVisibility(View.VISIBLE);
                holder.item_header_text.setText(liveEvent.getLiveEventGroup());
            } else {
                holder.item_header.setVisibility(View.GONE);
            }

            showTeamLogo(liveEvent.getHomeSchoolId(), holder.home_logo,
                             liveEvent.getAwaySchoolId(), holder.away_logo);

            holder.title.setText(liveEvent.getShortDescription());

            Sports.Sport sport = SportsManager.getDefault().findSport(liveEvent.getSportId());
            // Shows "<sport name> - <long description>" when the sport is known and the
            // description is not null. Otherwise the long description is shown as is, which may be
            // null.
            if (sport == null || liveEvent.getLongDescription() == null){
                holder.description.setText(liveEvent.getLongDescription());
            } else {
                String sportText = sport.getName();
                holder.description.setText(sportText + " - " + liveEvent.getLongDescription());
            }
            if (mSearchCriteria.useLinearChannelLive()) {
                holder.date_time.setVisibility(View.GONE);
            } else {
                holder.date_time.setVisibility(View.VISIBLE);
                holder.date_time.setText(liveEvent.getDateTimeUI());
            }
            if (TextUtils.isEmpty(liveEvent.getLength())) {
                holder.length.setVisibility(View.GONE);
            } else {
                holder.length.setVisibility(View.VISIBLE);
                holder.length.setText(liveEvent.getLength());
            }

            // Upcoming events show only the footer divider line. Other events show the footer,
            // with each button's container visible only when its audio URL, video URL or stats id
            // is non-empty. A listener and tag are attached only to the buttons that are shown.
            if (liveEvent.getGameTimeGroup() == LiveEvent.GameTimeGroup.UPCOMMING) {
                holder.item_footer.setVisibility(View.GONE);
                holder.item_footer_line.setVisibility(View.VISIBLE);
            } else {
                holder.item_footer.setVisibility(View.VISIBLE);
                holder.item_footer_line.setVisibility(View.GONE);

                boolean hasAudio = !TextUtils.isEmpty(liveEvent.getAudio());
                holder.listen_button_container.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
                if (hasAudio) {
                    holder.listenButton.setOnClickListener(audioButtonOnClickListener);
                    holder.listenButton.setTag(liveEvent);
                    // The playing row gets the animated background. Every other row is reset to
                    // the static drawable, because a recycled view may still carry the animation.
                    if (isCurrentPlayingAudio(liveEvent.getLiveEventId())) {
                        playListeningAnimation(holder.listenButton);
                    } else {
                        holder.listenButton.setBackgroundResource(R.drawable.app_live_listen_button_state);
                    }
                }

                boolean hasVideo = !TextUtils.isEmpty(liveEvent.getVideo());
                holder.play_button_container.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
                if (hasVideo) {
                    holder.playButton.setOnClickListener(videoButtonOnClickListener);
                    holder.playButton.setTag(liveEvent);
                }

                boolean hasStats = !TextUtils.isEmpty(liveEvent.getStatsId());
                holder.stats_button_container.setVisibility(hasStats ? View.VISIBLE : View.GONE);
                if (hasStats) {
                    holder.statsButton.setOnClickListener(statsButtonOnClickListener);
                    holder.statsButton.setTag(liveEvent);
                }
            }

            return convertView;
        }

        /**
         * Shows only the home school logo, falling back to the configured team school when
         * the event has no home school; the away logo is hidden.
         *
         * @param homeSchoolId Id of the home school
         * @param homeImage    View to display the home school logo
         * @param awaySchool   Id of the away school
         * @param awayImage    View of the away school logo
         */
        private void showTeamLogo(String homeSchoolId, ImageView homeImage, String awaySchool, ImageView awayImage) {
            // Fall back to the configured team school
            String preferTeam = homeSchoolId;
            if (TextUtils.isEmpty(preferTeam)) {
                preferTeam = ConfigurationManager.getDefault().getParam("nl.app.settings", "teamSchoolId");
            }

            // When both the event's home school and the configured school are empty, neither logo
            // view is touched, so a recycled row keeps its earlier logos.
            if (!TextUtils.isEmpty(preferTeam)) {
                // Only show one logo
                homeImage.setVisibility(View.VISIBLE);
                awayImage.setVisibility(View.GONE);
                String logoUrl = SchoolsManager.getDefault().getSchoolLogo(preferTeam, null, SchoolsManager.LogoSize
                    .BIG);
                fetchImage(logoUrl, homeImage);
            }
        }
    }

    /**
     * Caches a row's child views so getView avoids a findViewById call on every bind.
     */
    private final static class LiveEventAdapterHolder {
        TextView title;
        View item_header;
        TextView item_header_text;
        TextView description;
        TextView date_time;
        TextView length;
        ImageView away_logo;
        ImageView home_logo;

        View item_footer;
        View item_footer_line;
        View listen_button_container;
        View play_button_container;
        View stats_button_container;
        ImageView listenButton;
        View playButton;
        View statsButton;
    }

    /**
     * Attaches the live event id to a media request so the currently playing request can be
     * matched back to its row.
     */
    private class LiveEventMediaRequest extends MediaRequest {
        private static final long serialVersionUID = -4754750130468713093L;

        private String liveEventId;

        public LiveEventMediaRequest(String url, String liveEventId) {
            super(url);
            this.liveEventId = liveEventId;
        }

        public String getLiveEventId() {
            return liveEventId;
        }
    }

    private void playListeningAnimation(ImageView view) {
        // The resource must be an AnimationDrawable, because the background is cast and started
        // straight away.
        view.setBackgroundResource(R.anim.app_progress_audio_state);
        AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
        animationDrawable.start();
    }

    private boolean isCurrentPlayingAudio(String liveEventId) {
        AudioControl audioControl = AudioService.getGlobalPlayer();
        // instanceof is false when nothing is loaded or when another kind of request is playing,
        // so those cases return false.
        if (audioControl.getMediaRequest() instanceof LiveEventMediaRequest) {
            LiveEventMediaRequest mediaRequest = (LiveEventMediaRequest) AudioService.getGlobalPlayer().getMediaRequest();
            if (mediaRequest.getLiveEventId().equals(liveEventId)) {
                return true;
            }
        }
        return false;
    }

    public interface FragmentCallback {
        void onClipSelected(Video video, boolean autoStart);

        void onShowStatsRequest(String sportId, String statsId);

        void onShowExternalLinkRequest(String url, String title);
    }
}
