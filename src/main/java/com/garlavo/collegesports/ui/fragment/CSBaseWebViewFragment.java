/*
 * Finds the fragment's WebView lazily and configures it once for each created view. Lifecycle
 * callbacks and notifyLayoutChanged mark the layout dirty and drop the cached WebView. The next
 * getWebView or getWebSettings call looks up R.id.web_view in the current view and passes the
 * result to onInitializeWebView, which subclasses extend.
 */
package com.garlavo.collegesports.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlavo.android.collegesports.basename.R;

public class CSBaseWebViewFragment extends CSBaseFragment{

    protected static final int EVENT_ON_DESTROY_VIEW = 1;

    /**
     * True while mWebView must be looked up again from the current view.
     */
    private boolean mLayoutDirty;

    private WebView mWebView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onLayoutChanged();
        ensureLayout();
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the WebView reference is dropped while the view is torn down.
        onLayoutChanged();
        super.onDestroyView();
    }

    @SuppressWarnings("unused")
    public final void notifyLayoutChanged() {
        onLayoutChanged();
    }

    public WebView getWebView() {
        ensureLayout();
        return mWebView;
    }

    public WebSettings getWebSettings() {
        WebView webView = getWebView();
        // Returns null when there is no view yet or the layout lacks a WebView.
        return webView != null ? webView.getSettings() : null;
    }

    /**
     * Dropping the reference means a WebView from a destroyed view is never handed out after
     * onDestroyView.
     */
    protected void onLayoutChanged() {
        mLayoutDirty = true;
        mWebView = null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void onInitializeWebView(WebView webView, WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
    }

    protected WebView findWebView(View rootView) {
        // Yields null when R.id.web_view is missing or is not a WebView.
        return (rootView.findViewById(R.id.web_view) instanceof WebView ? (WebView) rootView.findViewById(R.id.web_view) : null);
    }

    private void ensureLayout() {
        if (mLayoutDirty) {
            View layoutView = getView();
            // With no view yet, the dirty flag stays set and the lookup is tried again on the next
            // call.
            if (layoutView != null) {
                // Cleared before the lookup, so a layout without a WebView is not searched again
                // until the layout changes.
                mLayoutDirty = false;
                mWebView = findWebView(layoutView);

                if (mWebView != null) {
                    onInitializeWebView(mWebView, mWebView.getSettings());
                }
            }
        }
    }

}
