/*
 * Shows one Article in a web view rendered from an HTML template. The user can swipe to the
 * previous or next article of a saved list. The article comes from the arguments or, after
 * recreation, from the saved state. The list is set directly by newInstance, and across recreation
 * it is kept in persistent content under "app.content.articles", removed when the fragment is
 * finally destroyed. Each time an article becomes current, the web view is reloaded and its
 * related contents are requested, enabling the related button when they arrive. The provider also
 * computes the previous and next articles, which fill the SwipeLayout's header and footer; a full
 * swipe recenters the layout and makes that neighbour current.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.TimeManager;
import com.garlavo.collegesports.assist.DataBuilder;
import com.garlavo.collegesports.assist.ShareMessage;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.ArticleDetailsDP;
import com.garlavo.collegesports.ui.activity.impl.SaveArticlesActivity;
import com.garlavo.collegesports.ui.fragment.CSBaseWebViewDetailsFragment;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.collegesports.ui.widget.swipe.SwipeLayout;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.application.manager.ContentManager;
import com.garlavo.framework.application.manager.DateManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.framework.ui.util.NLViews;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Date;
import java.util.List;

public class ArticleDetailsFragment extends CSBaseWebViewDetailsFragment {

    public static final String EXTRA_MODE = "com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment.intent.extra.MODE";

    public static final String EXTRA_ARTICLE_ID = "com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment.intent.extra.ARTICLE_ID";

    /**
     * Key for the serialized Article, used both in the arguments and in the saved instance state.
     */
    public static final String EXTRA_ARTICLE = "com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment.intent.extra.ARTICLE";

    public static final String EXTRA_SAVED_ARTICLES = "com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment.intent.extra.ARTICLE_ID";

    public static final int MODE_ARTICLE = 0;

    public static final int MODE_ARTICLE_ID = 1;

    private LoadingLayout mLoading;
    private View mContent;

    private View mRelated;

    /**
     * Kept outside the argument bundle: newInstance sets it through setSavedArticles, and
     * onSaveInstanceState and onCreate carry it across recreation through persistent content.
     */
    private Article.SavedArticles mSavedArticles;

    /**
     * Previous and next articles for mArticle, recomputed by setCurrentArticle each time the
     * article changes.
     */
    private Article.RelatedArticles mRelatedArticles;
    private Article mArticle;

    private ArticleDetailsFragment.FragmentCallback mFragmentCallback;
    private ArticleDetailsDP mDataProvider;
    /**
     * Header and footer holders are created on first need and then reused, only their article
     * being swapped.
     */
    private RelatedArticleHolder mFooter;

    private RelatedArticleHolder mHeader;

    private SwipeLayout mSwipeLayout;

    /**
     * The article goes into the arguments with MODE_ARTICLE; contents become the swipe list
     * through SavedArticles.from.
     */
    public static ArticleDetailsFragment newInstance(Article article, List<? extends Content> contents) {
        ArticleDetailsFragment instance = new ArticleDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_MODE, MODE_ARTICLE);
        arguments.putSerializable(EXTRA_ARTICLE, article);
        instance.setArguments(arguments);
        instance.setSavedArticles(Article.SavedArticles.from(contents));
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, ArticleDetailsFragment.FragmentCallback.class);
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, ArticleDetailsDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation is the list read back. If the stored object is not a SavedArticles,
        // the field keeps whatever value it had.
        if (null != savedInstanceState) {
            Object object = ContentManager.NLContents.loadPersistentContentQuietly("app.content.articles");
            if (object instanceof Article.SavedArticles) {
                mSavedArticles = (Article.SavedArticles) object;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stored list is removed when the fragment is destroyed for good, so a later instance
        // cannot read a list that was meant for this one.
        if (null == getActivity() || !getActivity().isChangingConfigurations()) {
            ContentManager.NLContents.deletePersistentContent("app.content.articles");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);

        mSwipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        mSwipeLayout.setOnStateChangedListener(mOnStateChangedListener);

        // The article is already in hand, so the content is shown at once, without animation.
        setContentShown(true, false);

        // The saved article takes priority, so an article reached by swiping stays current after
        // recreation instead of the one in the arguments.
        Article restored = null != savedInstanceState ? (Article) savedInstanceState.getSerializable(EXTRA_ARTICLE) : null;
        mArticle = null != restored ? restored : (Article) getArguments().getSerializable(EXTRA_ARTICLE);
        // first = true skips the fade-in used when switching articles.
        setCurrentArticle(mArticle, true);
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.share:
                    if (null != mArticle) {
                        Context context = getActivity();
                        ShareMessage.NewsShareBuilder builder = new ShareMessage.NewsShareBuilder(context);
                        builder.setId(mArticle.getContentId());
                        builder.setContent(mArticle.getTitle());
                        builder.build().share(context, SaveArticlesActivity.makeIntent(context, mArticle));
                    }
                    break;
                case R.id.related:
                    if (null != mFragmentCallback)
                        mFragmentCallback.onShowRelatedContentsRequested((List<TypedGroup<RelatedContents.RelatedContent>>) view.getTag());
                    break;
            }
        }

    };

    /**
     * Keeps the related button disabled from the start of a load until a list arrives, and stores
     * that list in the button's tag for the click handler.
     */
    private final CSDataProviderCallback<List<TypedGroup<RelatedContents.RelatedContent>>> mRelatedContentsCallback = new CSDataProviderCallback<List<TypedGroup<RelatedContents.RelatedContent>>>() {

        @Override
        public void onPreExecute(DataProviderStatus status) {
            if (null != mRelated) {
                mRelated.setEnabled(false);
            }
        }

        @Override
        public void onError(DataProviderStatus status) {
            if (null != mRelated) {
                mRelated.setEnabled(false);
            }
        }

        @Override
        public void onPostExecute(List<TypedGroup<RelatedContents.RelatedContent>> related, DataProviderStatus status) {
            if (null != mRelated) {
                mRelated.setEnabled(true);
                mRelated.setTag(related);
            }
        }

    };

    private void initComponent(View view) {
        NLViews.setOnClickListener(view.findViewById(R.id.share), mClickListener);
        mContent = view.findViewById(android.R.id.content);
        mRelated = view.findViewById(R.id.related);
        NLViews.setOnClickListener(mRelated, mClickListener);
        mLoading = (LoadingLayout) view.findViewById(android.R.id.empty);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is stored on every save; onDestroy deletes it unless the activity is only
        // changing configuration.
        ContentManager.NLContents.savePersistentContentQuietly("app.content.articles", mSavedArticles);
        outState.putSerializable(EXTRA_ARTICLE, mArticle);
    }

    /**
     * Must be called before the view is created, because setCurrentArticle passes this list to the
     * provider in onViewCreated.
     */
    void setSavedArticles(Article.SavedArticles savedArticles) {
        mSavedArticles = savedArticles;
    }

    void startRefreshing(boolean showFlip) {
        // The indicator is turned on only when showFlip is true; false leaves it off.
        if (null != mLoading)
            mLoading.setRefreshing(showFlip);
    }

    void stopRefreshing() {
        if (null != mLoading)
            mLoading.setRefreshing(false);
    }

    private void setContentShown(boolean shown, boolean animate) {
        // true puts mContent in front of mLoading, false does the reverse; animate chooses an
        // animated or instant flip.
        if (shown) {
            NLViews.flip(mContent, mLoading, animate);
        } else {
            NLViews.flip(mLoading, mContent, animate);
        }
    }

    /**
     * Fills the raw article template with title, humanized age, image URL and body. The image URL
     * comes from the "nl.college.image.path" configuration URL with its "path" parameter set to
     * the article's full image.
     */
    private String generateData(Article article) {
        DataBuilder builder = new DataBuilder();
        builder.appendDocument(getResources(), R.raw.template_article_details);
        builder.putParam("title", article.getContentName());
        builder.putParam("humanizedOffset", generateHumanizedOffset(article));
        builder.putParam("image", ConfigurationManager.NLConfigurations.getUrl("nl.college.image.path", ConfigurationManager.NLConfigurations.NLParams.put("path",article.getFullImage())));
        builder.putParam("content", article.getContent());
        return builder.build();
    }

    private String generateHumanizedOffset(Article article) {
        // The update date is parsed with a UTC ISO-8601 pattern. If parsing yields null, the age
        // is computed from the article's start time in its computed values instead.
        Date date = DateManager.NLDates.parse(article.getLastUpdateDate(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
        return null != date ? TimeManager.getDefault().getHumanizedOffset(date.getTime()) : TimeManager.getDefault().getHumanizedOffset(article.getComputedValues().startDateTimeMillis);
    }

    private void setCurrentArticle(Article article, boolean first) {
        setCurrentArticle(article);
        if (!first) {
            // After a swipe the web view fades from transparent to opaque over 500 ms.
            ObjectAnimator.ofFloat(getWebView(),"alpha",0,1).setDuration(500).start();
        }
        // The provider works out the neighbours of article within mSavedArticles; either side may
        // be null.
        mRelatedArticles = mDataProvider.getRelatedArticles(article, mSavedArticles);

        // A null neighbour removes the header or footer, so the layout has nothing to swipe to on
        // that side.
        if (null != mRelatedArticles.previous) {
            if (null == mHeader) {
                mHeader = new RelatedArticleHolder(mSwipeLayout, true);
            }
            mHeader.setArticle(mRelatedArticles.previous);
            mSwipeLayout.setHeader(mHeader.view);
        } else {
            mSwipeLayout.setHeader(null);
        }

        if (null != mRelatedArticles.next) {
            if (null == mFooter) {
                mFooter = new RelatedArticleHolder(mSwipeLayout, false);
            }
            mFooter.setArticle(mRelatedArticles.next);
            mSwipeLayout.setFooter(mFooter.view);
        } else {
            mSwipeLayout.setFooter(null);
        }
    }

    private void setCurrentArticle(Article article) {
        mArticle = article;

        String locServer = ConfigurationManager.NLConfigurations.getParam("locServer");
        // The configured locServer is the base URL, so relative references in the generated HTML
        // resolve against it; no history URL is kept.
        getWebView().loadDataWithBaseURL(locServer, generateData(article), "text/html", "UTF-8", null);

        // setLoaded(false) resets the related callback, and its onPreExecute disables the related
        // button until this article's list arrives.
        mDataProvider.loadRelatedContents(mRelatedContentsCallback.setLoaded(false), article.getContentId());
    }

    public interface FragmentCallback {
        void onShowRelatedContentsRequested(List<TypedGroup<RelatedContents.RelatedContent>> relatedContents);

    }

    /**
     * Header or footer view naming one neighbouring article. The previous flag only chooses the
     * "previous" or "next" label.
     */
    private class RelatedArticleHolder {

        final View view;
        final TextView title;
        final View image;

        RelatedArticleHolder(SwipeLayout swipeLayout, boolean previous) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.comp_article_details_header_footer, swipeLayout, false);

            image = view.findViewById(com.garlavo.android.v7.R.id.image);
            title = (TextView) view.findViewById(com.garlavo.android.v7.R.id.title);
            TextView mode = (TextView)view.findViewById(R.id.mode);
            mode.setText(previous ? R.string.ARTICLE_DETAILS_MODE_PREVIOUS_ARTICLE : R.string.ARTICLE_DETAILS_MODE_NEXT_ARTICLE);
        }

        void setArticle(Article article) {
            // A null article cancels any pending image fetch bound to the image view, so an old
            // thumbnail does not arrive late.
            if (null != article) {
                title.setText(article.getTitle());
                ImageTask task = ImageTask.obtain(getImageTaskContext());
                task.uri = ConfigurationManager.NLConfigurations.getUrl("nl.college.image.path", ConfigurationManager.NLConfigurations.NLParams.put("path",article.getThumbnailImage()));
                task.view = image;
                fetchImage(task);
            } else {
                ImageFetcher.cancel(image);
            }
        }

    }

    private final SwipeLayout.OnStateChangedListener mOnStateChangedListener = new SwipeLayout.OnStateChangedListener() {

        @Override
        public void onStateChanged(int state, int previous) {
            // 1: swiped to the header, 2: swiped to the footer, 0: back to the center
            switch (state) {
                case 1:
                    // The layout is returned to the centre, with animation, before the article is
                    // switched, so each swipe moves by exactly one article.
                    mSwipeLayout.setState(0, true);
                    if (null != mRelatedArticles && null != mRelatedArticles.previous) {
                        setCurrentArticle(mRelatedArticles.previous, false);
                    }
                    break;
                case 2:
                    // Same as the header case, but the next article becomes current; null
                    // neighbours leave the current article in place.
                    mSwipeLayout.setState(0, true);

                    if (null != mRelatedArticles && null != mRelatedArticles.next) {
                        setCurrentArticle(mRelatedArticles.next, false);
                    }
                    break;
            }
        }

    };

}
