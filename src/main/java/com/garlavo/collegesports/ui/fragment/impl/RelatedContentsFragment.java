/*
 * Lists related content grouped under section headers, built from the list of typed groups passed
 * in the arguments. A tap on a link opens its URL in a browser, and a tap on a PDF opens its
 * location resolved through the configured image path URL. A tap on a clip, once checkPermission
 * passes, is turned into a Video and passed to the host's FragmentCallback. The callback is looked
 * up on attach and cleared on detach.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.MediaManager;
import com.garlavo.collegesports.assist.CommonTypedAdapter;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.bean.content.impl.Clip;
import com.garlavo.collegesports.ui.fragment.CSBaseListFragment;
import com.garlavo.collegesports.util.CommonUtil;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.io.Serializable;
import java.util.List;

public class RelatedContentsFragment extends CSBaseListFragment<ListView, View> {

    public static final String EXTRA_RELATED_CONTENTS = "com.garlavo.collegesports.ui.fragment.impl.RelatedContentsFragment.intent.extra.RELATED_CONTENTS";
    private FragmentCallback mFragmentCallback;
    private RelatedContentsAdapter mAdapter;


    /**
     * The list must be Serializable at runtime; otherwise the cast throws ClassCastException.
     */
    public static RelatedContentsFragment newInstance(final List<TypedGroup<RelatedContents.RelatedContent>> list) {
        final RelatedContentsFragment fragment = new RelatedContentsFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_RELATED_CONTENTS, (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // onListItemClick checks for null, so a missing callback only makes clip taps do nothing.
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_related_contents, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(final View view) {
        // The data is already in the arguments, so the list is shown at once with no loading
        // state.
        setContentShown(true);
        mAdapter = new RelatedContentsAdapter(getActivity());
        // Raw List cast: the adapter receives the serialized groups unchecked.
        mAdapter.setData((List) getArguments().getSerializable(EXTRA_RELATED_CONTENTS));
        setListAdapter(mAdapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // mAdapter is null until onViewCreated has run.
        if (mAdapter != null) {
            final RelatedContents.RelatedContent content = mAdapter.getItem(position);
            if (content instanceof RelatedContents.RelatedLink) {
                CommonUtil.openBrower(getActivity(), ((RelatedContents.RelatedLink)content).getLinkUrl());
            } else if (content instanceof RelatedContents.RelatedPDF) {
                final String location = ((RelatedContents.RelatedPDF)content).getLocation();
                // Uses the same configured URL template as gallery images, with the PDF location
                // as its "path" parameter.
                final String pdfUrl = ConfigurationManager.NLConfigurations.getUrl(
                        "nl.college.image.path",
                        ConfigurationManager.NLConfigurations.NLParams.put("path", location));
                CommonUtil.openBrower(getActivity(), pdfUrl);
            } else if (content instanceof Clip) {
                Clip clip = (Clip) content;
                // Clips that fail checkPermission are ignored without feedback here.
                if (checkPermission(4, clip.isFree())) {
                    if (mFragmentCallback != null) {
                        final Video video = new Video();
                        // MediaManager picks the stream URL from the clip location and its
                        // external M3U8 address.
                        video.setUrl(MediaManager.getDefault().getPreferredDataSource(clip.getLocation(), clip.getExternalM3u8()));
                        video.setDescription(clip.getShortDescription());
                        video.setLive(false);
                        // true asks the host to check the user's status permission before playing.
                        mFragmentCallback.onClipSelected(video, true);
                    }
                }
            }
        }
    }

    public interface FragmentCallback {
        void onClipSelected(Video video, boolean shouldCheckUserStatusPermission);
    }

    private class RelatedContentsAdapter extends CommonTypedAdapter<RelatedContents.RelatedContent> {

        public RelatedContentsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Data rows and header rows use different layouts; only data rows carry a holder tag.
            if (isDataPosition(position)) {
                RelatedContents.RelatedContent content = (RelatedContents.RelatedContent) getItem(position);
                RelatedContentsAdapterHolder holder;
                if (convertView == null) {
                    view = getInflater().inflate(R.layout.item_related_content, parent, false);
                    holder = new RelatedContentsAdapterHolder();
                    holder.title = (TextView) view.findViewById(com.garlavo.android.v7.R.id.title);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (RelatedContentsAdapterHolder) view.getTag();
                }
                holder.title.setText(content.getTitle());
            } else {
                // Header types 0, 1 and 2 map to the link, PDF and clip titles; any other type
                // keeps whatever text the view already had.
                int headerType = getHeaderType(position);
                if (convertView == null) {
                    view = getInflater().inflate(R.layout.item_related_content_header, parent, false);
                } else {
                    view = convertView;
                }
                TextView tv = (TextView) view.findViewById(com.garlavo.android.v7.R.id.title);
                switch (headerType) {
                    case 0:
                        tv.setText(R.string.RELATED_CONTENTS_TITLE_LINK);
                        break;
                    case 1:
                        tv.setText(R.string.RELATED_CONTENTS_TITLE_PDF);
                        break;
                    case 2:
                        tv.setText(R.string.RELATED_CONTENTS_TITLE_CLIPS);
                        break;
                    default:
                        break;
                }
            }
            return view;
        }
    }

    /**
     * Caches the title view of a data row so rebinding avoids findViewById.
     */
    private static final class RelatedContentsAdapterHolder {
        TextView title;
    }

}
