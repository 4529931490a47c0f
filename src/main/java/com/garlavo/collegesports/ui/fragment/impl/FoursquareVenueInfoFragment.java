/*
 * Shows Foursquare details for the stadium venue: name, categories, address, phone, a static map
 * and a swipeable photo gallery, plus a check-in button. Venue loading happens only when
 * StadiumMobileManager reports the user is in the stadium. Otherwise a not-in-stadium message
 * replaces the content, and the view fields are never looked up. One FoursquareDP loads venue info
 * and a second sends check-ins, each with its own callback. If the user is not authorized, the
 * check-in button asks the host to start a Foursquare login, passing the venue id.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.bean.FoursquareVenueInfo;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.FoursquareDP;
import com.garlavo.collegesports.ui.fragment.CSBaseContentFragment;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.collegesports.ui.widget.StadiumLayout;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.ArrayList;

public class FoursquareVenueInfoFragment extends CSBaseContentFragment<LoadingLayout> {

    private ViewPager mPhotosGallery;
    private LinearLayout mPhotosDots;
    private ImageView mCategoryIcon;
    private TextView mCategoryTypes;
    private TextView mVenueName;
    private TextView mVenueDescription;
    private TextView mLocationAdress;
    private TextView mLocationCity;
    private TextView mContactPhone;
    private ImageView mContactMap;
    /**
     * The index of the photo whose dot is disabled to mark the current page. It starts at 0 to
     * match the pager's first page.
     */
    private int mCurrentPhotoIndex;

    private FoursquareDP mDataProvider;
    /**
     * A second provider used only for check-ins, kept apart from mDataProvider, which loads venue
     * info.
     */
    private FoursquareDP mFoursquareDP;

    private FragmentCallback mFragmentCallback;

    // ----------------------------------------------------------------------
    //
    // CHECKSTYLE:OFF
    //
    // ----------------------------------------------------------------------

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(activity, this, FoursquareDP.class);
        // Both providers come from the same factory call, and each is destroyed separately in
        // onDetach.
        mFoursquareDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, FoursquareDP.class);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mDataProvider.destroy();
        mDataProvider = null;

        mFoursquareDP.destroy();
        mFoursquareDP = null;

        mFragmentCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_foursquare_venue_info, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Options menu participation is needed so that onCreateOptionsMenu can hide the sports
        // item.
        setHasOptionsMenu(true);

        // Outside the stadium, initComponet is skipped and no request is sent, so the view fields
        // stay null and fillPageViews must not be reached.
        if (!StadiumMobileManager.getDefault().isInStadium()) {
            showNotInStadium(view);
        } else {
            initComponet(view);
            mDataProvider.getVenueInfo(mVenueInfoCallback);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // findItem returns null when the menu has no sports item, hence the guard.
        MenuItem sportsItem = menu.findItem(R.id.app_actionbar_menu_sports);

        if (sportsItem != null) {
            sportsItem.setVisible(false); //<--- hides this menu item
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void showNotInStadium(final View view) {
        // The message text comes from configuration under the stadium service section, not from
        // string resources.
        final String notInStadiumMessage = ConfigurationManager.getDefault().getParam("nl.service.stadium", "notInStadiumMessage.checkin");
        final StadiumLayout stadiumLayout = ((StadiumLayout) view.findViewById(R.id.layout_stadium));
        stadiumLayout.showNotInStadiumInfo(getImageTaskContext(), notInStadiumMessage);

        // Both the content and the empty view are hidden so that only the stadium layout's message
        // stays visible.
        if (getContent() != null) {
            getContent().setVisibility(View.GONE);
        }

        if (getEmpty() != null) {
            getEmpty().setVisibility(View.GONE);
        }
    }

    // ----------------------------------------------------------------------
    //
    // CHECKSTYLE:ON
    //
    // ----------------------------------------------------------------------

    private final CSDataProviderCallback<FoursquareVenueInfo> mVenueInfoCallback = new CSDataProviderCallback<FoursquareVenueInfo>() {

        @Override
        public void onPreExecute(final DataProviderStatus status) {
            boolean forcible = !status.isRefreshing();
            // The content is hidden only on a first, non-refresh load. Content that has already
            // been shown stays in place.
            if (forcible && !isLoaded()) {
                setContentShown(false);
                if (getEmpty() != null) {
                    getEmpty().setMessageShown(false);
                }
            }
        }

        @Override
        public void onPostExecute(final FoursquareVenueInfo result, final DataProviderStatus status) {
            setContentShown(true);
            // fillPageViews runs after the content is shown and assumes the result has location,
            // contact, categories and photos.
            setLoaded(true);
            fillPageViews(result);
        }

        @Override
        public void onError(final DataProviderStatus status) {
            // The empty message is shown only when a non-refresh load fails before anything has
            // loaded.
            if (!status.isRefreshing() && !isLoaded()) {
                setContentShown(false);
                if (getEmpty() != null) {
                    getEmpty().setMessageShown(true);
                }
            }
        }

    };

    private final CSDataProviderCallback<String> mCheckInCallback = new CSDataProviderCallback<String>() {

        @Override
        public void onPreExecute(final DataProviderStatus status) {
        }

        @Override
        public void onPostExecute(final String result, final DataProviderStatus status) {
            // The check-in outcome is reported only through FoursquareManager tips. The venue view
            // itself is not changed.
            FoursquareManager.getDefault().showCheckInSuccessTip(getActivity());
        }

        @Override
        public void onError(final DataProviderStatus status) {
            FoursquareManager.getDefault().showCheckInFailedTip(getActivity());
        }

    };

    /**
     * Writes the venue result into the views looked up by initComponet, so it may only run in the
     * in-stadium path.
     */
    protected void fillPageViews(FoursquareVenueInfo venueInfo) {
        mVenueName.setText(venueInfo.getName());
        mVenueDescription.setText(venueInfo.getDescription());
        mCategoryTypes.setText(obtainCategoryTypes(venueInfo.getCategories()));
        mLocationAdress.setText(venueInfo.getLocation().getAddress());
        // City and state are joined with a comma, for example "Champaign, IL".
        mLocationCity.setText(venueInfo.getLocation().getCity() + ", " + venueInfo.getLocation().getState());
        mContactPhone.setText(venueInfo.getContact().getFormattedPhone());
        fetchImage(obtainMapUrl(venueInfo.getLocation()), mContactMap);
        fetchImage(obtainCategoryIconUrl(venueInfo.getCategories()), mCategoryIcon, null, R.drawable.app_placeholder_ratio_1x1);
        // Only the first photo group is shown; with no groups the gallery stays empty.
        if (venueInfo.getPhotos().getGroups().length > 0) {
            fillViewPager(venueInfo.getPhotos().getGroups()[0].getItems());
        }
    }

    /**
     * Builds one page image and one dot per photo, so the dot count matches the page count and
     * setCurDot can index both with the same position.
     */
    private void fillViewPager(FoursquareVenueInfo.Photos.Group.Photo[] items) {
        ArrayList<ImageView> pageViews = new ArrayList<ImageView>();
        for (int i = 0; i < items.length; i++) {
            FoursquareVenueInfo.Photos.Group.Photo item = items[i];
            ImageView photoView = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.item_foursquare_photo, mPhotosGallery, false);
            ImageView photoDot = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.comp_foursquare_photo_dot, mPhotosDots, false);
            // A Foursquare photo URL is prefix + size + suffix. Here "original" asks for the
            // full-size image, and a 16x9 placeholder is shown until it loads.
            fetchImage(item.getPrefix() + "original" + item.getSuffix(), photoView, null, R.drawable.app_placeholder_ratio_16x9);
            pageViews.add(photoView);
            // Disabling a dot is how the current page is marked. For example, with
            // mCurrentPhotoIndex 0, only the first dot starts out disabled.
            if (i == mCurrentPhotoIndex) {
                photoDot.setEnabled(false);
            }
            mPhotosDots.addView(photoDot);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        mPhotosGallery.setAdapter(adapter);
        mPhotosGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Serves page views that were all built in advance and never creates views on demand.
     */
    public class ViewPagerAdapter extends PagerAdapter{
        private ArrayList<ImageView> pageViews;
        public ViewPagerAdapter(ArrayList<ImageView> views){
            pageViews = views;
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager)container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            ((ViewPager)container).removeView(pageViews.get(position));
        }
    }

    /**
     * Moves the current-page marker between dots. Moving from 0 to 2 disables dot 2, re-enables
     * dot 0 and stores 2. A position out of range, or equal to the current index, returns early
     * and changes nothing.
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > mPhotosDots.getChildCount() - 1 || mCurrentPhotoIndex == positon) {
            return;
        }
        mPhotosDots.getChildAt(positon).setEnabled(false);
        mPhotosDots.getChildAt(mCurrentPhotoIndex).setEnabled(true);
        mCurrentPhotoIndex = positon;
    }

    /**
     * Builds the URL from prefix + "bg_64" + suffix. If several categories are primary, the last
     * one wins; if none is primary, the result is null.
     */
    private String obtainCategoryIconUrl(FoursquareVenueInfo.Category[] categories) {
        String iconUrl = null;
        for (FoursquareVenueInfo.Category category:categories) {
            if (category.isPrimary()) {
                iconUrl = category.getPrefix() + "bg_64" + category.getSuffix();
            }
        }
        return iconUrl;
    }

    private String obtainMapUrl(FoursquareVenueInfo.Location foursquareLocation) {
        // "%7C" is the percent-encoded "|", followed by latitude and longitude. For example, lat
        // 40.1 and lng -88.2 give "%7C40.1,-88.2".
        String geoString = "%7C" + foursquareLocation.getLat() + "," + foursquareLocation.getLng();
        // The mapsUrl template comes from configuration, filled in with geoString and a fixed
        // 320x240 size.
        return ConfigurationManager.getDefault().getParam("nl.college.feed.venues", "mapsUrl",
                ConfigurationManager.NLConfigurations.NLParams.put("geoString", geoString.trim())
                                                              .put("width", "320")
                                                              .put("height", "240"));
    }

    /**
     * Joins category short names with ", " and leaves no separator after the last one. For
     * example, ["Stadium", "Football"] gives "Stadium, Football", and an empty array gives "".
     */
    private String obtainCategoryTypes(FoursquareVenueInfo.Category[] categories) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < categories.length; i++) {
            sb.append(categories[i].getShortName());
            if (i == categories.length - 1) {
                continue;
            }
            sb.append(", ");
        }
        return sb.toString();
    }

    private void initComponet(final View view) {
        mPhotosGallery = (ViewPager) view.findViewById(R.id.foursquare_venue_photos);
        mPhotosDots = (LinearLayout) view.findViewById(R.id.foursquare_venue_photos_dots);
        mCategoryIcon = (ImageView) view.findViewById(R.id.foursquare_categories_icon);
        mCategoryTypes = (TextView) view.findViewById(R.id.foursquare_categories_types);
        mVenueName = (TextView) view.findViewById(R.id.foursquare_venue_name);
        mVenueDescription = (TextView) view.findViewById(R.id.foursquare_venue_description);
        mLocationAdress = (TextView) view.findViewById(R.id.foursquare_location_address);
        mLocationCity = (TextView) view.findViewById(R.id.foursquare_location_city_state);
        mContactPhone = (TextView) view.findViewById(R.id.foursquare_contact_phone);
        mContactMap = (ImageView) view.findViewById(R.id.foursquare_contact_map);
        ImageButton checkIn = (ImageButton) view.findViewById(R.id.foursquare_check_in);
        checkIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The venue id comes from FoursquareManager, not from the loaded venue info, so a
                // check-in works even before the info arrives.
                final String venueId = FoursquareManager.getDefault().getFoursquareStadiumId();
                // An authorized user checks in directly. Otherwise the host, if it is still
                // attached, is asked to run the login with the same venue id.
                if (FoursquareManager.getDefault().isAuthorized()) {
                    FoursquareUser.CheckInParams params = new FoursquareUser.CheckInParams();
                    params.setVenueId(venueId);
                    mFoursquareDP.checkIn(params, mCheckInCallback);
                } else if (mFragmentCallback != null) {
                    mFragmentCallback.onLoginFoursquareRequested(venueId);
                }
            }
        });
    }

    // ----------------------------------------------------------------------
    //
    // Interface Definitions
    //
    // ----------------------------------------------------------------------

    public interface FragmentCallback {

        /**
         * The host implements this to start a Foursquare login for the given venue when a check-in
         * is tapped without authorization.
         */
        void onLoginFoursquareRequested(String venueId);

    }
}
