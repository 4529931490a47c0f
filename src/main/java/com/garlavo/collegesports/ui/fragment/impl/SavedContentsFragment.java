/*
 * Shows the user's saved articles and video clips in an editable list, and loads, deletes and
 * clears them through a FavouriteDP. The overrides give the base editable-list fragment its
 * adapter, its loader and its delete actions, and they receive its item taps. A tapped article
 * goes to the host's FragmentCallback to be shown. A video row builds a Video and passes it to
 * onClipSelected: a list tap passes false and the row's play button passes true. mFavouriteDP and
 * mFragmentCallback exist only between onAttach and onDetach, so every load, delete and tap must
 * happen in that window.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.MediaManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.Favourite;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.content.impl.Clip;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.FavouriteDP;
import com.garlavo.collegesports.ui.fragment.CSBaseEditableListFragment;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;
import java.util.Set;

public class SavedContentsFragment extends CSBaseEditableListFragment<Favourite> {

    private FavouriteDP mFavouriteDP;
    private FragmentCallback mFragmentCallback;

    public static SavedContentsFragment newInstance() {
        return new SavedContentsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The provider is bound to this fragment and its activity, and every load or delete call
        // uses it without a null check, so it must be created before the base class asks for
        // contents.
        mFavouriteDP = CSDataProviderFactory.getInstance().createDataProvider(
            activity,
            this,
            FavouriteDP.class);

        // The result may be null. Every use checks for null, so a host that does not implement
        // FragmentCallback simply gets no reaction to taps.
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Destroy the provider before dropping the reference. After detach, the delete and load
        // overrides must not run, because they would dereference the null field.
        mFavouriteDP.destroy();
        mFavouriteDP = null;
        mFragmentCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved_contents, container, false);
    }

    @Override
    public CheckBox getChooseCheckBox(View itemView) {

        return (CheckBox) itemView.findViewById(R.id.btn_choose);
    }

    @Override
    protected void deleteContents(Set<Favourite> contents) {

        mFavouriteDP.deleteFavourites(contents);
    }

    @Override
    protected void deleteAllContents() {

        mFavouriteDP.deleteAllFavourites();
    }

    @Override
    protected void loadAndShowContents(DataProviderCallback<List<Favourite>> dataCallback) {

        mFavouriteDP.loadFavourites(dataCallback);
    }

    @Override
    protected void onEditableItemClick(ListView l, View v, int position, long id) {

        // The cast relies on createAdapter returning a CommonAdapter<Favourite>. A null adapter
        // means nothing is bound yet, so the click is ignored.
        CommonAdapter<Favourite> adapter = (CommonAdapter<Favourite>) getListAdapter();
        if (adapter != null) {
            Favourite favourite = adapter.getItem(position);
            // Any type other than ARTICLE is treated as a playable clip here, although getView
            // only sets up the play button for VIDEO.
            if (favourite.getType() == Favourite.Type.ARTICLE) {
                if (mFragmentCallback != null) {
                    mFragmentCallback.onShowArticleRequest(favourite.getContent().getId(),
                        favourite.getContent().getTitle());
                }
            } else {
                // A tap on the row body passes false. Only the play button's listener passes true
                // for the host's auto-fullscreen flag.
                playVideo(favourite, false);
            }
        }
    }

    private void playVideo(Favourite favourite, boolean isAutoPlay) {

        if (mFragmentCallback != null) {
            // For non-article favourites the saved extra data is assumed to be a
            // Clip.ExtraSaveData; any other data type fails this cast.
            Clip.ExtraSaveData data = (Clip.ExtraSaveData) favourite.getData();
            // Playback goes ahead only when checkPermission passes for this clip's free flag.
            // Otherwise nothing is sent to the host.
            if (checkPermission(4, data.isFree)) {
                Video video = new Video();
                // MediaManager picks the stream to use from the saved direct URL and the external
                // M3U8 URL.
                String activeUrl = MediaManager.getDefault().getPreferredDataSource(data.videoUrl,
                    data.externalM3u8);
                video.setUrl(activeUrl);
                video.setDescription(favourite.getContent().getTitle());
                // Saved clips are always sent as on-demand, never as live streams.
                video.setLive(false);
                mFragmentCallback.onClipSelected(video, isAutoPlay);
            }
        }
    }

    /**
     * Caches the row's child views on the row's tag, so findViewById runs once per inflated row
     * instead of on every bind.
     */
    public static final class FavouriteListAdapterHolder {

        TextView item_header_text;
        View item_header;

        ImageView thumbnail_image;

        TextView title;
        TextView saved_date;

        View arrow_right;
        ImageButton play;
    }

    private class FavouriteListAdapter extends CommonAdapter<Favourite> {

        public FavouriteListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Favourite item = getItem(position);
            FavouriteListAdapterHolder holder;
            // A null convertView means a new row is needed. Otherwise a recycled row is reused
            // together with the holder stored on its tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_saved_content, parent, false);

                holder = new FavouriteListAdapterHolder();
                holder.item_header = convertView.findViewById(R.id.item_header);
                holder.item_header_text = (TextView) convertView.findViewById(R.id.item_header_text);
                holder.title = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
                holder.saved_date = (TextView) convertView.findViewById(R.id.saved_date);
                holder.thumbnail_image = (ImageView) convertView.findViewById(R.id.thumbnail_image);
                holder.play = (ImageButton) convertView.findViewById(R.id.play);
                holder.arrow_right = convertView.findViewById(R.id.arrow_right);
                convertView.setTag(holder);
            } else {
                holder = (FavouriteListAdapterHolder) convertView.getTag();
            }
            // Visibility is set in both branches because a recycled row may still show the
            // previous item's header. An empty or null header text hides the whole header.
            if (TextUtils.isEmpty(item.getHeaderText())) {
                holder.item_header.setVisibility(View.GONE);
            } else {
                holder.item_header.setVisibility(View.VISIBLE);
                holder.item_header_text.setText(item.getHeaderText());
            }

            // The thumbnail URL comes from the configured "nl.college.image.path" template, with
            // the content's thumbnail path filled in as the "path" parameter.
            String imageUrl = ConfigurationManager.getDefault().getUrl(
                "nl.college.image.path",
                ConfigurationManager.NLConfigurations.NLParams.put("path", item.getContent().getThumbnailImage()));
            fetchImage(imageUrl, holder.thumbnail_image);

            holder.title.setText(item.getContent().getTitle());
            holder.saved_date.setText(item.getSavedDateUI());

            // Both views are set in each branch because rows are recycled. A type that is neither
            // ARTICLE nor VIDEO keeps whatever state the row last had.
            if (item.getType() == Favourite.Type.ARTICLE) {
                holder.play.setVisibility(View.GONE);
                holder.arrow_right.setVisibility(View.VISIBLE);
            } else if (item.getType() == Favourite.Type.VIDEO){
                holder.play.setVisibility(View.VISIBLE);
                holder.arrow_right.setVisibility(View.GONE);
                // The favourite is stored on the button's tag so that the single shared listener
                // can tell which item was pressed.
                holder.play.setTag(item);
                holder.play.setOnClickListener(mPlayOnClickListener);
            }

            return convertView;
        }
    }

    @Override
    protected CommonAdapter<Favourite> createAdapter(Context context) {
        return new FavouriteListAdapter(context);
    }

    /**
     * One listener serves every row's play button. It reads the favourite from the button's tag
     * and asks for autoplay.
     */
    private View.OnClickListener mPlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Favourite fav = (Favourite) v.getTag();
            playVideo(fav, true);
        }
    };

    /**
     * The host activity implements this to open an article by id and title, or to play a chosen
     * clip.
     */
    public interface FragmentCallback {

        void onShowArticleRequest(String contentId, String contentTitle);

        void onClipSelected(Video video, boolean isAutoFullscreen);
    }
}
