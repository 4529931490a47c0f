package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.Photos;
import com.garlavo.collegesports.bean.content.impl.PhotoAlbum;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.PhotosDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

/**
 * fragment that display the photoalbum details.
 *
 * <h4>CallBack</h4>
 * The caller activity should implement {@link com.garlavo.collegesports.ui.fragment.impl.PhotoAlbumDetailsFragment.FragmentCallback} for
 * a callback the notify caller activity one photo was selected.
 * <p/>
 */
public class PhotoAlbumDetailsFragment extends CSBaseLoadingListFragment<ListView> {

    /**
     * extra name to pass the photo album id. it's a {@link String} type.
     */
    public static final String EXTRA_PHOTO_ALBUM_ID = "com.garlavo.collegesports.ui.fragment.impl.PhotoAlbumDetailsFragment.intent.extra.PHOTO_ALBUM_ID";
    /**
     * Extra name for the album title; it may be null when only the id is given.
     */
    public static final String EXTRA_PHOTO_ALBUM_TITLE = "com.garlavo.collegesports.ui.fragment.impl.PhotoAlbumDetailsFragment.intent.extra.PHOTO_ALBUM_TITLE";

    public static PhotoAlbumDetailsFragment newInstance(PhotoAlbum album){
        return newInstance(album.getPhotoAlbumId(), album.getTitle());
    }

    /**
     * The title stays null and is passed as null to onPhotoSelected.
     */
    public static PhotoAlbumDetailsFragment newInstance(String photoAlbumId) {
        return newInstance(photoAlbumId, null);
    }

    public static PhotoAlbumDetailsFragment newInstance(String photoAlbumId, String photoAlbumTitle){
        PhotoAlbumDetailsFragment fragment = new PhotoAlbumDetailsFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_PHOTO_ALBUM_ID, photoAlbumId);
        args.putString(EXTRA_PHOTO_ALBUM_TITLE, photoAlbumTitle);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Callback that will be called when something happened in {@link com.garlavo.collegesports.ui.fragment.impl.PhotoAlbumDetailsFragment}
     */
    public interface FragmentCallback {
        /**
         * called when one photo was selected.
         * @param photos photos to display
         * @param photoAlbumId photo album id
         * @param photoAlbumTitle photo album title
         * @param index photo index in photos.
         */
        public void onPhotoSelected(List<? extends Photos.Photo> photos, String photoAlbumId, String photoAlbumTitle, int index);
    }

    private PhotosDP mDataProvider;
    private PhotoAlbumDetailsFragment.FragmentCallback mFragmentCallback;

    private PhotosAdapter mAdapter;

    private String mPhotoAlbumId;
    private String mPhotoAlbumTitle;

    /**
     * Drives the loading, empty and content states across the first load and later refreshes.
     */
    private final CSDataProviderCallback<Photos.Photo[]> mPhotosCallback = new CSDataProviderCallback<Photos.Photo[]> () {

        @Override
        public void onPreExecute(DataProviderStatus status) {
            // A refresh keeps the current content on screen and skips the animation; only a first
            // load hides the content.
            boolean doAnimate = !status.isRefreshing();

            startRefreshing(doAnimate);
            // On the first, non-refresh load, hide the content until the data arrives
            if(doAnimate && !isLoaded()){
                setContentShown(false);

                // hide empty message
                if (getEmpty() != null) {
                    getEmpty().setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(DataProviderStatus status) {
            stopRefreshing();
            // The empty message only replaces the list when nothing has loaded yet; a failed
            // refresh leaves the earlier photos showing.
            if(!status.isRefreshing() && !isLoaded()){
                setContentShown(false);

                // show empty message
                if (getEmpty() != null) {
                    getEmpty().setMessageShown(true);
                }
            }
        }

        @Override
        public void onPostExecute(Photos.Photo[] photos, DataProviderStatus status) {
            // Marks the fragment loaded before the views change, so later errors or refreshes
            // leave the content visible.
            setLoaded(true);
            stopRefreshing();
            // make sure the content is shown
            setContentShown(true);

            if(mAdapter != null){
                mAdapter.setData(photos);
            }
        }
    };

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, PhotosDP.class);

    }

    @Override
    public void onDetach(){
        super.onDetach();
        mFragmentCallback = null;
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the arguments were set by newInstance; without them getArguments returns null
        // and this fails.
        Bundle bundle = getArguments();

        mPhotoAlbumId = bundle.getString(EXTRA_PHOTO_ALBUM_ID);
        mPhotoAlbumTitle = bundle.getString(EXTRA_PHOTO_ALBUM_TITLE);
    }

    /**
     * Create a {@link View} to display.
     * the child class should override it if want to display a different layout
     * @param inflater The inflater to inflate the fragment
     * @param container The parent view of the fragment's UI
     * @param savedInstanceState The saved status.
     * @return the {@link View} to display.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_photo_album_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);

        // Resets the callback's loaded flag so each new view starts as a first load, with the
        // hidden content and no empty message.
        mDataProvider.loadPhotos(mPhotosCallback.setLoaded(false), mPhotoAlbumId);
    }

    /**
     * init the component. it is called in {@link #onViewCreated(View, android.os.Bundle)}.
     * @param view the rootview.
     */
    private void initComponent(View view){
        mAdapter = new PhotosAdapter(getActivity());
        setListAdapter(mAdapter);
    }

    /**
     * Passes the whole list and the tapped position, so the host can page through every photo
     * starting at that index.
     */
    protected void onListItemClick(ListView l, View v, int position, long id){
        if(mAdapter != null){
            onPhotoSelected(mAdapter.getData(), position);
        }
    }

    /**
     * Reloads only for a sticky transit; other refresh requests do nothing.
     */
    protected void onRefresh(boolean stickyTransit){
        if(stickyTransit){
            mDataProvider.loadPhotos(mPhotosCallback, mPhotoAlbumId);
        }
    }

    private void onPhotoSelected(List<? extends Photos.Photo> photos, int index){
        if(mFragmentCallback != null){
            mFragmentCallback.onPhotoSelected(photos, mPhotoAlbumId, mPhotoAlbumTitle, index);
        }
    }

    /**
     * Adapter to display the Photos.
     */
    private class PhotosAdapter extends CommonAdapter<Photos.Photo> {

        public PhotosAdapter(Context context){
            super(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Photos.Photo photo = getItem(position);
            PhotosAdapterHolder holder;

            if(convertView == null){
                convertView = getInflater().inflate(R.layout.item_photo_album_details, parent, false);


                holder = new PhotosAdapterHolder();
                holder.image = (ImageView) convertView.findViewById(com.garlavo.android.v7.R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (PhotosAdapterHolder) convertView.getTag();
            }

            // Builds the thumbnail URL from the configured "nl.college.image.path" template, with
            // the photo's thumbnail value in its "path" parameter.
            String path = ConfigurationManager.NLConfigurations.getUrl("nl.college.image.path",
                    ConfigurationManager.NLConfigurations.NLParams.put("path", photo.getThumbnailImage()));

            // Called on every bind, including recycled views, so the image view is always reloaded
            // for the current photo.
            fetchImage(path, holder.image);

            return convertView;
        }
    }

    private static final class PhotosAdapterHolder {
        ImageView image;
    }
}
