package com.garlavo.collegesports.ui.fragment.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.AnimationImageFetchingCallback;
import com.garlavo.collegesports.assist.CommonPagerAdapter;
import com.garlavo.collegesports.assist.ShareMessage;
import com.garlavo.collegesports.bean.Photos;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.collegesports.util.CommonUtil;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.util.NLViews;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A fragment that shows a photo gallery.
 */
public class PhotoGalleryFragment extends CSBaseFragment {

    /**
     * Argument keys read in onCreate; EXTRA_POSITION is also the saved-state key, so one lookup
     * serves both sources.
     */
    public static final String EXTRA_PHOTOS = "com.garlavo.collegesports.ui.fragment.impl.PhotoGalleryFragment.intent.extra.PHOTOS";
    public static final String EXTRA_POSITION = "com.garlavo.collegesports.ui.fragment.impl.PhotoGalleryFragment.intent.extra.POSITION";
    public static final String EXTRA_PHOTO_ALBUM_ID = "com.garlavo.collegesports.ui.fragment.impl.PhotoGalleryFragment.intent.extra.PHOTO_ALBUM_ID";
    public static final String EXTRA_PHOTO_ALBUM_TITLE = "com.garlavo.collegesports.ui.fragment.impl.PhotoGalleryFragment.intent.extra.PHOTO_ALBUM_TITLE";

    /**
     * Shared by the previous and next buttons, each stepping the pager by one page. The resulting
     * page change reaches mOnPageChangeListener, so position, text and title update there and not
     * here. The buttons are also disabled at the ends by updateComponent.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.previous:
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                    }
                    break;
                case R.id.next:
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    }
                    break;
            }
        }
    };
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(final int pageNum) {
            // Skips the refresh when the reported page is already the current one.
            if (mCurrentPosition != pageNum) {
                mCurrentPosition = pageNum;
                updateComponent();
                // Asks the base class to rebuild the fragment state; onInflateState builds the
                // title from the new mCurrentPosition.
                invalidateFragmentState();
            }
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }
    };
    private TextView mDescription;
    private View mNext;
    private View mPrevious;
    private PhotosList mPhotosList;
    private String mPhotoAlbumId;
    private String mPhotoAlbumTitle;
    /**
     * Size of mPhotosList taken once in onCreate; the list is not changed afterwards.
     */
    private int mCount;
    /**
     * Zero-based index of the shown photo, saved in onSaveInstanceState and restored in onCreate.
     */
    private int mCurrentPosition;
    private ViewPager mViewPager;

    /**
     * Copies the photos into a PhotosList so the bundle gets a Serializable value; a null photos
     * list fails in the ArrayList copy constructor. Album id or title may be null, which turns off
     * sharing; position is zero-based.
     */
    public static PhotoGalleryFragment newInstance(final List<? extends Photos.Photo> photos, final String photoAlbumId,
                                                   final String photoAlbumTitle, final int position) {
        final PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_PHOTOS, new PhotosList(photos));
        args.putString(EXTRA_PHOTO_ALBUM_ID, photoAlbumId);
        args.putString(EXTRA_PHOTO_ALBUM_TITLE, photoAlbumTitle);
        args.putInt(EXTRA_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // getArguments is only filled by newInstance; a fragment created any other way fails here.
        mPhotosList = (PhotosList) args.getSerializable(EXTRA_PHOTOS);
        mPhotoAlbumId = args.getString(EXTRA_PHOTO_ALBUM_ID);
        mPhotoAlbumTitle = args.getString(EXTRA_PHOTO_ALBUM_TITLE);
        mCount = mPhotosList.size();
        // Saved state wins over arguments, so recreation keeps the page the user reached instead
        // of the start index; missing key gives 0.
        mCurrentPosition = (savedInstanceState == null ? args : savedInstanceState)
                .getInt(EXTRA_POSITION, 0);

        // Same condition as the share handler, so the menu only exists when sharing can work.
        if (mPhotoAlbumId != null && mPhotoAlbumTitle != null) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clears items already in the menu before inflating the gallery menu, so only this menu's
        // items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_photo_gallery, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
            case R.id.app_actionbar_menu_share:
                if (mPhotoAlbumId != null && mPhotoAlbumTitle != null) {
                    final Context context = getActivity();
                    final ShareMessage.PhotoAlbumShareBuilder builder = new ShareMessage.PhotoAlbumShareBuilder(context);
                    builder.setId(mPhotoAlbumId);
                    builder.setContent(mPhotoAlbumTitle);
                    final ShareMessage message = builder.build();
                    CommonUtil.share(context, message.subject, message.body, message.chooser);
                }
                // The share item counts as handled even when id or title is null, so it is never
                // passed on.
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_gallery, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view, savedInstanceState);
    }

    /**
     * updateComponent runs before mViewPager is assigned because it only touches the description
     * and buttons, which are already found. The adapter is set before setCurrentItem so the
     * restored index refers to existing pages.
     */
    private void initComponent(final View view, final Bundle savedInstanceState) {
        mDescription = (TextView) view.findViewById(R.id.description);

        mNext = view.findViewById(R.id.next);
        NLViews.setOnClickListener(mNext, mOnClickListener);
        mPrevious = view.findViewById(R.id.previous);
        NLViews.setOnClickListener(mPrevious, mOnClickListener);

        updateComponent();

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        final PhotosAdapter adapter = new PhotosAdapter(getActivity());
        adapter.setData(mPhotosList);
        mViewPager.setAdapter(adapter);
        // ViewPager clamps an index outside its page range.
        mViewPager.setCurrentItem(mCurrentPosition);

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_POSITION, mCurrentPosition);
    }

    @Override
    public boolean onInflateState(final FragmentState fragmentState) {
        // The title shows a one-based number: position 0 of 12 photos gives the arguments 1 and
        // 12.
        fragmentState.title = getResources().getString(R.string.PHOTO_GALLERY_TITLE, mCurrentPosition + 1, mCount);
        return true;
    }

    private void updateComponent() {
        // Guards the list access; with an empty list (mCount 0) the description is left as
        // inflated.
        if (mCurrentPosition >= 0 && mCurrentPosition < mCount) {
            final Photos.Photo photo = mPhotosList.get(mCurrentPosition);
            final String description = generateDescription(photo);
            NLViews.setText(mDescription, description);
            NLViews.setVisible(mDescription, description.length() != 0);
        }

        if (mNext != null) {
            // With 5 photos, next is enabled for positions 0 to 3 and previous for 1 to 4; with 0
            // photos both are disabled.
            mNext.setEnabled(mCurrentPosition < mCount - 1);
        }

        if (mPrevious != null) {
            mPrevious.setEnabled(mCurrentPosition > 0);
        }
    }

    private String generateDescription(final Photos.Photo photo) {
        final StringBuilder builder = new StringBuilder();
        String caption = photo.getImageCaption();
        if (caption != null) {
            caption = caption.trim();
            if (caption.length() != 0) {
                builder.append(caption);
            }
        }
        String copyright = photo.getCopyright();
        if (copyright != null) {
            copyright = copyright.trim();
            if (copyright.length() != 0) {
                if (builder.length() != 0) {
                    builder.append('\n');
                }
                builder.append(getResources().getString(R.string.PHOTO_GALLERY_COPYRIGHT_FORMAT, copyright));
            }
        }
        return builder.toString();
    }

    /**
     * Concrete ArrayList type so the list can be put into a Bundle as Serializable and cast back
     * in onCreate; the fixed serialVersionUID keeps saved bundles readable.
     */
    private static class PhotosList extends ArrayList<Photos.Photo> {

        private static final long serialVersionUID = 1833088250934762448L;

        PhotosList(final Collection<? extends Photos.Photo> collection) {
            super(collection);
        }

    }

    private class PhotosAdapter extends CommonPagerAdapter<Photos.Photo> {

        /**
         * Page views keyed by position so destroyItem can find the view to remove and cancel.
         */
        private final SparseArray<View> mViews;

        public PhotosAdapter(final Context context) {
            super(context);
            mViews = new SparseArray<View>();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            // Each page object is its own view, as instantiateItem returns it.
            return view == o;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Photos.Photo photo = (Photos.Photo) getItem(position);
            final View view = getInflater().inflate(R.layout.item_photo_gallery, container, false);
            mViews.put(position, view);
            container.addView(view, 0);

            // The photo's full image path fills the "path" parameter of the configured
            // "nl.college.image.path" URL; the task binds the image view, the loading indicator
            // and the animation callback.
            final ImageTask holder = ImageTask.obtain(getImageTaskContext());
            holder.uri = ConfigurationManager.NLConfigurations.getUrl("nl.college.image.path",
                    ConfigurationManager.NLConfigurations.NLParams.put("path",
                            photo.getFullImage()));
            holder.view = view.findViewById(com.garlavo.android.v7.R.id.image);
            holder.progress = view.findViewById(R.id.loading);
            holder.callback = AnimationImageFetchingCallback.getInstance();

            fetchImage(holder);

            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object o) {
            // Takes the view from mViews and drops the entry before removing the view and
            // cancelling any pending image load for it.
            final View view = mViews.get(position);
            mViews.remove(position);
            container.removeView(view);
            ImageFetcher.cancel(view);
        }

    }

}
