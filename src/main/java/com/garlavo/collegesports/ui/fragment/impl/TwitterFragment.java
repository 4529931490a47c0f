/*
 * Lists tweets loaded through a Twitter data provider and passes any tapped link or row to the
 * host through FragmentCallback. The provider and the host callback are obtained in onAttach and
 * released in onDetach. onViewCreated installs the adapter and starts the first load with the
 * loaded flag reset. mDataProviderCallback switches between progress, empty and content states and
 * hands results to the adapter, while link taps inside each tweet's auto-linked text go through
 * mTwitterLinkOnClickListener.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.Twitter;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.TwitterDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.collegesports.ui.widget.LinkTextView;
import com.garlavo.collegesports.ui.widget.LinkTextViewMovementMethod;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

public class TwitterFragment extends CSBaseLoadingListFragment<ListView> {
    private TwitterDP mTwitterDP;
    /**
     * Looked up by FragmentUtil from the fragment's host; it may be null, and every use checks it
     * first.
     */
    private FragmentCallback mFragmentCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        mTwitterDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, TwitterDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
        mTwitterDP.destroy();
        mTwitterDP = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_twitter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is installed before loading so that onPostExecute finds it; the first load
        // resets the loaded flag, so its start hides the content and a failure shows the empty
        // message.
        setListAdapter(new TwitterAdapter(getActivity()));
        loadData(true);
    }

    @Override
    protected void onRefresh(boolean force) {
        // Non-forced refresh requests are ignored. Forced ones keep the loaded flag, so a failed
        // refresh leaves previously shown tweets in place.
        if (force) {
            loadData(false);
        }
    }

    private final CSDataProviderCallback<List<Twitter>> mDataProviderCallback =
            new CSDataProviderCallback<List<Twitter>>() {
                @Override
                public void onPreExecute(DataProviderStatus status) {
                    boolean showProgress = !status.isRefreshing();
                    startRefreshing(showProgress);
                    // Only a non-refresh load shows the progress indicator, and only before any
                    // data has loaded does it also hide the content and the empty message.
                    if (showProgress && !isLoaded()) {
                        setContentShown(false);
                        if (getEmpty() != null) {
                            getEmpty().setMessageShown(false);
                        }
                    }
                }

                @Override
                public void onError(DataProviderStatus status) {
                    stopRefreshing();
                    // An error reveals the empty message only for a non-refresh load that has
                    // never succeeded.
                    if (!status.isRefreshing() && !isLoaded()) {
                        setContentShown(false);
                        if (getEmpty() != null)
                            getEmpty().setMessageShown(true);
                    }
                }

                @Override
                public void onPostExecute(List<Twitter> tweets, DataProviderStatus status) {
                    setLoaded(true);
                    stopRefreshing();
                    setContentShown(true);
                    // Replaces the adapter's contents with the new list; the null check covers a
                    // callback that arrives when no adapter is installed.
                    if (getListAdapter() != null)
                        ((TwitterAdapter) getListAdapter()).setData(tweets);
                }
            };

    /**
     * With reset true the callback is marked as not loaded, so onPreExecute and onError treat the
     * next load as a first load.
     */
    private void loadData(boolean reset) {
        if (reset) {
            mDataProviderCallback.setLoaded(false);
        }
        mTwitterDP.loadTwitter(mDataProviderCallback);
    }

    private LinkTextViewMovementMethod.OnLinkClickListener mTwitterLinkOnClickListener =
            new LinkTextViewMovementMethod.OnLinkClickListener() {
                @Override
                public void OnLinkClick(ClickableSpan clickableSpan) {
                    // Only URLSpan links are forwarded; Linkify produces these for both web
                    // addresses and email addresses (as mailto URLs). Other span types are
                    // ignored, and the title passed is the Twitter action bar string.
                    if (mFragmentCallback != null && clickableSpan instanceof URLSpan) {
                        final URLSpan urlSpan = (URLSpan) clickableSpan;
                        final String title = getString(R.string.ACTION_BAR_TITLE_TWITTER);
                        mFragmentCallback.onShowExternalLinkRequest(title, urlSpan.getURL());
                    }
                }
            };

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A row tap opens the tweet's own link, as opposed to links inside its text.
        final Twitter twitter = ((TwitterAdapter) getListAdapter()).getItem(position);
        if (twitter != null && mFragmentCallback != null) {
            final String title = getString(R.string.ACTION_BAR_TITLE_TWITTER);
            mFragmentCallback.onShowExternalLinkRequest(title, twitter.getLink());
        }
    }

    private final class TwitterAdapter extends CommonAdapter<Twitter> {
        TwitterAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the TwitterAdapterHolder in the view tag. Each bind
            // applies the auto-link mask before setText, because the mask only takes effect when
            // text is set. It also reinstalls the movement method with this fragment's listener so
            // that link taps inside the text reach the host.
            final Twitter twitter = getItem(position);
            final TwitterAdapterHolder holder;
            if (convertView == null) {
                holder = new TwitterAdapterHolder();
                convertView = getInflater().inflate(R.layout.item_twitter, parent, false);
                holder.profile_image = (ImageView) convertView.findViewById(R.id.profile_image);
                holder.text = (LinkTextView) convertView.findViewById(R.id.text);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                holder.screen_name = (TextView) convertView.findViewById(R.id.screen_name);
                convertView.setTag(holder);
            } else {
                holder = (TwitterAdapterHolder) convertView.getTag();
            }

            fetchImage(twitter.getProfileImageUrl(), holder.profile_image);
            holder.text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            holder.text.setText(twitter.getText());

            final LinkTextViewMovementMethod movementMethod = LinkTextViewMovementMethod.getInstance();
            movementMethod.setOnLinkClickListener(mTwitterLinkOnClickListener);
            holder.text.setLinkTextViewMovementMethod(movementMethod);
            holder.date.setText(twitter.getDateUI());
            holder.user_name.setText(twitter.getUserName());
            holder.screen_name.setText(twitter.getUserScreenName());

            return convertView;
        }
    }

    private final static class TwitterAdapterHolder {
        TextView date;
        ImageView profile_image;
        LinkTextView text;
        TextView user_name;
        TextView screen_name;
    }

    /**
     * Implemented by the host and looked up in onAttach; receives a display title and the URL to
     * open.
     */
    public static interface FragmentCallback {
        public void onShowExternalLinkRequest(String title, String url);
    }
}
