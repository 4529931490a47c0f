/*
 * Loads a sport's content feed through a ContentsDP provider and shows it in a paging list,
 * optionally with a media pager above it. The provider is created in onAttach, given its page size
 * in onCreate, driven from loadContents with the sport id read in onCreate, and destroyed in
 * onDetach, so these calls depend on that order. Results arrive in mContentsCallback, which
 * switches between the loading, empty and content states and fills the pager and adapter. Taps on
 * rows, on pager pages and on the play button all go through onContentSelected. That method
 * dispatches on the concrete Content type to the host's FragmentCallback.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.MediaManager;
import com.garlavo.collegesports.assist.ShareMessage;
import com.garlavo.collegesports.bean.Video;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.Contents;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.bean.content.impl.Clip;
import com.garlavo.collegesports.bean.content.impl.PhotoAlbum;
import com.garlavo.collegesports.bean.content.impl.Story;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.ContentsDP;
import com.garlavo.collegesports.ui.activity.impl.SaveVideosActivity;
import com.garlavo.collegesports.ui.fragment.CSBaseConfigurableContentsFragment;
import com.garlavo.collegesports.ui.widget.PagingListView;
import com.garlavo.collegesports.util.CommonUtil;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

public class ContentsFragment extends CSBaseConfigurableContentsFragment {

    private FragmentCallback mFragmentCallback;
    private ContentsDP mDataProvider;
    private String mSportId;
    /**
     * Receives the status of each load. isRefreshing separates a refresh of content already shown
     * from an initial load.
     */
    private final CSDataProviderCallback<Contents> mContentsCallback = new CSDataProviderCallback<Contents>() {
        @Override
        public void onPreExecute(final DataProviderStatus status) {
            final boolean initial = !status.isRefreshing();
            startRefreshing(initial);
            getListView().setLoading(true);
            // The content is hidden without the empty message only on an initial load while
            // nothing is loaded yet. Any other load keeps the current rows on screen.
            if (initial && !isLoaded()) {
                setContentShown(false);
                if (getEmpty() != null) {
                    getEmpty().setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(final DataProviderStatus status) {
            stopRefreshing();
            getListView().setLoading(false);
            // The empty message appears only when a non-refresh load fails before anything has
            // loaded. In other cases the shown content stays in place.
            if (!status.isRefreshing() && !isLoaded()) {
                setContentShown(false);
                if (getEmpty() != null) {
                    getEmpty().setMessageShown(true);
                }
            }
        }

        @Override
        public void onPostExecute(Contents contents, DataProviderStatus status) {
            setLoaded(true);
            stopRefreshing();
            final PagingListView listView = getListView();
            // hasMore tells the paging list whether another page can be requested.
            listView.setMore(contents.hasMore());
            listView.setLoading(false);
            setContentShown(true);
            if (mAdapter != null) {
                // With a pager configured, the result is split: getPagerList feeds the pager views
                // and getSlideList feeds the list. Otherwise the whole contents list goes to the
                // adapter.
                if (mParams.pagerCount > 0) {
                    mMediaPager.setViewList(loadPagerView(contents.getPagerList(), pagerViewClickListener));
                    mAdapter.setData(contents.getSlideList());
                } else {
                    mAdapter.setData(contents.getContents());
                }
            }

        }
    };
    /**
     * Each pager page carries its Content as the view tag. A tap opens it with the play flag off.
     */
    private View.OnClickListener pagerViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Content content = (Content) v.getTag();
            if (content != null) {
                onContentSelected(content, false);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        // Created here rather than in onCreate, because onCreate already calls setPageSize on it.
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, ContentsDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
        // The provider lives from onAttach to onDetach, and a new one is created on the next
        // attach.
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sport id read from the fragment arguments is passed to every load, so arguments must
        // be set when this fragment is created.
        mSportId = getArguments().getString("com.garlavo.collegesports.intent.extra.SPORT_ID");
        mDataProvider.setPageSize(mParams.paging);
    }

    @Override
    protected View.OnClickListener createOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Object tag = view.getTag();
                if (tag instanceof Content) {
                    final Content content = (Content) tag;
                    switch (view.getId()) {
                        // The play button opens the content with play true, which only clips make
                        // use of.
                        case R.id.play:
                            onContentSelected(content, true);
                            break;
                        case R.id.share:
                            final Context context = getActivity();
                            // Stays null for a Clip, which shares itself through its own builder
                            // with a save-video intent. The generic share call below is therefore
                            // skipped for clips.
                            ShareMessage shareMessage = null;
                            if (content instanceof Article) {
                                ShareMessage.NewsShareBuilder builder = new ShareMessage.NewsShareBuilder(context);
                                builder.setId(((Article) content).getContentId());
                                builder.setContent(content.getTitle());
                                shareMessage = builder.build();
                            } else if (content instanceof PhotoAlbum) {
                                ShareMessage.PhotoAlbumShareBuilder builder = new ShareMessage.PhotoAlbumShareBuilder(context);
                                builder.setId(((PhotoAlbum) content).getPhotoAlbumId());
                                builder.setContent(content.getTitle());
                                shareMessage = builder.build();
                            } else if (content instanceof Clip) {
                                ShareMessage.VideoShareBuilder builder = new ShareMessage.VideoShareBuilder(context);
                                builder.setId(((Clip) content).getClipFileId());
                                builder.setContent(content.getTitle());
                                builder.build().share(context, SaveVideosActivity.makeIntent(context, (Clip) content));
                            } else if (content instanceof Story) {
                                // Stories use the same news builder as articles but take their id
                                // from getPageContentId.
                                ShareMessage.NewsShareBuilder builder = new ShareMessage.NewsShareBuilder(context);
                                builder.setId(((Story) content).getPageContentId());
                                builder.setContent(content.getTitle());
                                shareMessage = builder.build();
                            }
                            if (shareMessage != null) {
                                CommonUtil.share(context, shareMessage.subject, shareMessage.body, shareMessage.chooser);
                            }
                            break;
                    }
                }
            }
        };
    }

    @Override
    protected void loadContents(boolean initial, boolean reload, final Params params) {
        if (initial) {
            mContentsCallback.setLoaded(false);
        }
        // A reload clears the provider's paging before the request; otherwise the paging state is
        // left as it is.
        if (reload) {
            mDataProvider.clearPaging();
        }
        // The callback's loaded flag is reset only on the initial load.
        mDataProvider.loadContents(mContentsCallback, params.service, params.comparator, mSportId,
                params.pagerCount);
    }

    @Override
    protected void onListItemClick(PagingListView list, View v, int position, long id) {
        if (mAdapter != null && list != null) {
            Content content = null;
            // With a pager configured, the item is looked up through the list view's own adapter
            // at that position instead of mAdapter.
            if(mParams.pagerCount > 0) {
                content = (Content) list.getAdapter().getItem(position);
            } else {
                content = (Content) mAdapter.getItem(position);
            }
            if (content != null) {
                onContentSelected(content, false);
            }
        }
    }

    private void onContentSelected(Content content, boolean play) {
        // Dispatch is by instanceof, and a Content of any other type is ignored.
        if (content instanceof Article) {
            onArticleSelected((Article) content);
        } else if (content instanceof PhotoAlbum) {
            onPhotoAlbumSelected((PhotoAlbum) content);
        } else if (content instanceof Clip) {
            onClipSelected((Clip) content, play);
        } else if (content instanceof Story) {
            onStorySelected((Story) content);
        }
    }

    private void onStorySelected(Story story) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onStorySelected(story);
        }
    }

    private void onArticleSelected(Article article) {
        if (mFragmentCallback != null) {
            // The article is passed together with the adapter's full current data list, or null
            // when there is no adapter.
            mFragmentCallback.onArticleSelected(article, mAdapter != null ? mAdapter.getData() : null);
        }
    }

    private void onPhotoAlbumSelected(PhotoAlbum photoAlbum) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onPhotoAlbumSelected(photoAlbum);
        }
    }

    private void onClipSelected(Clip clip, boolean play) {
        // Nothing happens unless checkPermission passes for this clip's free flag. Only then does
        // the host get a Video.
        if (checkPermission(4, clip.isFree())) {
            if (mFragmentCallback != null) {
                final Video video = new Video();
                // MediaManager picks the playable URL from the clip's video URL and its external
                // m3u8.
                video.setUrl(MediaManager.getDefault().getPreferredDataSource(clip.getVideoUrl(), clip.getExternalM3u8()));
                video.setDescription(clip.getTitle());
                video.setLive(false);
                mFragmentCallback.onClipSelected(video, play);
            }
        }
    }

    public interface FragmentCallback {

        void onStorySelected(Story story);

        /**
         * data is the list the article was picked from, or null.
         */
        void onArticleSelected(Article article, List<? extends Content> data);

        void onPhotoAlbumSelected(PhotoAlbum photoAlbum);

        /**
         * play is true only when the play button was tapped.
         */
        void onClipSelected(Video video, boolean play);
    }
}
