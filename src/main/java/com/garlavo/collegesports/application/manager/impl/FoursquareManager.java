/*
 * Keeps the Foursquare access token and the user's display name in this manager's shared
 * preferences, and builds the login, user, check-in and venue request URLs from the
 * "nl.service.college.foursquare" configuration. A caller stores the token with setToken; setUser
 * saves the name and tells every registered listener of a login, while logout clears cookies and
 * both stored values and tells them of a logout. Listeners live in a set created on first
 * registration. The service counts as enabled only while a client key is configured. The check-in
 * helpers show an OK-only dialog on success and a short toast on failure.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.CSBaseSettingsManager;
import com.garlavo.collegesports.bean.FoursquareUser;
import com.garlavo.collegesports.ui.fragment.CSBaseFragment;
import com.garlavo.collegesports.ui.fragment.impl.FoursquareWebViewFragment.OnFoursquareAccountChangedListender;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.assist.AlertDialogHelper;

import java.util.LinkedHashSet;
import java.util.Set;

public class FoursquareManager extends CSBaseSettingsManager {

    private static final String API_URL = "https://api.foursquare.com/v2";

    private static final String AUTH_URL = "https://foursquare.com/oauth2/authenticate?response_type=token";

    /**
     * Null until the first registration; a LinkedHashSet keeps registration order and ignores a
     * second add of the same listener, so each listener hears an event once.
     */
    private Set<OnFoursquareAccountChangedListender> mOnFoursquareAccountChangedListender;

    public static FoursquareManager getDefault() {
        // Looks the instance up in the framework's manager registry by key; the cast relies on
        // that key being bound to this class.
        return (FoursquareManager) BaseManager.NLManagers.getManager("app.manager.foursquare");
    }

    public void registerOnFoursquareAccountChangedListender(
            OnFoursquareAccountChangedListender listener) {
        if (null == listener) {
            return;
        }
        // Creating the set and adding to it happen under the manager's monitor, so two threads
        // registering at once cannot each create a separate set.
        synchronized (this) {
            if (mOnFoursquareAccountChangedListender == null) {
                mOnFoursquareAccountChangedListender = new LinkedHashSet<OnFoursquareAccountChangedListender>();
            }
            mOnFoursquareAccountChangedListender.add(listener);
        }
    }

    public void unregisterOnFoursquareAccountChangedListender(
            OnFoursquareAccountChangedListender listener) {
        if (null == listener) {
            return;
        }
        synchronized (this) {
            if (mOnFoursquareAccountChangedListender != null) {
                mOnFoursquareAccountChangedListender.remove(listener);
            }
        }
    }

    public boolean isAuthorized() {
        // A missing key (null) and an empty token both count as not authorized.
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString("app.settings.foursquare_token", null);
    }

    public void setToken(String token) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // commit writes synchronously; setToken fires no listener event, so listeners hear of a
        // login only from setUser.
        sharedPreferences.edit().putString("app.settings.foursquare_token", token).commit();
    }

    public void setUser(FoursquareUser user) {
        // The stored name is first and last name joined by one space, e.g. "Ann" and "Lee" give
        // "Ann Lee".
        String token = user.getFirstName() + " " + user.getLastName();
        SharedPreferences sharedPreferences = getSharedPreferences();
        sharedPreferences.edit().putString("app.settings.foursquare_user_name", token).commit();
        notifyAccountChangedEvent(FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGIN_SUCCESS);
    }

    public void logout() {
        HttpDataService.clearCookies(true);
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("app.settings.foursquare_token");
        editor.remove("app.settings.foursquare_user_name");
        // Both keys are removed in one edit, so they disappear together.
        editor.commit();
        notifyAccountChangedEvent(FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGOUT_SUCCESS);
    }

    /**
     * Calls listeners on the caller's thread in registration order; with none registered nothing
     * happens.
     */
    private void notifyAccountChangedEvent(int mode) {
        if (mOnFoursquareAccountChangedListender != null) {
            for (OnFoursquareAccountChangedListender listender : mOnFoursquareAccountChangedListender) {
                listender.onAuthenticationChanged(mode);
            }
        }
    }

    public String getLoginUrl() {
        StringBuilder loginUrl = new StringBuilder();
        loginUrl.append(getServiceUrl("authUrl", AUTH_URL));
        loginUrl.append("&client_id=");
        loginUrl.append(getClientId());
        loginUrl.append("&redirect_uri=");
        loginUrl.append(getCallbackUrl());
        return loginUrl.toString();
    }

    public String getFoursquareStadiumId() {
        // The venue id comes from the "nl.service.stadium" section, not the Foursquare section
        // used by the other settings.
        return ConfigurationManager.getDefault().getParam("nl.service.stadium", "foursquareStadiumId");
    }

    public String getCallbackUrl() {
        return getFoursquareConfig("foursquareRedirectUrl");
    }

    public String getClientId() {
        return getFoursquareConfig("foursquareOauthKey");
    }

    public String getClientSecret() {
        return getFoursquareConfig("foursquareOauthSecret");
    }

    /** The service's address as the configuration gives it ("apiUrl", "authUrl"), else Foursquare's own. */
    private String getServiceUrl(String key, String defaultUrl) {
        String url = getFoursquareConfig(key);
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }

    private String getFoursquareConfig(String key) {
        return ConfigurationManager.getDefault().getParam("nl.service.college.foursquare", key);
    }

    public boolean isFoursquareServiceEnabled() {
        // An empty or missing client key turns the whole feature off.
        return !TextUtils.isEmpty(getClientId());
    }

    /**
     * Example: authorized with token "t" and no user id gives
     * ".../users/self?oauth_token=t&v=<millis>"; unauthorized with id "42" gives
     * ".../users/42?v=<millis>".
     */
    public String getUsersUrl(String userId) {
        StringBuilder url = new StringBuilder();
        url.append(getServiceUrl("apiUrl", API_URL)).append("/users/");
        if (!TextUtils.isEmpty(userId)) {
            url.append(userId);
        } else {
            url.append("self");
        }
        // Read once so the "&" or "?" before v matches whether the token query was really
        // appended.
        boolean authorized = isAuthorized();
        if (authorized) {
            url.append("?oauth_token=");
            url.append(getToken());
        }
        url.append((authorized ? "&v=" : "?v=") + getVersion());
        return url.toString();
    }

    public String getCheckinUrl() {
        return getServiceUrl("apiUrl", API_URL) + "/checkins/add";
    }

    public String getVenueInfoUrl() {
        String venueId = getFoursquareStadiumId();
        String clientId = getClientId();
        String clientSecret = getClientSecret();
        String version = "&v=" + getVersion();
        // Venue lookup authenticates with client key and secret rather than the user's token, and
        // always asks for English.
        return getServiceUrl("apiUrl", API_URL) + "/venues/" + venueId + "?client_id=" + clientId + "&client_secret="
                + clientSecret + version + "&locale=" + "en";
    }

    // The current timestamp is sent as the API version parameter.
    public String getVersion() {
        return System.currentTimeMillis() + "";
    }

    public void showCheckInSuccessTip(final Context context) {
        // With no fragment, pressing OK only dismisses the dialog.
        showCheckInSuccessTip(context, null);
    }

    public void showCheckInSuccessTip(final Context context, final CSBaseFragment fragmentToClose) {
        String title = context.getString(R.string.FOURSQUARE_CHECK_IN_ALERT_TITLE);
        String message = context.getString(R.string.FOURSQUARE_CHECK_IN_ALERT_MESSAGE);
        // The dialog cannot be cancelled, so OK is the only way out, and it closes fragmentToClose
        // when one was given.
        AlertDialogHelper.show(new AlertDialogHelper(context, title, message) {
            @Override
            public boolean isCancelable() {
                return false;
            }

            @Override
            public String getPositiveButton(Resources resources) {
                return resources.getString(R.string.APP_DIALOG_BUTTON_OK);
            }

            @Override
            public void onPositiveButtonClick(DialogInterface dialog) {
                if (null != fragmentToClose) {
                    fragmentToClose.finish();
                }
            }
        });
    }

    public void showCheckInFailedTip(Context context) {
        Toast.makeText(context,
                context.getString(com.garlavo.android.collegesports.basename.R.string.FOURSQUARE_CHECK_IN_FAILED),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Mode values passed to onAuthenticationChanged: 1 is sent by setUser, 2 by logout.
     */
    public static final int FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGIN_SUCCESS = 1;

    public static final int FOURSQUARE_ACCOUNT_CHANGED_MODE_LOGOUT_SUCCESS = 2;

}
