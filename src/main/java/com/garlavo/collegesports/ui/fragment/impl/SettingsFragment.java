/*
 * Shows the settings screen and routes each row tap either to the host or to an in-place action.
 * Rows that belong to the host (game alerts, login, upgrade, saved items, share, Foursquare login)
 * are passed on through FragmentCallback as a COMMAND_ value. Browser pages, the feedback email,
 * account logout and Foursquare logout are handled here. The account, upgrade and Foursquare
 * sections appear only when AuthenticationManager or FoursquareManager enables them. Their labels
 * are refreshed by listeners that are registered in onViewCreated and unregistered in
 * onDestroyView. The host callback is looked up in onAttach and cleared in onDetach.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.FoursquareManager;
import com.garlavo.collegesports.bean.BrowserOptions;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.collegesports.ui.widget.StretchLayout;
import com.garlavo.collegesports.util.CommonUtil;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.assist.AlertDialogHelper;
import com.garlavo.framework.ui.util.NLViews;

/**
 * A fragment to show settings
 */
public class SettingsFragment extends CSBaseFragment {

    /**
     * Command codes handed to FragmentCallback.onSettingsSelected; the host tells which row was
     * tapped only by these values, so they must stay distinct.
     */
    public static final int COMMAND_GAME_ALERTS = 1;
    public static final int COMMAND_ACCOUNT_LOGIN = 2;
    public static final int COMMAND_UPGRADE = 3;
    public static final int COMMAND_SAVED_ITEMS = 4;
    public static final int COMMAND_SHARE = 5;
    public static final int COMMAND_LOGIN_TO_FOURSQUARE = 6;


    /**
     * Implemented by the host that FragmentUtil.getCallback finds in onAttach; it receives one of
     * the COMMAND_ values per forwarded tap.
     */
    public static interface FragmentCallback {
        void onSettingsSelected(int command);
    }

    /**
     * Null while detached, which makes onSettingsSelected drop commands instead of failing.
     */
    private FragmentCallback mFragmentCallback;

    /**
     * Assigned only when the Foursquare service was enabled at view creation; otherwise both stay
     * null.
     */
    private View mLoginToFoursquare;
    private View mLogoutOfFoursquare;
    /**
     * Assigned only when isLoginRequested was true at view creation; onAccountChanged re-checks
     * that flag before touching them.
     */
    private TextView mAccount;
    private StretchLayout mStretchLogoutLoading;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click or listener event arriving after detach cannot reach the old
        // host.
        mFragmentCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enable action bar menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sports item may not be in this menu, hence the null check; hiding it before super
        // keeps that action off the settings screen.
        MenuItem item = menu.findItem(R.id.app_actionbar_menu_sports);
        if (item != null) {
            item.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init component
        initComponet(view);

        // register listeners
        final AuthenticationManager authenticationManager = AuthenticationManager.getDefault();
        // Listeners are tied to the view lifetime and must be removed in onDestroyView; otherwise
        // the shared managers would keep calling onAccountChanged against views of a destroyed
        // layout.
        authenticationManager.registerOnLogoutListener(mOnLogoutListener);
        authenticationManager.registerOnAuthenticationChangedListener(mOnAuthenticationChangedListener);
        FoursquareManager.getDefault().registerOnFoursquareAccountChangedListender(mOnFoursquareAccountChangedListender);
    }

    private void initComponet(View view) {
        // game alerts
        NLViews.setOnClickListener(view.findViewById(R.id.settings_game_alerts), mOnClickListener);
        // share app
        NLViews.setOnClickListener(view.findViewById(R.id.settings_share), mOnClickListener);
        // login/logout
        NLViews.setOnClickListener(view.findViewById(R.id.settings_account), mOnClickListener);
        // upgrade
        NLViews.setOnClickListener(view.findViewById(R.id.settings_upgrade), mOnClickListener);
        // saved items
        NLViews.setOnClickListener(view.findViewById(R.id.settings_saved_items), mOnClickListener);
        // terms
        NLViews.setOnClickListener(view.findViewById(R.id.settings_tos), mOnClickListener);
        // faq
        NLViews.setOnClickListener(view.findViewById(R.id.settings_faq), mOnClickListener);
        // feedback
        NLViews.setOnClickListener(view.findViewById(R.id.settings_feedback), mOnClickListener);
        // powered by
        NLViews.setOnClickListener(view.findViewById(R.id.settings_powered_by), mOnClickListener);
        // foursquare
        NLViews.setOnClickListener(view.findViewById(R.id.settings_login_to_foursquare), mOnClickListener);
        // Foursquare logout is confirmed here rather than forwarded: only the dialog's OK button
        // calls FoursquareManager.logout, and Cancel does nothing.
        NLViews.setOnClickListener(view.findViewById(R.id.settings_logout_of_foursquare), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.FOURSQUARE_LOGOUT_ALERT_TITLE);
                String message = getString(R.string.FOURSQUARE_LOGOUT_ALERT_MESSAGE);
                AlertDialogHelper helper = new AlertDialogHelper(getActivity(), title, message) {
                    @Override
                    public String getPositiveButton(Resources resources) {
                        return resources.getString(R.string.APP_DIALOG_BUTTON_OK);
                    }

                    @Override
                    public String getNegativeButton(Resources resources) {
                        return resources.getString(R.string.ALERT_EDIT_BOTTOM_ICON_CANCEL);
                    }

                    @Override
                    public void onPositiveButtonClick(DialogInterface dialogInterface) {
                        FoursquareManager.getDefault().logout();
                    }
                };
                AlertDialogHelper.show(helper);
            }
        });
        // version
        String format = getResources().getString(R.string.SETTINGS_LABEL_VERSION_FORMAT, generateVersion(), generateDeviceId());
        // The version line combines the package version name and the device id; either one is
        // shown as "Unknown" when it cannot be read.
        NLViews.setText((View) view.findViewById(R.id.settings_version), (CharSequence) format);

        // foursquare
        boolean foursquareEnabled = FoursquareManager.getDefault().isFoursquareServiceEnabled();
        NLViews.setVisible(view.findViewById(R.id.settings_foursquare), foursquareEnabled);
        // The two Foursquare rows are cached only when the section is visible;
        // onFoursquareAccountChanged then sets their initial visibility.
        if (foursquareEnabled) {
            mLoginToFoursquare = view.findViewById(R.id.settings_login_to_foursquare);
            mLogoutOfFoursquare = view.findViewById(R.id.settings_logout_of_foursquare);
            onFoursquareAccountChanged();
        }

        // account
        final boolean accountEnable = AuthenticationManager.getDefault().isLoginRequested();
        NLViews.setVisible(view.findViewById(R.id.settings_account_panel), accountEnable);

        // upgrade
        boolean upgradeEnable = AuthenticationManager.getDefault().isUpgradeRequested();
        NLViews.setVisible(view.findViewById(R.id.settings_upgrade_panel), upgradeEnable);

        // Account views are looked up only when the panel is shown, matching the isLoginRequested
        // guard in onAccountChanged.
        if (accountEnable) {
            mAccount = (TextView) view.findViewById(R.id.settings_account_text);
            mStretchLogoutLoading = (StretchLayout) view.findViewById(R.id.settings_stretch_logout_loading);
        }

        // update
        onAccountChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final AuthenticationManager authenticationManager = AuthenticationManager.getDefault();
        authenticationManager.unregisterOnLogoutListener(mOnLogoutListener);
        authenticationManager.unregisterOnAuthenticationChangedListener(mOnAuthenticationChangedListener);
        FoursquareManager.getDefault().unregisterOnFoursquareAccountChangedListender(mOnFoursquareAccountChangedListender);
    }

    /**
     * Shows Logout while authenticated or while a logout is still running, and Login otherwise.
     * The stretch loader is expanded only during logout. For example, authenticated=false and
     * progressing=true gives Logout with the loader open. It does nothing when login is not
     * requested.
     */
    private void onAccountChanged() {
        // update account state
        final AuthenticationManager authenticationManager = AuthenticationManager.getDefault();
        if (authenticationManager.isLoginRequested()) {
            boolean isAuthenticated = authenticationManager.isAuthenticated();
            boolean isLogoutProgressing = authenticationManager.isLogoutProgressing();
            mStretchLogoutLoading.setStretch(isLogoutProgressing, true);
            if (isAuthenticated || isLogoutProgressing) {
                mAccount.setText(R.string.SETTINGS_OPTION_LOGOUT);
            } else {
                mAccount.setText(R.string.SETTINGS_OPTION_LOGIN);
            }
        }
    }

    /**
     * Exactly one of the two rows is visible at a time: login when not authorized, logout when
     * authorized.
     */
    private void onFoursquareAccountChanged() {
        boolean isAuthorized = FoursquareManager.getDefault().isAuthorized();
        NLViews.setVisible(mLoginToFoursquare, !isAuthorized);
        NLViews.setVisible(mLogoutOfFoursquare, isAuthorized);
    }


    private void onSettingsSelected(int command) {
        if (mFragmentCallback != null) mFragmentCallback.onSettingsSelected(command);
    }

    /**
     * Reads versionName of this app's own package; a failed lookup or a null name both end as
     * "Unknown".
     */
    private String generateVersion() {
        String result = null;
        Context context = getActivity();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (result == null) {
            result = "Unknown";
        }

        return result;
    }

    /**
     * Falls back to "Unknown" when DeviceUtil returns null, so the version format always gets a
     * non-null value.
     */
    private String generateDeviceId() {
        String result = DeviceUtil.getDeviceId(getActivity());
        if (result == null) {
            result = "Unknown";
        }

        return result;
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; ids not listed here, including any reused view,
            // fall to default and do nothing.
            switch (v.getId()) {
                case R.id.settings_game_alerts:
                    onSettingsSelected(COMMAND_GAME_ALERTS);
                    break;

                case R.id.settings_account: {
                    final AuthenticationManager authenticationManager = AuthenticationManager.getDefault();
                    // Taps are ignored while a logout is running, so a second tap cannot start
                    // another. An authenticated user is logged out asynchronously, with progress
                    // arriving through mOnLogoutListener. Otherwise the host is asked to log in.
                    if (authenticationManager.isLoginRequested() && !authenticationManager.isLogoutProgressing()) {
                        if (authenticationManager.isAuthenticated()) {
                            authenticationManager.logoutAsync();
                        } else {
                            onSettingsSelected(COMMAND_ACCOUNT_LOGIN);
                        }
                    }
                    break;
                }

                case R.id.settings_upgrade:
                    onSettingsSelected(COMMAND_UPGRADE);
                    break;

                case R.id.settings_login_to_foursquare:
                    onSettingsSelected(COMMAND_LOGIN_TO_FOURSQUARE);
                    break;

                case R.id.settings_saved_items:
                    onSettingsSelected(COMMAND_SAVED_ITEMS);
                    break;

                case R.id.settings_share:
                    onSettingsSelected(COMMAND_SHARE);
                    break;

                case R.id.settings_tos: {
                    // Browser options come from the "browser" param of the page's config key, the
                    // link from that key's URL, and the title from a string resource; FAQ below
                    // follows the same steps.
                    BrowserOptions options = BrowserOptions.parse(ConfigurationManager.NLConfigurations.getParam("nl.app.tos", "browser"));
                    options.setLink(ConfigurationManager.NLConfigurations.getUrl("nl.app.tos"));
                    options.setTitle(getResources(), R.string.ACTION_BAR_TITLE_TOS);
                    openBrowser(options);
                    break;
                }

                case R.id.settings_faq: {
                    BrowserOptions options = BrowserOptions.parse(ConfigurationManager.NLConfigurations.getParam("nl.app.faq", "browser"));
                    options.setLink(ConfigurationManager.NLConfigurations.getUrl("nl.app.faq"));
                    options.setTitle(getResources(), R.string.ACTION_BAR_TITLE_FAQ);
                    openBrowser(options);
                    break;
                }

                case R.id.settings_feedback: {

                    // Builds a single-recipient email from the "nl.app.info" config with the
                    // configured subject and no body.
                    String[] addresses = new String[1];
                    addresses[0] = ConfigurationManager.NLConfigurations.getParam("nl.app.info", "email.to");
                    String subject = ConfigurationManager.NLConfigurations.getParam("nl.app.info", "email.subject");
                    String chooserTitle = getString(R.string.APP_EMAIL_CHOOSER_TEXT);
                    CommonUtil.sendEmail(getActivity(), addresses, subject, null, chooserTitle);
                    break;
                }

                case R.id.settings_powered_by:
                    // Unlike terms and FAQ, the link here comes from the "nlurl" param and no
                    // title is set.
                    BrowserOptions options = BrowserOptions.parse(ConfigurationManager.NLConfigurations.getParam("nl.app.info", "browser"));
                    options.setLink(ConfigurationManager.NLConfigurations.getParam("nl.app.info", "nlurl"));
                    openBrowser(options);
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Both account listeners ignore their arguments and re-read the manager state through
     * onAccountChanged.
     */
    private final AuthenticationManager.OnLogoutListener mOnLogoutListener = new AuthenticationManager.OnLogoutListener() {
        @Override
        public void onLogoutStateChanged(int state) {
            onAccountChanged();
        }
    };

    private final AuthenticationManager.OnAuthenticationChangedListener mOnAuthenticationChangedListener = new AuthenticationManager.OnAuthenticationChangedListener() {
        @Override
        public void onAuthenticationChanged(int flags, int value, boolean fromAuthentication) {
            onAccountChanged();
        }
    };

    /**
     * The listener type is declared in FoursquareWebViewFragment; the passed value is ignored and
     * visibility is recomputed from FoursquareManager.isAuthorized.
     */
    private final FoursquareWebViewFragment.OnFoursquareAccountChangedListender mOnFoursquareAccountChangedListender = new FoursquareWebViewFragment.OnFoursquareAccountChangedListender() {
        @Override
        public void onAuthenticationChanged(int values) {
            onFoursquareAccountChanged();
        }
    };
}
