/*
 * Shows one roster member's details as an HTML page in the inherited web view, with a share button
 * and a related-content button. newInstance stores the roster in the arguments and onCreate reads
 * it back. onAttach gets the host callback and the data provider, and onDetach clears them.
 * onViewCreated wires both buttons, renders the page and starts loading related contents. The
 * loading callback switches the related button on or off and stores the loaded list in its tag,
 * and the click handler passes that tag to the host callback.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.DataBuilder;
import com.garlavo.collegesports.assist.ShareMessage;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.Rosters;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.RosterDetailsDP;
import com.garlavo.collegesports.ui.fragment.CSBaseWebViewDetailsFragment;
import com.garlavo.collegesports.util.CommonUtil;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.framework.ui.util.NLViews;

import java.util.List;

public class RosterDetailsFragment extends CSBaseWebViewDetailsFragment {

    /**
     * Bundle key shared by newInstance, which writes the roster, and onCreate, which reads it.
     */
    public static final String EXTRA_ROSTER = "com.garlavo.collegesports.ui.fragment.impl.RosterDetailsFragment.intent.extra.ROSTER";
    /**
     * One listener serves both buttons and tells them apart by view id. Ids other than share and
     * related are ignored.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.share: {
                    // With no roster there is no content id or name to share, so the click does
                    // nothing.
                    if (mRoster != null) {
                        final Context context = getActivity();
                        final ShareMessage.RosterShareBuilder builder = new ShareMessage.RosterShareBuilder(context);
                        // The share message is keyed by the bio page content id, the same id used
                        // to request related contents.
                        builder.setId(mRoster.getBioPageContentId());
                        // The player's full name from the computed values is placed into a
                        // localized format string to make the share text.
                        builder.setContent(context.getString(R.string.APP_SHARE_CONTENT_FORMAT_ROSTER, mRoster.getComputedValues().fullName));
                        final ShareMessage message = builder.build();
                        CommonUtil.share(context, message.subject, message.body, message.chooser);
                    }
                    break;
                }

                case R.id.related: {
                    // The callback is null after onDetach clears it, so a late click is dropped
                    // rather than dereferenced.
                    if (mFragmentCallback != null) {
                        // The tag holds whatever list onPostExecute last stored, hence the
                        // unchecked cast to the same generic type.
                        mFragmentCallback.onShowRelatedContentsRequested((List<TypedGroup<RelatedContents.RelatedContent>>) view.getTag());
                    }
                    break;
                }
            }
        }
    };
    private RosterDetailsDP mDataProvider;
    private FragmentCallback mFragmentCallback;
    private Rosters.Roster mRoster;
    private View mRelated;
    /**
     * Drives only the related button. It is disabled while a load runs and after an error, and
     * enabled with its tag set once a result arrives.
     */
    private final CSDataProviderCallback<List<TypedGroup<RelatedContents.RelatedContent>>> mRelatedContentsCallback = new CSDataProviderCallback<List<TypedGroup<RelatedContents.RelatedContent>>>() {

        @Override
        public void onPreExecute(DataProviderStatus status) {
            // mRelated is assigned in initComponent, so this check covers callbacks that fire
            // before the view exists.
            if (mRelated != null) {
                mRelated.setEnabled(false);
            }
        }

        @Override
        public void onError(DataProviderStatus status) {
            if (mRelated != null) {
                mRelated.setEnabled(false);
            }
        }

        @Override
        public void onPostExecute(List<TypedGroup<RelatedContents.RelatedContent>> result,
                                  DataProviderStatus status) {
            if (mRelated != null) {
                mRelated.setEnabled(true);
                mRelated.setTag(result);
            }
        }
    };

    /**
     * The roster goes into the arguments as a Serializable, so the fragment can rebuild it from
     * the arguments when it is recreated.
     */
    public static RosterDetailsFragment newInstance(final Rosters.Roster roster) {
        final RosterDetailsFragment fragment = new RosterDetailsFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_ROSTER, roster);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        // The provider lives from attach to detach. onViewCreated uses it, and that runs after
        // onAttach.
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, RosterDetailsDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
        // Destroyed before the field is cleared, so the provider can let go of this fragment.
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoster = (Rosters.Roster) getArguments().getSerializable(EXTRA_ROSTER);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_roster_details, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
        if (mRoster != null) {
            // Related contents are fetched by the roster's bio page content id. The callback is
            // passed in as returned by setLoaded(false).
            mDataProvider.loadRelatedContents(mRelatedContentsCallback.setLoaded(false), mRoster.getBioPageContentId());
        }
    }

    private void initComponent(final View view) {
        NLViews.setOnClickListener(view.findViewById(R.id.share), mClickListener);
        mRelated = view.findViewById(R.id.related);
        NLViews.setOnClickListener(mRelated, mClickListener);
        // The HTML comes from generateData and is loaded with an empty base URL and no history
        // URL.
        getWebView().loadDataWithBaseURL("", generateData(mRoster), "text/html", "UTF-8", null);
    }

    /**
     * Fills the raw HTML template by putting named parameters into a DataBuilder. The image URL is
     * built from the configured "nl.college.image.path" URL with the roster's full image as its
     * "path" parameter. Every other value comes straight from a roster getter.
     */
    private String generateData(final Rosters.Roster roster) {
        final DataBuilder builder = new DataBuilder();
        builder.appendDocument(getResources(), R.raw.template_roster_details);
        builder.putParam("image", ConfigurationManager.NLConfigurations.getUrl("nl.college.image.path", ConfigurationManager.NLConfigurations.NLParams.put("path", roster.getFullImage())));
        builder.putParam("header", generateHeader(roster));
        builder.putParam("position", roster.getPositionName());
        builder.putParam("height", roster.getHeight());
        builder.putParam("from", roster.getHometown());
        builder.putParam("class", roster.getElegibilityYear());
        builder.putParam("school", roster.getHighSchool());
        builder.putParam("bio", roster.getBio());
        return builder.build();
    }

    /**
     * The header is the full name, with the shirt number in front when showNumber is set. For
     * example, numberString "23" and fullName "Name" give "#23 Name", and with showNumber false
     * the result is just "Name".
     */
    private String generateHeader(final Rosters.Roster roster) {
        final StringBuilder builder = new StringBuilder();
        final Rosters.Roster.ComputedValues computedValues = roster.getComputedValues();
        if (computedValues.showNumber) {
            builder.append('#');
            builder.append(computedValues.numberString);
            builder.append(" ");
        }
        builder.append(computedValues.fullName);
        return builder.toString();
    }

    /**
     * Implemented by the host to show the related-content groups loaded for this roster.
     */
    public interface FragmentCallback {

        void onShowRelatedContentsRequested(List<TypedGroup<RelatedContents.RelatedContent>> result);
    }
}
