/*
 * Hosts a web page with a user-adjustable font size and intercepts every link tapped inside it.
 * The base class hands over the WebView once the view exists, and this class then installs its own
 * WebViewClient so each navigation goes through redirect. Article and photo album links are passed
 * to the host's FragmentCallback, and any other link opens in an internal browser. A popup seek
 * bar picks a FontSizeManager size, which is stored globally and applied to the WebView's default
 * and fixed font sizes.
 */
package com.garlavo.collegesports.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.FontSizeManager;
import com.garlavo.collegesports.assist.URIMatcher;
import com.garlavo.collegesports.bean.BrowserOptions;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.ui.util.NLViews;
import com.garlavo.media.control.impl.CommonPopupLayout;

public class CSBaseWebViewDetailsFragment extends CSBaseWebViewFragment{

    /**
     * Built on the first tap of the font size button and reused after that; onDestroyView
     * dismisses and clears it, so a recreated view builds a fresh popup.
     */
    private CommonPopupLayout mFontPopup;

    /**
     * Resolved through FragmentUtil.getCallback in onAttach and cleared in onDetach; redirect
     * checks for null, so article and album links tapped while detached are dropped.
     */
    private FragmentCallback mFragmentCallback;

    /**
     * Receives ids taken from the query strings of article and photo album links.
     */
    public interface FragmentCallback {

        void onShowArticleRequest(String articleId);

        void onShowPhotoAlbumRequest(String albumId);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
        // Runs after super.onViewCreated, whose ensureLayout has already found the WebView and
        // called onInitializeWebView, so getWebSettings can reach the settings here.
        onFontSizeChanged(FontSizeManager.getDefault().getCurrentFontSize());
    }

    private void initComponent(View view) {
        NLViews.setOnClickListener(view.findViewById(R.id.font_size), mOnClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mFontPopup != null) {
            mFontPopup.dismissPopup();
            mFontPopup = null;
        }
    }

    /**
     * Called by the base class once for each newly found WebView. Zoom and wide viewport are
     * turned off so text size comes from the font settings below.
     */
    @Override
    protected void onInitializeWebView(WebView webView, WebSettings webSettings) {
        super.onInitializeWebView(webView, webSettings);
        webView.setWebViewClient(mWebViewClient);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);
    }

    /**
     * Stores the choice before applying it, so the next page and the seek bar's starting position
     * both use it. The fixed and proportional default font sizes get the same dimension.
     */
    protected void onFontSizeChanged(FontSizeManager.FontSize fontSize) {
        FontSizeManager.getDefault().setCurrentFontSize(fontSize);
        int fontSizeDimension = fontSize.dimension(getResources());
        WebSettings webSettings = getWebSettings();
        webSettings.setDefaultFixedFontSize(fontSizeDimension);
        webSettings.setDefaultFontSize(fontSizeDimension);
    }

    /**
     * Always returns true, so the WebView never loads a tapped link itself. A URL whose last path
     * segment is ViewArticle.dbml with an atclid query goes to onShowArticleRequest, and the same
     * pattern with PhotoAlbum.dbml and palbid goes to onShowPhotoAlbumRequest. Each receives the
     * value from getMatchedQueryParameters.
     */
    protected boolean redirect(String url) {
        URIMatcher matcher = URIMatcher.parse(url);
        // When parse returns null or matchAll matches the given address, nothing is opened.
        if (matcher != null && !matcher.matchAll("https://twitter.com/i/jot")) {
            if (matcher.matchLastPathSegmentAndQuery("ViewArticle.dbml", "atclid")) {
                String articleId = matcher.getMatchedQueryParameters();
                if (articleId != null && mFragmentCallback != null) {
                    mFragmentCallback.onShowArticleRequest(articleId);
                }
            } else if (matcher.matchLastPathSegmentAndQuery("PhotoAlbum.dbml", "palbid")) {
                String photoAlbumId = matcher.getMatchedQueryParameters();
                if (photoAlbumId != null && mFragmentCallback != null) {
                    mFragmentCallback.onShowPhotoAlbumRequest(photoAlbumId);
                }
            } else {
                // Any other parsed link opens in the internal browser with these four flags set.
                BrowserOptions.InternalBrowserOptions options = new BrowserOptions.InternalBrowserOptions();
                options.setLink(url);
                options.addFlags(1);
                options.addFlags(2);
                options.addFlags(4);
                options.addFlags(8);
                openBrowser(options);
            }
        }
        return true;
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning redirect's true result means the host has handled every URL.
            return redirect(url);
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.font_size:
                    if (mFontPopup == null) {
                        // The seek bar is set up only when the popup is created. Its range runs to
                        // FontSize.max() and its start comes from the stored size's index.
                        mFontPopup = CommonPopupLayout.from(getActivity(), R.layout.comp_font_size_popup);
                        SeekBar seekBar = (SeekBar) mFontPopup.findViewById(R.id.seek_bar);
                        seekBar.setMax(FontSizeManager.FontSize.max());
                        seekBar.setProgress(FontSizeManager.getDefault().getCurrentFontSize().index());
                        seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
                    }
                    mFontPopup.showPopup(view);
                    break;
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags apply a size. The setProgress call during popup setup reports
            // fromUser as false, so it does not save a size again.
            if (fromUser) {
                onFontSizeChanged(FontSizeManager.FontSize.get(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // No-op!
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // No-op!
        }
    };

}
