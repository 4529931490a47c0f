/*
 * Shows extra detail for one facility, either as HTML text in a WebView or as a layout image.
 * Which one it shows depends on the argument passed to one of the two newInstance factories.
 * onViewCreated looks up the views and then reads the arguments to pick the mode. A facility data
 * provider is created on attach and destroyed on detach, following the same lifecycle as the other
 * fragments.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.bean.Facility;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.FacilityDP;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;

public class FacilityDetailsExtFragment extends CSBaseFragment {

    // ----------------------------------------------------------------------
    //
    // Constants
    //
    // ----------------------------------------------------------------------

    public static final String EXTRA_FACILITY_DETAIL_EXT_INFORMATION = "com.garlavo.collegesports.intent.extra.FACILITY_DETAIL_EXT_INFORMATION";
    /**
     * Holds a serializable Facility.Layout for image mode. It is used only when no information
     * string is present.
     */
    public static final String EXTRA_FACILITY_DETAIL_EXT_LAYOUT = "com.garlavo.collegesports.intent.extra.FACILITY_DETAIL_EXT_LAYOUT";

    // ----------------------------------------------------------------------
    //
    // Private Variables
    //
    // ----------------------------------------------------------------------
    private FacilityDP mDataProvider;
    private ImageView layoutname;
    private WebView layouttext;
    private LinearLayout detaillinear;
    private ProgressBar loadingbar;

    // ----------------------------------------------------------------------
    //
    // Constructor
    //
    // ----------------------------------------------------------------------

    public static FacilityDetailsExtFragment newInstance(final String information) {
        // Each factory stores only one of the two keys, so the other key reads back as null in
        // displayFacilityDetail.
        FacilityDetailsExtFragment fragment = new FacilityDetailsExtFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_FACILITY_DETAIL_EXT_INFORMATION, information);
        fragment.setArguments(args);

        return fragment;
    }

    public static FacilityDetailsExtFragment newInstance(final Facility.Layout layout) {
        FacilityDetailsExtFragment fragment = new FacilityDetailsExtFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FACILITY_DETAIL_EXT_LAYOUT, layout);
        fragment.setArguments(args);

        return fragment;
    }

    // ----------------------------------------------------------------------
    //
    // CHECKSTYLE:OFF
    //
    // ----------------------------------------------------------------------

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Created on attach and destroyed in onDetach, following the same lifecycle as the
        // provider in the list fragment.
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(activity, this, FacilityDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facility_details_ext, container, false);
    }



    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);
    }

    // ----------------------------------------------------------------------
    //
    // CHECKSTYLE:ON
    //
    // ----------------------------------------------------------------------

    private void initComponent(final View view) {
        layoutname = (ImageView)view.findViewById(R.id.Facility_Detail_Image);

        layouttext = (WebView)view.findViewById(R.id.Facility_Detail_Text1);
        detaillinear=(LinearLayout)view.findViewById(R.id.Facility_Detail_Linear);
        //Loading symbol: ProgressBar
        loadingbar=(ProgressBar) view.findViewById(R.id.loading);

        // Must run after the views are looked up, because displayFacilityDetail toggles their
        // visibility directly.
        displayFacilityDetail();
    }



    private void displayFacilityDetail(){
        // Relies on the arguments set by a newInstance factory; a fragment built without them has
        // no Bundle to read.
        Bundle arguments = getArguments();
        final String information = arguments.getString(EXTRA_FACILITY_DETAIL_EXT_INFORMATION);
        final Facility.Layout layout = (Facility.Layout) arguments.getSerializable(EXTRA_FACILITY_DETAIL_EXT_LAYOUT);
        // TextUtils.isEmpty treats both null and "" as empty. For example,
        // newInstance("<p>Hours</p>") takes this branch, while newInstance(layout) leaves the
        // string null and falls through to the image branch.
        if (!TextUtils.isEmpty(information)) {

            layouttext.setVisibility(View.VISIBLE);
            layoutname.setVisibility(View.GONE);

            // Loads the HTML with no base URL and no history URL, declared as text/html in utf-8.
            layouttext.loadDataWithBaseURL(null, information, "text/html", "utf-8", null);

        } else if (layout != null) {
            // Image mode also hides detaillinear, which text mode leaves as the layout file sets
            // it. When neither argument is present, every view keeps its XML visibility.
            layoutname.setVisibility(View.VISIBLE);
            layouttext.setVisibility(View.GONE);
            detaillinear.setVisibility(View.GONE);
            fetchImage(layout.getImageFullUrl(), layoutname, loadingbar, -1);
        }
    }
}
