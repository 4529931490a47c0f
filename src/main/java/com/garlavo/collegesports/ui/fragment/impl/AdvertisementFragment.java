/*
 * Shows one advertisement at a time as HTML in the inherited web view, as an image with a
 * click-through URL, or as a Google Mobile Ads AdView, and reports loading state to an
 * AdvertisementLayout container. showAdvertisement takes the next ad from AdvertisementManager,
 * picks a mode from the ad's fields, stores it in mAdvertisementMode and hands off to one of the
 * three show methods. The WebViewClient, the image fetch callback and the AdListener all report
 * through setAdvertisementLoaded, which ignores reports from any loader other than the current
 * mode. The view fields are looked up in onViewCreated, so the show methods rely on the view
 * having been created.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garlavo.android.v7.R;
import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.assist.DataBuilder;
import com.garlavo.collegesports.bean.Ads;
import com.garlavo.collegesports.ui.fragment.CSBaseWebViewFragment;
import com.garlavo.collegesports.ui.widget.AdvertisementLayout;
import com.garlavo.collegesports.util.CommonUtil;
import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.framework.ui.util.NLViews;

/**
 * {@link AdvertisementFragment} is used to show an advertisement.
 * Now, an advertisement can be shown in three different form:
 * 1.Image advertisement.
 * 2.HTML advertisement.
 * 3.Advertisement created by {@link AdView} in the format of {@link View}.
 */
public class AdvertisementFragment extends CSBaseWebViewFragment {

    /**
     * NONE means no ad is chosen; the other three values name the loader whose callbacks may
     * update the container's loaded state.
     */
    private static final int ADVERTISEMENT_MODE_NONE = 0;
    private static final int ADVERTISEMENT_MODE_WEB = 1;
    private static final int ADVERTISEMENT_MODE_IMAGE = 2;
    private static final int ADVERTISEMENT_MODE_AD_VIEW = 3;

    private ImageView mImage;
    private FrameLayout mAdViewContainer;
    private AdvertisementLayout mContainer;

    /**
     * Reset to NONE when the view is created and at the start of each showAdvertisement call, then
     * compared in setAdvertisementLoaded to drop callbacks from a loader that is no longer
     * current.
     */
    private int mAdvertisementMode;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.image:
                    // The image's tag holds the click-through URL stored by
                    // showAdvertisementByImage, so a tap opens that URL through
                    // CommonUtil.openBrower.
                    CommonUtil.openBrower(getActivity(), (String) view.getTag());
                    break;
            }
        }
    };

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops the load of a page with an SSL error instead of
            // proceeding with it.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A page start or a load error marks the web ad as not loaded; only onPageFinished
            // marks it as loaded.
            setAdvertisementLoaded(ADVERTISEMENT_MODE_WEB, false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            setAdvertisementLoaded(ADVERTISEMENT_MODE_WEB, false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setAdvertisementLoaded(ADVERTISEMENT_MODE_WEB, true);
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A window opened by the ad content gets a throwaway WebView whose first page start
            // opens that URL in the external browser and stops loading, so pop-ups never render
            // inside the fragment.
            WebView newWindowWebView = new WebView(view.getContext());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

            newWindowWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    CommonUtil.openBrower(view.getContext(), url);
                    view.stopLoading();
                }
            });

            // Handing the new WebView back through the transport and sending the message completes
            // the window request; returning true tells WebView that a window was created.
            transport.setWebView(newWindowWebView);
            resultMsg.sendToTarget();
            return true;
        }
    };

    private final AdListener mAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A no-fill error is still reported as loaded, while every other error code is
            // reported as not loaded.
            if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                setAdvertisementLoaded(ADVERTISEMENT_MODE_AD_VIEW, true);
            } else {
                setAdvertisementLoaded(ADVERTISEMENT_MODE_AD_VIEW, false);
            }
        }

        @Override
        public void onAdLoaded() {
            setAdvertisementLoaded(ADVERTISEMENT_MODE_AD_VIEW, true);
        }
    };

    private final ImageFetchingCallback mImageFetchingCallback = new ImageFetchingCallback() {
        @Override
        public void onFetchingStarted(ImageTask task) {
            // Clearing the bitmap at fetch start and on failure keeps an earlier ad's image from
            // staying on screen.
            resetBitmap(task, null);
            setAdvertisementLoaded(ADVERTISEMENT_MODE_IMAGE, false);
        }

        @Override
        public void onFetchingFailed(ImageTask task, int reason) {
            resetBitmap(task, null);
            setAdvertisementLoaded(ADVERTISEMENT_MODE_IMAGE, false);
        }

        @Override
        public void onFetchingCompleted(ImageTask task, Bitmap bitmap) {
            resetBitmap(task, bitmap);
            setAdvertisementLoaded(ADVERTISEMENT_MODE_IMAGE, true);
        }

        // Cancellation leaves both the view and the loaded state unchanged.
        @Override
        public void onFetchingCanceled(ImageTask task) {

        }

        private void resetBitmap(ImageTask task, Bitmap bitmap) {
            if (task.view == null) {
                return;
            }

            // An ImageView target gets the bitmap as its content; any other view gets it as a
            // background drawable.
            if (task.view instanceof ImageView) {
                final ImageView image = (ImageView) task.view;
                image.setImageBitmap(bitmap);
            } else {
                task.view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    };

    public AdvertisementFragment() {

    }

    public static AdvertisementFragment newInstance() {
        return new AdvertisementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.garlavo.android.collegesports.basename.R.layout.fragment_advertisement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starting at NONE makes setAdvertisementLoaded ignore every loader callback until
        // showAdvertisement picks a mode.
        mAdvertisementMode = ADVERTISEMENT_MODE_NONE;

        initComponent(view);
    }

    private void initComponent(View container) {
        mImage = (ImageView) container.findViewById(R.id.image);
        NLViews.setOnClickListener(mImage, mOnClickListener);

        mAdViewContainer = (FrameLayout) container.findViewById(com.garlavo.android.collegesports.basename.R.id.ad_view_container);
        mContainer = (AdvertisementLayout) container.findViewById(com.garlavo.android.collegesports.basename.R.id.container);
    }

    @Override
    protected void onInitializeWebView(WebView webView, WebSettings settings) {
        super.onInitializeWebView(webView, settings);
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mWebChromeClient);
    }

    public void showAdvertisement(Fragment fragment) {
        mAdvertisementMode = ADVERTISEMENT_MODE_NONE;

        // Mode NONE always passes the filter in setAdvertisementLoaded, so the container is marked
        // not loaded before the new ad is chosen.
        setAdvertisementLoaded(ADVERTISEMENT_MODE_NONE, false);

        final AdvertisementManager manager = AdvertisementManager.getDefault();

        // When ads are disabled or the manager returns null, nothing is shown and the mode stays
        // NONE.
        if (manager.isAdvertisementEnabled(1)) {
            final Ads.Ad ad = manager.nextAdvertisement();

            if (ad != null) {
                if (mContainer != null) {
                    mContainer.setAdvertisementSize(1, ad.getWidth(), ad.getHeight());
                }

                final String html = ad.getHtml();

                // Blank HTML means an image ad, which needs both a non-blank image URI and a
                // non-blank click URL, or the mode stays NONE; HTML with a defineSlot ad unit
                // becomes an AdView, and any other HTML is rendered in the web view.
                if (html == null || html.trim().length() == 0) {
                    final String image = ad.getImage();
                    final String url = ad.getUrl();

                    if (image != null && image.trim().length() != 0 && url != null && url.trim().length() != 0) {
                        mAdvertisementMode = ADVERTISEMENT_MODE_IMAGE;
                        showAdvertisementByImage(image, url);
                    }
                } else {
                    final String adUnit = getAdUnit(html);

                    if (!TextUtils.isEmpty(adUnit)) {
                        mAdvertisementMode = ADVERTISEMENT_MODE_AD_VIEW;
                        showAdvertisementByAdUnit(adUnit, ad.getWidth(), ad.getHeight());
                    } else {
                        mAdvertisementMode = ADVERTISEMENT_MODE_WEB;
                        showAdvertisementByHtml(html);
                    }
                }
            }
        }

        // The container is told whether any mode was chosen, so an ad that matched none of the
        // forms leaves it unsupported.
        if (mContainer != null) {
            mContainer.setAdvertisementSupported(mAdvertisementMode != ADVERTISEMENT_MODE_NONE);
        }
    }

    /**
     * Returns the first single-quoted string after "defineSlot", or null if "defineSlot" or either
     * quote is missing; for "googletag.defineSlot('/12/ab', [320, 50])" the quotes enclose
     * "/12/ab", which is returned. The closing-quote search starts two characters past the opening
     * quote, so the unit must be at least one character long.
     */
    private String getAdUnit(String html) {
        String adUnit = null;

        final int indexDefineSlot = html.indexOf("defineSlot");
        if (indexDefineSlot != -1) {
            final int indexAdUnitStart = html.indexOf("'", indexDefineSlot);
            if (indexAdUnitStart != -1) {
                final int indexAdUnitEnd = html.indexOf("'", indexAdUnitStart + 2);

                if (indexAdUnitEnd != -1) {
                    adUnit = html.substring(indexAdUnitStart + 1, indexAdUnitEnd);
                }
            }
        }

        return adUnit;
    }

    public void hideAdvertisement() {
        if (mContainer != null) {
            mContainer.setAdvertisementSupported(false);
        }
    }

    private void showAdvertisementByAdUnit(String adUnit, int width, int height) {
        // In this mode only the AdView container is visible.
        NLViews.setVisible(getWebView(), false);
        NLViews.setVisible(mImage, false);
        NLViews.setVisible(mAdViewContainer, true);

        // Each call builds a fresh AdView sized from the ad's width and height, and it replaces
        // whatever the container held before.
        final AdView adView = new AdView(getActivity());
        adView.setAdUnitId(adUnit);
        adView.setAdSize(new AdSize(width, height));
        adView.setAdListener(mAdListener);

        mAdViewContainer.removeAllViews();
        mAdViewContainer.addView(adView);

        final AdRequest.Builder adReq = new AdRequest.Builder();
        final AdRequest adRequest = adReq.build();

        // The load result arrives in mAdListener, which maps it onto the container's loaded state.
        adView.loadAd(adRequest);
    }

    public void showAdvertisementByHtml(String html) {
        final WebView web = getWebView();

        NLViews.setVisible(web, true);
        NLViews.setVisible(mImage, false);
        NLViews.setVisible(mAdViewContainer, false);

        if (web != null) {
            // The ad HTML is wrapped by generateData and loaded with an empty base URL;
            // mWebViewClient then reports the loaded state.
            web.loadDataWithBaseURL("", generateData(html), "text/html", "UTF-8", null);
        }
    }

    public void showAdvertisementByImage(String image, String url) {
        final ImageView view = mImage;
        NLViews.setVisible(getWebView(), false);
        NLViews.setVisible(view, true);
        NLViews.setVisible(mAdViewContainer, false);

        if (view != null) {
            // The tag carries the click URL that mOnClickListener opens.
            view.setTag(url);

            // The task comes from the base class; its outcome is reported through
            // mImageFetchingCallback, which fills the view and updates the loaded state.
            final ImageTask task = obtainImageTask();

            task.uri = image;
            task.view = view;
            task.callback = mImageFetchingCallback;

            fetchImage(task);
        }
    }

    private void setAdvertisementLoaded(int mode, boolean loaded) {
        // NONE always passes; otherwise only the current mode's loader may update the container,
        // so a late image completion after a switch to a web ad returns here with no effect.
        if (mode != ADVERTISEMENT_MODE_NONE && mode != mAdvertisementMode) {
            return;
        }

        if (mContainer != null) {
            mContainer.setAdvertisementLoaded(loaded);
        }
    }

    private String generateData(String html) {
        final DataBuilder builder = new DataBuilder();
        // Reads the raw advertisement template and supplies the ad HTML as its "html" parameter;
        // the built string is the page loaded into the web view.
        builder.appendDocument(getResources(), com.garlavo.android.collegesports.basename.R.raw.template_advertisement);
        builder.putParam("html", html);
        return builder.build();
    }
}
