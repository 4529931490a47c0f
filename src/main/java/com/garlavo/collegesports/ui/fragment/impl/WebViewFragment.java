/*
 * Shows a web page in a WebView, configured by a BrowserOptions object that onCreate builds either
 * from serialized arguments (newInstance) or from the url and browser params of a DynamicMenu.
 * Bits of that object's flags drive behaviour: 1 turns on zoom settings, 2 shows the navigation
 * bar and changes back handling, 4 rewrites PDF links, and 8 makes the page title the fragment
 * title. LoadingWebViewClient and the chrome client feed page start, finish, error and progress
 * into the progress bar and NavigationHolder. onCreate must run before the view-stage methods,
 * which read mBrowserOptions without a null check.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.bean.BrowserOptions;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.collegesports.ui.fragment.CSBaseWebViewFragment;
import com.garlavo.collegesports.util.PDFUtil;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.ui.util.NLViews;

import java.util.Map;

public class WebViewFragment extends CSBaseWebViewFragment {

    /**
     * Argument key for the browser options.
     */
    public static final String EXTRA_BROWSER_OPTIONS = "com.garlavo.collegesports.ui.fragment.impl.WebViewFragment.intent.extra.BROWSER_OPTIONS";

    /**
     * Argument key that selects how generateBrowserOptions reads the arguments; when the key is
     * absent, PARAMS_MODE_MENU is used.
     */
    public static final String EXTRA_PARAMS_MODE = "com.garlavo.collegesports.ui.fragment.impl.WebViewFragment.intent.extra.PARAMS_MODE";

    /**
     * When Selected Menu is provided.
     */
    public static final int PARAMS_MODE_MENU = 0;

    /**
     * When Browser options are provided.
     */
    public static final int PARAMS_MODE_ARGUMENTS = 1;

    /** The maximum value of the progress bar. */
    private static final int MAX_PROGRESS = 100;

    /**
     * Returned by getWebViewClient, so a subclass can override that method to install a different
     * client.
     */
    private final WebViewClient mWebViewClient = new LoadingWebViewClient();

    /**
     * Forwards page title and load progress from the WebView into this fragment.
     */
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title is used only when flag 8 is set; after storing it,
            // invalidateFragmentState is called so that onInflateState can report the new mTitle.
            if (mBrowserOptions != null && mBrowserOptions.checkFlags(8)) {
                mTitle = title;
                invalidateFragmentState();
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            WebViewFragment.this.onProgressChanged(newProgress);
        }
    };
    /**
     * Null until initComponent runs, which is why the loading callbacks check it.
     */
    private NavigationHolder mNavigation;

    private String mTitle;
    private BrowserOptions.InternalBrowserOptions mBrowserOptions;
    private ProgressBar mProgress;

    /**
     * Puts PARAMS_MODE_ARGUMENTS in the arguments, so generateBrowserOptions reads the serialized
     * options back instead of looking for a menu.
     */
    public static WebViewFragment newInstance(BrowserOptions.InternalBrowserOptions browserOptions) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_PARAMS_MODE, PARAMS_MODE_ARGUMENTS);
        arguments.putSerializable(EXTRA_BROWSER_OPTIONS, browserOptions);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = null;
        mBrowserOptions = generateBrowserOptions();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the sports action item if another menu contribution added it; the null check
        // covers menus without that item.
        MenuItem item = menu.findItem(R.id.app_actionbar_menu_sports);
        if (null != item) {
            item.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);

        String link = mBrowserOptions.getLink();
        // When flag 4 is set and PDFUtil recognises a PDF link, the URL is rewritten by
        // getGoogleDocLink before loading; other links load unchanged.
        if (mBrowserOptions.checkFlags(4) && PDFUtil.isPDFLink(link)) {
            link = PDFUtil.getGoogleDocLink(link);
        }
        getWebView().loadUrl(link);
    }

    private void initComponent(View view) {
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mProgress.setMax(MAX_PROGRESS);
        mNavigation = new NavigationHolder(view, getWebView());
        // The navigation bar is visible only when flag 2 is set.
        mNavigation.setSupported(mBrowserOptions.checkFlags(2));
    }

    @Override
    public boolean onBackPressed() {
        // Without the navigation bar (flag 2 unset), hardware back first walks the WebView history
        // and consumes the event; with the bar, back goes straight to the base handling, because
        // the bar's own backward button covers history.
        if (!mBrowserOptions.checkFlags(2)) {
            WebView webView = getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onInflateState(CSBaseFragment.FragmentState state) {
        // With flag 8, the title is mTitle, which stays null until the first onReceivedTitle; true
        // is returned so the base class does not supply its own title.
        if (mBrowserOptions != null && mBrowserOptions.checkFlags(8)) {
            state.title = mTitle;
            return true;
        }
        return super.onInflateState(state);
    }

    protected WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    @Override
    protected void onInitializeWebView(WebView webView, WebSettings settings) {
        super.onInitializeWebView(webView, settings);
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(mWebChromeClient);

        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        settings.setDomStorageEnabled(true);

        // One flag drives all three settings together: pinch zoom, the page's wide viewport, and
        // overview mode, which fits the page to the screen width.
        boolean zoom = mBrowserOptions.checkFlags(1);
        settings.setSupportZoom(zoom);
        settings.setUseWideViewPort(zoom);
        settings.setLoadWithOverviewMode(zoom);
    }

    /**
     * Called from onPageStarted; the null checks cover calls made before initComponent has set the
     * views.
     */
    protected void onStartLoading() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        if (mNavigation != null) {
            mNavigation.setLoading(true);
        }
    }

    /**
     * Called on both page finish and load error, so the progress bar hides and the stop button
     * disables in either case.
     */
    protected void onStopLoading() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if (mNavigation != null) {
            mNavigation.setLoading(false);
        }
    }

    void onProgressChanged(int newProgress) {
        if (mProgress != null) {
            mProgress.setProgress(newProgress);
        }
    }

    /**
     * Requires arguments to be set. In menu mode, flags 1, 2 and 4 are the defaults, and when the
     * menu has params, the link comes from "url" and the flags from the "browser" value. If params
     * is null, no link is set. In argument mode, the serialized object is returned as stored.
     */
    private BrowserOptions.InternalBrowserOptions generateBrowserOptions() {
        Bundle arguments = getArguments();
        int paramsMode = arguments.getInt(EXTRA_PARAMS_MODE, PARAMS_MODE_MENU);

        BrowserOptions.InternalBrowserOptions browserOptions;
        if (paramsMode == PARAMS_MODE_MENU) {
            browserOptions = new BrowserOptions.InternalBrowserOptions();

            // fill in default options
            browserOptions.addFlags(1);
            browserOptions.addFlags(2);
            browserOptions.addFlags(4);

            // The menu argument is cast without a check, so menu mode expects a DynamicMenu under
            // this key.
            DynamicMenu menu = (DynamicMenu) arguments.get("com.garlavo.collegesports.intent.extra.MENU");
            Map<String, String> params = menu.getParams();
            if (params != null) {
                // reset link
                browserOptions.setLink(params.get("url"));
                // add flags
                browserOptions.setFlags(params.get("browser"));
            }
        } else {
            browserOptions = (BrowserOptions.InternalBrowserOptions) arguments.getSerializable(EXTRA_BROWSER_OPTIONS);
        }
        return browserOptions;
    }

    protected class LoadingWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the request instead of proceeding with the load.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onStartLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onStopLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            onStopLoading();
        }
    }

    /**
     * Wraps the stop, refresh, forward and backward controls, a loading indicator and the bar
     * container, and keeps them in step with the WebView's loading state and history.
     */
    private static class NavigationHolder {

        final View mStop;
        final View mLoading;
        final View mRefresh;
        final View mForward;
        final View mBackward;
        final View mNavigation;

        final WebView mWebView;

        /**
         * Dispatches by view id to the matching WebView action; ids other than the four buttons do
         * nothing.
         */
        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.backward:
                        mWebView.goBack();
                        break;
                    case R.id.forward:
                        mWebView.goForward();
                        break;
                    case R.id.refresh:
                        mWebView.reload();
                        break;
                    case R.id.stop:
                        mWebView.stopLoading();
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Only the four buttons get click listeners; mLoading and mNavigation are toggled only by
         * setLoading and setSupported.
         */
        NavigationHolder(View root, WebView webView) {
            mWebView = webView;
            mStop = root.findViewById(R.id.stop);
            mLoading = root.findViewById(R.id.loading);
            mRefresh = root.findViewById(R.id.refresh);
            mForward = root.findViewById(R.id.forward);
            mBackward = root.findViewById(R.id.backward);
            mNavigation = root.findViewById(R.id.navigation);

            NLViews.setOnClickListener(mStop, mOnClickListener);
            NLViews.setOnClickListener(mRefresh, mOnClickListener);
            NLViews.setOnClickListener(mForward, mOnClickListener);
            NLViews.setOnClickListener(mBackward, mOnClickListener);

            // Starts in the not-loading state, with refresh shown and stop disabled, until the
            // first onPageStarted.
            setLoading(false);
        }

        void setSupported(boolean supported) {
            mNavigation.setVisibility(supported ? View.VISIBLE : View.GONE);
        }

        /**
         * Stop is enabled and the spinner shown only while loading, and refresh takes the
         * spinner's place otherwise. Forward and backward are re-read from history only here, so
         * their enabled state refreshes each time loading starts or stops.
         */
        void setLoading(boolean loading) {
            mStop.setEnabled(loading);
            mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            mRefresh.setVisibility(loading ? View.GONE : View.VISIBLE);
            mForward.setEnabled(mWebView.canGoForward());
            mBackward.setEnabled(mWebView.canGoBack());
        }
    }

}
