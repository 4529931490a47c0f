/*
 * Lists the cameras of one stadium event passed in as a serialized argument, and turns a chosen
 * camera into a non-live Video for the host's FragmentCallback. newInstance stores the Event in
 * the arguments; loadContents reads it back and fills the inherited adapter directly, with no
 * request to a provider. Images and clips both prefer a local file path cached in
 * StadiumMobileManager, filled by StadiumVideoFragment.onFile, and fall back to the remote URL.
 * Row taps select a camera without playing it, while the play button passes play as true.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.stadium.Camera;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.LiveEventDP;
import com.garlavo.collegesports.ui.fragment.CSBaseConfigurableContentsFragment;
import com.garlavo.collegesports.ui.widget.PagingListView;
import com.garlavo.common.util.FragmentUtil;

public class StadiumVideoEventFragment extends CSBaseConfigurableContentsFragment
{
    /**
     * Argument key for the Event; newInstance writes it and loadContents reads it.
     */
    private final static String EXTRA_STADIUM_VIDEO_EVENT = "com.garlavo.collegesports.intent.extra.STADIUM_VIDEO_EVENT";
    private final static String STADIUM_VIDEO_EVENT_PAGE = "StadiumVideoEventPage";

    public static StadiumVideoEventFragment newInstance(Event event)
    {
        StadiumVideoEventFragment f = new StadiumVideoEventFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_STADIUM_VIDEO_EVENT, event);
        bundle.putString("com.garlavo.collegesports.intent.extra.PAGE", STADIUM_VIDEO_EVENT_PAGE);
        f.setArguments(bundle);
        return f;
    }

    public static interface FragmentCallback
    {
        public void onClipSelected(Video clip, boolean play);
    }

    private FragmentCallback mFragmentCallback;

    /**
     * Created in onAttach and destroyed in onDetach, following the fragment's attachment.
     */
    private LiveEventDP mDataProvider;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        CSDataProviderFactory dpFactory = CSDataProviderFactory.getInstance();
        mDataProvider = dpFactory.createDataProvider(activity, this, LiveEventDP.class);

        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mFragmentCallback = null;
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    protected void onShowItemImage(Content content, View image)
    {
        // A non-empty path means the image was delivered locally, and it is decoded synchronously
        // on the calling thread. Otherwise the base class fetches the remote image.
        String file = StadiumMobileManager.getDefault().getCachedFilePath(content.getFullImage());
        if(!TextUtils.isEmpty(file))
        {
            Bitmap myBitmap = BitmapFactory.decodeFile(file);
            ((ImageView)image).setImageBitmap(myBitmap);
        }
        else
        {
            fetchImage(content.getFullImage(), image);
        }
    }

    @Override
    protected void onListItemClick(PagingListView list, View view, int position, long id)
    {
        if (mAdapter != null)
        {
            // Items are Camera objects because loadContents sets event.getCameras() as the adapter
            // data.
            Camera camera = (Camera)mAdapter.getItem(position);
            if (camera != null)
            {
                onCameraSelected(camera, false);
            }
        }
    }

    @Override
    protected void loadContents(boolean resetLoaded, boolean resetPaging, Params params)
    {
        // The fragment must be built through newInstance, or the arguments lack the Event. Every
        // call rebuilds the list from the same Event without reading the reset flags or params.
        Event event = (Event)getArguments().get(EXTRA_STADIUM_VIDEO_EVENT);

        setContentShown(true);
        mAdapter.setData(event.getCameras());
    }

    @Override
    protected View.OnClickListener createOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Play buttons carry their Camera in the view tag; clicks on views with other tags
                // or ids are ignored.
                final Object tag = view.getTag();
                if (tag instanceof Camera)
                {
                    final Camera camera = (Camera)tag;
                    switch (view.getId())
                    {
                        case R.id.play:
                        {
                            onCameraSelected(camera, true);
                            break;
                        }
                    }
                }
            }
        };
    }

    private void onCameraSelected(Camera camera, boolean play)
    {
        // Selection goes ahead only when checkPermission(2, true) passes and a host listener
        // exists; otherwise nothing happens.
        if (checkPermission(2, true) && mFragmentCallback != null)
        {
            Video video = new Video();
            // Prefer a locally cached copy of the clip when one exists
            String file = StadiumMobileManager.getDefault().getCachedFilePath(camera.getVideoUrl());
            if(!TextUtils.isEmpty(file))
                video.setUrl(file);
            else
                video.setUrl(camera.getVideoUrl());

            video.setDescription(camera.getTitle());
            // The clip is always marked non-live, whether it comes from the cache or from the
            // remote URL.
            video.setLive(false);
            mFragmentCallback.onClipSelected(video, play);
        }
    }
}
