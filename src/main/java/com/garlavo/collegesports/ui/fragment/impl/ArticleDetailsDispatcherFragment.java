/*
 * Loads one content item by id and shows it inside this fragment as a child fragment. The item is
 * an article detail view or a roster detail view, chosen by the type the provider returns. The id
 * comes either from the arguments set by newInstance or from the "ACID" parameter of a
 * DynamicMenu, which onCreate copies into the arguments. The ArticleDetailsDP provider is created
 * in onAttach, used from onViewCreated and on swipe-to-refresh, and destroyed in onDetach. While
 * nothing has loaded, a LoadingLayout is flipped in front of the content container, showing its
 * message only after a failed first load. mTitle is filled after a load and reported through
 * onInflateState.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.ShareMessage;
import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.Rosters;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.ArticleDetailsDP;
import com.garlavo.collegesports.ui.activity.impl.SaveArticlesActivity;
import com.garlavo.collegesports.ui.fragment.CSBaseDispatcherFragment;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.collegesports.ui.widget.SwipeRefreshLayout;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.framework.ui.util.NLViews;

import java.util.List;
import java.util.Map;

public class ArticleDetailsDispatcherFragment extends CSBaseDispatcherFragment {

    /**
     * Both keys hold the same string values as the matching constants in ArticleDetailsFragment,
     * so a bundle written with either class's constants is read the same way by both.
     */
    public static final String EXTRA_MODE = "com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment.intent.extra.MODE";

    public static final String EXTRA_ARTICLE_ID = "com.garlavo.collegesports.ui.fragment.impl.ArticleDetailsFragment.intent.extra.ARTICLE_ID";

    /**
     * Mode values stored under EXTRA_MODE; in this class only MODE_ARTICLE_ID is ever written.
     */
    public static final int MODE_ARTICLE = 0;

    public static final int MODE_ARTICLE_ID = 1;

    /**
     * Loading view that takes mContent's place until the first successful load; it also shows the
     * error message and takes the refresh gesture.
     */
    private LoadingLayout mLoading;
    private View mContent;

    private View mRelated;

    private String mArticleId;

    private FragmentCallback mFragmentCallback;
    private ArticleDetailsDP mDataProvider;

    /**
     * Writing EXTRA_MODE here makes onCreate skip the menu lookup and read the id straight from
     * the arguments.
     */
    public static ArticleDetailsDispatcherFragment newInstance(String articleId) {
        ArticleDetailsDispatcherFragment instance = new ArticleDetailsDispatcherFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_MODE, MODE_ARTICLE_ID);
        arguments.putString(EXTRA_ARTICLE_ID, articleId);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        // The provider is bound to this fragment and must exist before onViewCreated starts the
        // load.
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, ArticleDetailsDP.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
        // Destroyed and dropped here, so a later attach builds a fresh provider.
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean contained = getArguments().containsKey(EXTRA_MODE);
        // Without a mode the arguments must hold a DynamicMenu; for params {"ACID" -> "42"} the
        // mode becomes 1 and the id "42". With null params nothing is written and mArticleId ends
        // up null.
        if (!contained) {
            // No mode given: take the article id from the menu parameters
            DynamicMenu menu = (DynamicMenu) getArguments().getSerializable("com.garlavo.collegesports.intent.extra.MENU");
            Map<String, String> params = menu.getParams();
            if (params != null) {
                String articleId = params.get("ACID");
                // Writing back into the arguments means that when the fragment is recreated with
                // its arguments, EXTRA_MODE is present and the menu is not read again.
                getArguments().putInt(EXTRA_MODE, MODE_ARTICLE_ID);
                getArguments().putString(EXTRA_ARTICLE_ID, articleId);
            }
        }
        mArticleId = getArguments().getString(EXTRA_ARTICLE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up first because setContentShown and the callbacks need mLoading and
        // mContent. The loader is then shown without animation.
        initComponent(view);
        setContentShown(false, false);
        // setLoaded(false) resets the callback's flag, so onPreExecute and onError treat this as a
        // first load. The call returns the callback itself, which is passed on.
        mDataProvider.loadArticleDetails(mArticleDetailsCallback.setLoaded(false), mArticleId);
    }

    @Override
    public boolean onInflateState(CSBaseFragment.FragmentState state) {
        // Before the first load mTitle is null, so the state gets an empty title.
        state.title = null != mTitle ? mTitle : "";
        return true;
    }

    private String mTitle;

    /**
     * Set only for Article results, so the share button does nothing while a roster is shown.
     */
    private Article mArticle;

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

    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Reuses the callback without resetting its loaded flag, so after one success a
            // refresh cannot bring the loader back.
            mDataProvider.loadArticleDetails(mArticleDetailsCallback, mArticleId);
        }

    };

    private final CSDataProviderCallback<Object> mArticleDetailsCallback = new CSDataProviderCallback<Object>() {

        @Override
        public void onPreExecute(DataProviderStatus status) {
            // A non-refresh load shows the flip indicator; only before the first success is the
            // loader also brought to front with its message hidden.
            final boolean showFlip = !status.isRefreshing();
            startRefreshing(showFlip);

            if (showFlip && !isLoaded()) {
                setContentShown(false, true);
                if (null != mLoading)
                    mLoading.setMessageShown(false);
            }
        }

        @Override
        public void onError(DataProviderStatus status) {
            stopRefreshing();

            // On error before any success the loader stays in front with its message shown. After
            // a success the loaded content is left in place.
            if (!status.isRefreshing() && !isLoaded()) {
                setContentShown(false, true);
                if (null != mLoading)
                    mLoading.setMessageShown(true);
            }
        }

        @Override
        public void onPostExecute(Object object, DataProviderStatus status) {
            // Marked loaded first, so later errors or reloads keep this content in front.
            setLoaded(true);

            stopRefreshing();

            setContentShown(true, true);

            Fragment fragment = null;

            // An Article is embedded with a null contents list; a roster's title is first and last
            // name joined by a space, e.g. "Jane" and "Doe" give "Jane Doe".
            if (object instanceof Article) {
                mArticle = (Article) object;
                fragment = ArticleDetailsFragment.newInstance((Article) object, null);
                mTitle = ((Article) object).getTitle();
            } else if (object instanceof Rosters.Roster) {
                fragment = RosterDetailsFragment.newInstance((Rosters.Roster) object);
                mTitle = ((Rosters.Roster) object).getFirstName() + " " + ((Rosters.Roster) object).getLastName();
            }

            // Any other result type replaces no child and keeps the old title, but the content
            // container is still shown.
            if (null != fragment) {
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The child goes into the android.R.id.content container, the same view held in
                // mContent.
                ft.replace(android.R.id.content, fragment);
                ft.commit();
            }

            // Called after mTitle changes so the new title can be gathered again through
            // onInflateState.
            invalidateFragmentState();
        }

    };

    private void initComponent(View view) {
        NLViews.setOnClickListener(view.findViewById(R.id.share), mClickListener);
        mContent = view.findViewById(android.R.id.content);
        mRelated = view.findViewById(R.id.related);
        NLViews.setOnClickListener(mRelated, mClickListener);
        mLoading = (LoadingLayout) view.findViewById(android.R.id.empty);
        // Pulling to refresh on the loading view reruns the same article load.
        mLoading.setOnRefreshListener(mOnRefreshListener);
    }

    /**
     * The indicator is turned on only when showFlip is true; false leaves it off.
     */
    void startRefreshing(boolean showFlip) {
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
        if (shown)
            NLViews.flip(mContent, mLoading, animate);
        else
            NLViews.flip(mLoading, mContent, animate);
    }

    /**
     * Implemented by the host and looked up in onAttach; receives the related-content groups when
     * the related button is clicked.
     */
    public interface FragmentCallback {

        void onShowRelatedContentsRequested(List<TypedGroup<RelatedContents.RelatedContent>> relatedContents);

    }

}
