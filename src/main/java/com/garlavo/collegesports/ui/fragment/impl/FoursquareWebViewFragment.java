/*
 * Runs a Foursquare sign-in page in the base web view and turns its redirect into a signed-in user
 * and, when a venue was given, a check-in. Cookies are cleared when the web view is set up, and
 * FoursquareWebViewClient checks each navigation for a URL that starts with the manager's callback
 * URL. On a match it stores the token taken from that URL and asks mDataProvider for the user.
 * mGetFoursquareUserCallback then either checks in at the venue passed to newInstance or calls
 * finish(). mDataProvider exists only between onAttach and onDetach.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.bean.BrowserOptions;
import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.FoursquareDP;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.Locale;

public class FoursquareWebViewFragment extends WebViewFragment {

	private static final String EXTRA_PARAMS_VENUE_ID = "com.garlavo.collegesports.ui.fragment.impl.FoursquareWebViewFragment.intent.extra.VENUE_ID";

	private final WebViewClient mWebViewClient = new FoursquareWebViewClient();

	private FoursquareDP mDataProvider;

	/**
	 * The venue id is optional. A null or empty id makes a successful sign-in end with finish()
	 * instead of a check-in.
	 */
	public static FoursquareWebViewFragment newInstance(BrowserOptions.InternalBrowserOptions options, String venueId) {
		Bundle args = new Bundle();
		args.putInt("com.garlavo.collegesports.ui.fragment.impl.WebViewFragment.intent.extra.PARAMS_MODE", 1);
		args.putSerializable("com.garlavo.collegesports.ui.fragment.impl.WebViewFragment.intent.extra.BROWSER_OPTIONS", options);
		args.putString(EXTRA_PARAMS_VENUE_ID, venueId);
		FoursquareWebViewFragment f = new FoursquareWebViewFragment();
		f.setArguments(args);
		return f;
	}

	public interface OnFoursquareAccountChangedListender {
		void onAuthenticationChanged(int state);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A new provider is created on each attach and destroyed in onDetach. Both the web client
		// and checkIn use it.
		mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(activity, this, FoursquareDP.class);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mDataProvider.destroy();
		mDataProvider = null;
	}

	@Override
	protected void onInitializeWebView(WebView webView, WebSettings webSettings) {
		super.onInitializeWebView(webView, webSettings);

		// 清除cookie
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		// Removing every cookie keeps the sign-in page from reusing a session left in the web view
		// by an earlier visit.
		cookieManager.removeAllCookie();
	}

	@Override
	protected WebViewClient getWebViewClient() {
		return mWebViewClient;
	}

    private final CSDataProviderCallback<FoursquareUser> mGetFoursquareUserCallback = new CSDataProviderCallback<FoursquareUser>(){

        @Override
        public void onPreExecute(DataProviderStatus status) {

        }

        @Override
        public void onError(DataProviderStatus status) {
            Toast.makeText(
                    getActivity(),
                    getString(R.string.FOURSQUARE_CHECK_IN_FAILED), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPostExecute(FoursquareUser result, DataProviderStatus status) {
            // The user is stored whether or not a check-in follows.
            FoursquareManager.getDefault().setUser(result);
            String venueId = getArguments().getString(EXTRA_PARAMS_VENUE_ID);
            if(!TextUtils.isEmpty(venueId)) {
                checkIn(venueId);
            } else {
                finish();
            }
        }
    };

    private final CSDataProviderCallback<String> mCheckInCallback = new CSDataProviderCallback<String>() {

        @Override
        public void onPreExecute(DataProviderStatus status) {

        }

        @Override
        public void onError(DataProviderStatus status) {
            FoursquareManager.getDefault().showCheckInFailedTip(getActivity());
        }

        @Override
        public void onPostExecute(String result, DataProviderStatus status) {
            // Unlike the failure path, the success tip is also given this fragment.
            FoursquareManager.getDefault().showCheckInSuccessTip(getActivity(), FoursquareWebViewFragment.this );
        }
    };

	protected class FoursquareWebViewClient extends LoadingWebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isCallbackUrl(url)) {
				// Everything after the first '=' is taken as the token; a callback URL without '='
				// or carrying an error parameter ends the sign-in instead.
				int eq = url.indexOf('=');
				// Example: a callback URL carrying "error=access_denied" fails here, and so does
				// one with no '=' at all. Both show the failure tip, call finish() and return
				// true, so the web view does not load the URL.
				if (eq < 0 || url.contains("error=")) {
					FoursquareManager.getDefault().showCheckInFailedTip(getActivity());
					finish();
					return true;
				}

				FoursquareManager.getDefault().setToken(url.substring(eq + 1));

                mDataProvider.getUser(null, mGetFoursquareUserCallback);

				// Returning true keeps the web view from loading the callback URL itself.
				return true;
			} else {
				// Any other URL is loaded by the web view as usual.
				return false;
			}
		}

		private boolean isCallbackUrl(String url) {
			String srcUrl = url.toLowerCase(Locale.US);
			String tagUrl = FoursquareManager.getDefault().getCallbackUrl().toLowerCase(Locale.US);
			return srcUrl.startsWith(tagUrl);
		}
	}

    /**
     * This runs only after the user has been fetched and stored. The result goes to
     * mCheckInCallback, which shows a success or failure tip.
     */
    private void checkIn(String venueId) {
        FoursquareUser.CheckInParams params = new FoursquareUser.CheckInParams();
        params.setVenueId(venueId);
        mDataProvider.checkIn(params, mCheckInCallback);
    }
}
