/*
 * Shows a list of Instagram images and forwards a tapped item to the host. onViewCreated installs
 * an InstagramAdapter and starts a first load through mInstagramDP, and a user refresh loads
 * again. mDataProviderCallback switches between progress, empty message and list, then fills the
 * adapter. The data provider is created in onAttach and destroyed in onDetach, so loads are made
 * only while attached.
 */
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
import com.garlavo.collegesports.bean.Instagram;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.InstagramDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

public class InstagramFragment extends CSBaseLoadingListFragment<ListView> {

	private InstagramDP mInstagramDP;

	private FragmentCallback mFragmentCallback;

	/**
	 * A non-refreshing request with nothing loaded hides the content. An error shows the empty
	 * message only if no data is on screen. A result marks the callback loaded and fills the list.
	 */
	private final CSDataProviderCallback<List<Instagram>> mDataProviderCallback = new CSDataProviderCallback<List<Instagram>>() {

		@Override
		public void onPreExecute(DataProviderStatus status) {
			boolean isFirstTimeAchieveData = !status.isRefreshing();
			startRefreshing(isFirstTimeAchieveData);
			if (isFirstTimeAchieveData && !isLoaded()) {
				setContentShown(false);
				if (getEmpty() != null) {
					getEmpty().setMessageShown(false);
				}
			}
		}

		@Override
		public void onError(DataProviderStatus status) {
			stopRefreshing();

			if (!status.isRefreshing() && !isLoaded()) {
				setContentShown(false);
				if (getEmpty() != null) {
					getEmpty().setMessageShown(true);
				}
			}
		}

		@Override
		public void onPostExecute(List<Instagram> result, DataProviderStatus status) {
			setLoaded(true);

			stopRefreshing();

			setContentShown(true);

			// The only adapter set in this class is the InstagramAdapter from onViewCreated, which
			// the cast relies on. The null check covers a result arriving when no adapter is set.
			if (getListAdapter() != null) {
				((InstagramAdapter) getListAdapter()).setData(result);
			}
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
		mInstagramDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, InstagramDP.class);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mFragmentCallback = null;
		mInstagramDP.destroy();
		mInstagramDP = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_instagram, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setListAdapter(new InstagramAdapter(getActivity()));

		// Passing true resets the loaded flag, so the first request shows the progress view.
		loadData(true);
	}

	@Override
	protected void onRefresh(boolean byUser) {
		// Only user-started refreshes reload. They keep the loaded flag, so the current images
		// stay visible while the request runs.
		if (byUser) {
			loadData(false);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    // The item is read from the adapter at the clicked position. It is ignored if it is null
	    // or if no host listener was found.
	    Instagram instagram = ((InstagramAdapter) getListAdapter()).getItem(position);

		if (instagram != null && mFragmentCallback != null) {
			mFragmentCallback.onInstagramSelected(instagram);
		}
	}

	public interface FragmentCallback {

		void onInstagramSelected(Instagram instagram);

	}

	private void loadData(boolean byUser) {

		if (byUser) {
			// Resetting the callback's loaded flag makes onPreExecute and onError treat the
			// request as a first load.
			mDataProviderCallback.setLoaded(false);
		}

		mInstagramDP.loadInstagram(mDataProviderCallback);
	}

    private final class InstagramAdapter extends CommonAdapter<Instagram> {

        InstagramAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Instagram instagram = getItem(position);
            InstagramAdapterHolder holder;
            if (convertView == null) {
                holder = new InstagramAdapterHolder();
                convertView = getInflater().inflate(R.layout.item_instagram, parent, false);
                // The image view id comes from the com.garlavo.android.v7 resource class, not from
                // this app's R.
                holder.image = (ImageView) convertView.findViewById(com.garlavo.android.v7.R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (InstagramAdapterHolder) convertView.getTag();
            }

            // Every row, new or recycled, fetches the image again for the current item's URL.
            fetchImage(instagram.getImageUrl(), holder.image);

            return convertView;
        }
    }

    private final class InstagramAdapterHolder {
        ImageView image;
    }

}
