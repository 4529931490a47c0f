/*
 * Handles sign-in against the authorization service URL, posting LINK, AUTH and UNLINK requests
 * and keeping the resulting token and permission bits. onPostCreate reads the configured
 * authentication mode and the subscription level of each content type. checkPermission combines
 * those levels with the stored permission bitmask to decide whether content may play or whether
 * login or upgrade is needed. loginAsync and logoutAsync run background tasks that call loginSync
 * and logoutSync and report progress to registered listeners. setAuthentication updates the token,
 * permissions and authenticated flag under the manager's monitor and notifies change listeners.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.app.Application;

import com.garlavo.collegesports.application.manager.CSBaseSettingsManager;
import com.garlavo.collegesports.assist.SimplePersistentValues;
import com.garlavo.collegesports.bean.Authentication;
import com.garlavo.common.assist.task.Task;
import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.assist.task.TaskError;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AuthenticationManager extends CSBaseSettingsManager{

    /**
     * Upper bound passed to the saved-username store built in onCreate.
     */
    private static final int MAXIMUM_SAVED_USERNAMES = 15;
    /**
     * Delay after which logoutAsync reports LOGOUT_STATE_FINISHED even if the UNLINK request has
     * not completed.
     */
    private static final long LOGOUT_TIMEOUT = 3500;//ms

    public static final int AUTHENTICATION_MODE_NONE = -1;
    public static final int AUTHENTICATION_MODE_LOGIN = 0;
    public static final int AUTHENTICATION_MODE_UPGRADE = 1;
    /**
     * Bit flags that callers may OR together; checkPermission and mPermission treat them as a
     * mask.
     */
    public static final int PERMISSION_LIVE_RADIO = 0x01;
    public static final int PERMISSION_LIVE_VIDEO = 0x02;
    public static final int PERMISSION_ON_DEMAND_VIDEO = 0x04;
    /**
     * Values parsed from configuration by getSubscriptionLevel; NONE means the key was missing or
     * not recognised.
     */
    public static final int SUBSCRIPTION_LEVEL_NONE = -1;
    public static final int SUBSCRIPTION_LEVEL_FREE = 0;
    public static final int SUBSCRIPTION_LEVEL_PREMIUM = 1;

    public static final int CHECK_PERMISSION_RESULT_SUCCESS = 0;
    public static final int CHECK_PERMISSION_RESULT_FAILED = 1;
    public static final int CHECK_PERMISSION_RESULT_FAILED_LOGIN_REQUESTED = 2;
    public static final int CHECK_PERMISSION_RESULT_FAILED_UPGRADE_REQUESTED = 3;

    public static final int LOGIN_ERROR_NONE = 0;
    public static final int LOGIN_ERROR_UNKNOWN = 1;
    public static final int LOGIN_ERROR_MAX_LINKS_REACHED = 2;

    public static final int LOGIN_STATE_PROGRESSING = 1;
    public static final int LOGIN_STATE_SUCCESS = 2;
    public static final int LOGIN_STATE_FAILED = 3;
    public static final int LOGIN_STATE_CANCELED = 4;

    public static final int LOGOUT_STATE_PROGRESSING = 1;
    public static final int LOGOUT_STATE_FINISHED = 2;

    /**
     * Flag for setAuthentication: with a null authentication, the stored token is kept instead of
     * cleared.
     */
    public static final int FLAG_KEEP_TOKEN = 0x01;

    /**
     * Looks up the manager registered under app.manager.authentication; the cast throws
     * ClassCastException if another type is registered there.
     */
    public static AuthenticationManager getDefault() {
        return (AuthenticationManager) BaseManager.NLManagers.getManager("app.manager.authentication");
    }

    private String mDeviceIdentity;
    private SimplePersistentValues mSavedUsernames;
    /**
     * Subscription levels per content type, set in onPostCreate and read by checkFree.
     */
    private int mSubscriptionLevel_LiveRadio;
    private int mSubscriptionLevel_LiveVideo;
    private int mSubscriptionLevel_OnDemandVideo;
    /**
     * One of the AUTHENTICATION_MODE_* values, only assigned in onPostCreate.
     */
    private int mAuthenticationMode;
    private boolean mAuthenticated;
    /**
     * Bitmask of PERMISSION_* flags from the last successful authentication; zero when not
     * authenticated.
     */
    private int mPermission;
    /**
     * In-memory copy of the token persisted under app.settings.authorization.token.
     */
    private String mToken;
    private LoginTask mLoginTask;
    private LogoutTask mLogoutTask;
    private Set<OnLoginListener> mOnLoginListeners;
    private Set<OnLogoutListener> mOnLogoutListeners;
    private Set<OnAuthenticationChangedListener> mOnAuthenticationChangedListeners;

    @Override
    protected void onCreate(Application app) {
        super.onCreate(app);
        // Saved usernames live in shared preferences under numbered keys built from the format
        // string, at most MAXIMUM_SAVED_USERNAMES of them.
        SimplePersistentValues.Builder builder = new SimplePersistentValues.Builder();
        builder.setAllowSpace(false);
        builder.setLimit(MAXIMUM_SAVED_USERNAMES);
        builder.setFormat("app.settings.authorization.username.item%d");
        builder.setSharedPreferences(getSharedPreferences());
        mSavedUsernames = builder.build();
    }

    @Override
    protected void onPostCreate(Application app) {
        super.onPostCreate(app);
        mDeviceIdentity = DeviceUtil.getDeviceId(app);
        mSubscriptionLevel_LiveRadio = getSubscriptionLevel("subscription_level_live_radio");
        mSubscriptionLevel_LiveVideo = getSubscriptionLevel("subscription_level_live_video");
        mSubscriptionLevel_OnDemandVideo = getSubscriptionLevel("subscription_level_on_demand_video");
        // Mode defaults to NONE; the config value is compared case-insensitively, so "Login" also
        // selects LOGIN, and any other value leaves NONE.
        mAuthenticationMode = AUTHENTICATION_MODE_NONE;
        mToken = null;
        if("login".equalsIgnoreCase(ConfigurationManager.NLConfigurations.getParam("authentication_mode"))) {
            mAuthenticationMode = AUTHENTICATION_MODE_LOGIN;
            // The persisted token is loaded only in login mode, so in other modes mToken stays
            // null; when nothing is stored this yields an empty string.
            mToken = getCurrentToken();
        }else if("upgrade".equalsIgnoreCase(ConfigurationManager.NLConfigurations.getParam("authentication_mode"))) {
            mAuthenticationMode = AUTHENTICATION_MODE_UPGRADE;
        }
    }

    public boolean isLoginRequested() {
        return mAuthenticationMode == AUTHENTICATION_MODE_LOGIN;
    }

    public boolean isUpgradeRequested() {
        return mAuthenticationMode == AUTHENTICATION_MODE_UPGRADE;
    }

    public synchronized boolean isAuthenticated() {
        return mAuthenticated;
    }

    /**
     * Returns SUCCESS when checkFree finds the content free. Otherwise, in login mode, it succeeds
     * if mPermission shares any bit with permission, and fails with LOGIN_REQUESTED when not
     * signed in or FAILED when signed in without the right; in upgrade and none modes it returns
     * UPGRADE_REQUESTED. Example: permission LIVE_VIDEO 0x02, mPermission 0x05 and signed in gives
     * 0x02 & 0x05 = 0, so FAILED.
     */
    public synchronized int checkPermission(int permission, boolean isFree) {
        if(!checkFree(permission, isFree)) {
            if(mAuthenticationMode == AUTHENTICATION_MODE_LOGIN) {
                if((mPermission & permission) == 0) {
                    return mAuthenticated ? CHECK_PERMISSION_RESULT_FAILED : CHECK_PERMISSION_RESULT_FAILED_LOGIN_REQUESTED;
                }
                return CHECK_PERMISSION_RESULT_SUCCESS;
            }
            return CHECK_PERMISSION_RESULT_FAILED_UPGRADE_REQUESTED;
        }
        return CHECK_PERMISSION_RESULT_SUCCESS;
    }

    public synchronized String getToken() {
        return mToken;
    }

    /**
     * Authenticated and permission are derived from authentication only in login mode; in other
     * modes they stay false and zero.
     */
    public synchronized void setAuthentication(Authentication authentication, int flags) {
        final int authenticationMode = mAuthenticationMode;
        boolean authenticated = false;
        int permission = 0;
        if(authenticationMode == AUTHENTICATION_MODE_LOGIN) {
            authenticated = authentication != null && authentication.isSuccess();
            if(authenticated) {
                if(authentication.isSupportLiveRadio()) permission |= PERMISSION_LIVE_RADIO;
                if(authentication.isSupportLiveVideo()) permission |= PERMISSION_LIVE_VIDEO;
                if(authentication.isSupportOnDemandVideo()) permission |= PERMISSION_ON_DEMAND_VIDEO;
            }
            // The token is replaced whenever an authentication object is given, with null if it
            // did not succeed; a null authentication clears it unless FLAG_KEEP_TOKEN is set.
            final String token = authenticated ? authentication.getToken() : null;
            if(authentication != null || (flags & FLAG_KEEP_TOKEN) == 0) {
                mToken = token;
                setCurrentToken(token);
            }
        }
        // Listeners are notified only on an actual change, and they run while this monitor is
        // held, so a slow listener delays other synchronized callers.
        if(mAuthenticated != authenticated || mPermission != permission) {
            mAuthenticated = authenticated;
            mPermission = permission;
            final Set<OnAuthenticationChangedListener> listeners = mOnAuthenticationChangedListeners;
            if(listeners != null) {
                for(final OnAuthenticationChangedListener listener : listeners) listener.onAuthenticationChanged(authenticationMode, permission, authenticated);
            }
        }
    }

    /**
     * The LinkedHashSet is created lazily, keeps registration order for notification and ignores a
     * listener added twice.
     */
    public void registerOnLoginListener(OnLoginListener listener) {
        if(listener != null) {
            synchronized(this) {
                if(mOnLoginListeners == null) mOnLoginListeners = new LinkedHashSet<>();
                mOnLoginListeners.add(listener);
            }
        }
    }

    public void unregisterOnLoginListener(OnLoginListener listener) {
        if(listener != null) {
            synchronized(this) {
                if(mOnLoginListeners != null) mOnLoginListeners.remove(listener);
            }
        }
    }

    public void registerOnLogoutListener(OnLogoutListener listener) {
        if(listener != null) {
            synchronized(this) {
                if(mOnLogoutListeners == null) mOnLogoutListeners = new LinkedHashSet<>();
                mOnLogoutListeners.add(listener);
            }
        }
    }

    public void unregisterOnLogoutListener(OnLogoutListener listener) {
        if(listener != null) {
            synchronized(this) {
                if(mOnLogoutListeners != null) mOnLogoutListeners.remove(listener);
            }
        }
    }

    public void registerOnAuthenticationChangedListener(OnAuthenticationChangedListener listener) {
        if(listener != null) {
            synchronized(this) {
                if(mOnAuthenticationChangedListeners == null) mOnAuthenticationChangedListeners = new LinkedHashSet<>();
                mOnAuthenticationChangedListeners.add(listener);
            }
        }
    }

    public void unregisterOnAuthenticationChangedListener(OnAuthenticationChangedListener listener) {
        if(listener != null) {
            synchronized(this) {
                if(mOnAuthenticationChangedListeners != null) mOnAuthenticationChangedListeners.remove(listener);
            }
        }
    }

    /**
     * True only while the current login task exists and reports running; cleanupLogin clears the
     * reference once it ends.
     */
    public boolean isLoginProgressing() {
        return mLoginTask != null && mLoginTask.isTaskRunning();
    }

    public String getProgressingUsername() {
        return isLoginProgressing() ? mLoginTask.username : null;
    }

    public String getProgressingPassword() {
        return isLoginProgressing() ? mLoginTask.password : null;
    }

    public Object getSavedUsernamesLock() {
        return mSavedUsernames.lock();
    }

    public LinkedList<String> getSavedUsernames() {
        return mSavedUsernames.values();
    }

    public void clearSavedUsernames() {
        mSavedUsernames.clear();
    }

    public void saveUsername(String username) {
        mSavedUsernames.add(username, true);
    }

    /**
     * A previous login task is destroyed without a CANCELED notification; the new task reports
     * PROGRESSING from its onPreExecute.
     */
    public void loginAsync(String username, String password) {
        if(mLoginTask != null) mLoginTask.destroy();
        mLoginTask = new LoginTask(username, password);
        mLoginTask.execute();
    }

    /**
     * CANCELED is reported only if the task was still running; the reference is cleared in either
     * case.
     */
    public void cancelLogin() {
        if(mLoginTask != null) {
            if(mLoginTask.isTaskRunning()) {
                mLoginTask.destroy();
                notifyLoginStateChanged(LOGIN_STATE_CANCELED, LOGIN_ERROR_NONE);
            }
            cleanupLogin();
        }
    }

    /**
     * True from logoutAsync until cleanupLogout runs, on task completion or after LOGOUT_TIMEOUT.
     */
    public boolean isLogoutProgressing() {
        return mLogoutTask != null;
    }

    public void logoutAsync() {
        // Drops any pending timeout and marks an earlier logout task dirty so its late completion
        // does not report FINISHED again.
        cleanupLogout(false);
        getHandler().postDelayed(mLogoutTimeoutRunnable, LOGOUT_TIMEOUT);
        // The token is read from preferences before setAuthentication below clears it; reversing
        // these steps would send an empty token and skip the UNLINK request.
        mLogoutTask = new LogoutTask(getCurrentToken());
        mLogoutTask.execute();
        HttpDataService.clearCookies(true);
        // Local sign-out happens at once without waiting for the server; with flags 0 the stored
        // token is also cleared in login mode.
        setAuthentication(null, 0);
    }

    /**
     * Ends a logout whose server reply is slow and reports FINISHED; cleanupLogout marks the task
     * dirty so its later result is ignored.
     */
    private final Runnable mLogoutTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            cleanupLogout(true);
        }
    };

    /**
     * Makes two requests: a LINK post exchanges credentials for a token, then checkSync posts AUTH
     * with that token to obtain permissions. Returns null on failure; error[0] is written only
     * when the link is refused with code maxLinksReached, otherwise it keeps its prior value.
     * Network and parse failures propagate as exceptions.
     */
    public Authentication loginSync(String username, String password, int[] error) throws ConnectionException, NotFoundException, ParserException {
        ParametersBuilder builder = new ParametersBuilder();
        builder.append("username", username);
        builder.append("password", password);
        // Null or blank values, such as a missing device_name setting, are dropped by
        // ParametersBuilder rather than sent empty.
        builder.append("deviceId", mDeviceIdentity);
        builder.append("deviceName", ConfigurationManager.NLConfigurations.getParam("device_name"));
        builder.append("deviceType", ConfigurationManager.NLConfigurations.getParam("device_type"));
        builder.append("mode", "LINK");

        HttpDataTask task = HttpDataTask.obtain(ConfigurationManager.NLConfigurations.getUrl("nl.service.college.authorization"));
        // Reads from the network only, not from cache, and sends the parameters as a POST body.
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        task.requestMode = HttpDataTask.RequestMode.POST;
        task.parameters = builder.build();
        Authentication.Link link = CommonParser.parse(task, new Authentication.Link());
        Authentication authentication = null;
        if(link.isSuccess()) {
            authentication = checkSync(link.getToken());
        }else if(error != null && error.length != 0 && "maxLinksReached".equalsIgnoreCase(link.getCode())) {
            error[0] = LOGIN_ERROR_MAX_LINKS_REACHED;
        }
        return authentication;
    }

    /**
     * Returns null without a request for a null or empty token, which is what getCurrentToken
     * yields when none is stored. The token is copied onto the parsed result because
     * setAuthentication reads it from there.
     */
    public Authentication checkSync(String token) throws ConnectionException, NotFoundException, ParserException {
        if(token != null && token.length() != 0) {
            ParametersBuilder builder = new ParametersBuilder();
            builder.append("token", token);
            builder.append("deviceTime", generateDeviceTime());
            builder.append("deviceType", ConfigurationManager.NLConfigurations.getParam("device_type"));
            builder.append("mode", "AUTH");

            HttpDataTask task = HttpDataTask.obtain(ConfigurationManager.NLConfigurations.getUrl("nl.service.college.authorization"));
            task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            task.requestMode = HttpDataTask.RequestMode.POST;
            task.parameters = builder.build();
            Authentication authentication = CommonParser.parse(task, new Authentication());
            authentication.setToken(token);
            return authentication.isSuccess() ? authentication : null;
        }else return null;
    }

    /**
     * A null or empty token counts as already unlinked and returns true without contacting the
     * server.
     */
    public boolean logoutSync(String token) throws ConnectionException, NotFoundException, ParserException {
        if(token != null && token.length() != 0) {
            ParametersBuilder builder = new ParametersBuilder();
            builder.append("token", token);
            builder.append("deviceName", ConfigurationManager.NLConfigurations.getParam("device_name"));
            builder.append("deviceType", ConfigurationManager.NLConfigurations.getParam("device_type"));
            builder.append("mode", "UNLINK");

            HttpDataTask task = HttpDataTask.obtain(ConfigurationManager.NLConfigurations.getUrl("nl.service.college.authorization"));
            task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            task.requestMode = HttpDataTask.RequestMode.POST;
            task.parameters = builder.build();
            Authentication.Unlink unlink = CommonParser.parse(task, new Authentication.Unlink());
            return unlink.isSuccess();
        }else return true;
    }

    /**
     * Package-private so the static task classes can report through the manager; listeners run
     * while the monitor is held.
     */
    void notifyLoginStateChanged(int loginState, int loginError) {
        synchronized(this) {
            final Set<OnLoginListener> listeners = mOnLoginListeners;
            if(listeners != null) {
                for(final OnLoginListener listener : listeners) listener.onLoginStateChanged(loginState, loginError);
            }
        }
    }

    void notifyLogoutStateChanged(int logoutState) {
        synchronized(this) {
            final Set<OnLogoutListener> listeners = mOnLogoutListeners;
            if(listeners != null) {
                for(final OnLogoutListener listener : listeners) listener.onLogoutStateChanged(logoutState);
            }
        }
    }

    /**
     * Only drops the reference and does not stop the task, so callers destroy it first when it
     * must stop.
     */
    void cleanupLogin() {
        mLoginTask = null;
    }

    /**
     * isFinished true reports LOGOUT_STATE_FINISHED; logoutAsync passes false to reset state
     * before starting a new logout.
     */
    void cleanupLogout(boolean isFinished) {
        getHandler().removeCallbacks(mLogoutTimeoutRunnable);
        if(mLogoutTask != null) {
            mLogoutTask.dirty = true;
            mLogoutTask = null;
        }
        if(isFinished) notifyLogoutStateChanged(LOGOUT_STATE_FINISHED);
    }

    /**
     * Trims the config value and maps free or 0 to FREE and premium or 1 to PREMIUM, the words
     * case-insensitively; anything else, including a missing key, gives NONE.
     */
    private static int getSubscriptionLevel(String key) {
        String value = ConfigurationManager.NLConfigurations.getParam(key);
        if(value != null) {
            value = value.trim();
            if(value.length() != 0) {
                if(value.equalsIgnoreCase("free") || value.equals("0")) return SUBSCRIPTION_LEVEL_FREE;
                else if(value.equalsIgnoreCase("premium") || value.equals("1")) return SUBSCRIPTION_LEVEL_PREMIUM;
            }
        }
        return SUBSCRIPTION_LEVEL_NONE;
    }

    private static String generateDeviceTime() {
        // Formats the current time in the pattern yyyy-MM-ddTHH:mm:ssZ in GMT; Locale.US keeps the
        // digits ASCII whatever the device locale.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(new Date());
    }

    private String getCurrentToken() {
        return getSharedPreferences().getString("app.settings.authorization.token", "");
    }

    private boolean setCurrentToken(String token) {
        // Null is stored as an empty string, which checkSync and logoutSync treat as no token;
        // commit writes synchronously and returns whether it succeeded.
        if(token == null) token = "";
        return getSharedPreferences().edit().putString("app.settings.authorization.token", token).commit();
    }

    /**
     * A PREMIUM level on any requested content returns false at once. Otherwise forceFree stays
     * true only while every requested level is FREE, and the caller's isFree can still make the
     * content free. Example: RADIO|VIDEO with radio FREE and video NONE leaves forceFree false, so
     * the result equals isFree; permission 0 is always free.
     */
    private boolean checkFree(int permission, boolean isFree) {
        // free only if every requested permission is configured as free
        boolean forceFree = true;
        if((permission & PERMISSION_LIVE_RADIO) != 0) {
            if(mSubscriptionLevel_LiveRadio == SUBSCRIPTION_LEVEL_PREMIUM) return false;
            if(forceFree) forceFree = mSubscriptionLevel_LiveRadio == SUBSCRIPTION_LEVEL_FREE;
        }
        if((permission & PERMISSION_LIVE_VIDEO) != 0) {
            if(mSubscriptionLevel_LiveVideo == SUBSCRIPTION_LEVEL_PREMIUM) return false;
            if(forceFree) forceFree = mSubscriptionLevel_LiveVideo == SUBSCRIPTION_LEVEL_FREE;
        }
        if((permission & PERMISSION_ON_DEMAND_VIDEO) != 0) {
            if(mSubscriptionLevel_OnDemandVideo == SUBSCRIPTION_LEVEL_PREMIUM) return false;
            if(forceFree) forceFree = mSubscriptionLevel_OnDemandVideo == SUBSCRIPTION_LEVEL_FREE;
        }
        return isFree || forceFree;
    }

    public interface OnLoginListener {
        void onLoginStateChanged(int loginState, int loginError);
    }

    public interface OnLogoutListener {
        void onLogoutStateChanged(int logoutState);
    }

    public interface OnAuthenticationChangedListener {
        void onAuthenticationChanged(int authenticationMode, int permission, boolean isAuthenticated);
    }

    /**
     * Runs loginSync in the background; mError carries the error code from the background call to
     * onError.
     */
    private static class LoginTask extends Task<Authentication> {

        final String username;
        final String password;
        private final int[] mError = new int[1];

        public LoginTask(String username, String password) {
            super(new TaskContext());
            this.username = username;
            this.password = password;
        }

        @Override
        protected boolean onPreExecute(boolean queued) {
            // Reset on each execution so an error code from an earlier run is not reported again.
            mError[0] = LOGIN_ERROR_NONE;
            AuthenticationManager manager = getDefault();
            manager.notifyLoginStateChanged(LOGIN_STATE_PROGRESSING, LOGIN_ERROR_NONE);
            return true;
        }

        @Override
        protected Authentication doInBackground() throws NotFoundException, ConnectionException, ParserException {
            return getDefault().loginSync(username, password, mError);
        }

        @Override
        protected void onError(TaskError error, boolean queued) {
            AuthenticationManager manager = getDefault();
            manager.setAuthentication(null, 0);
            manager.notifyLoginStateChanged(LOGIN_STATE_FAILED, mError[0]);
            manager.cleanupLogin();
        }

        /**
         * Reports SUCCESS whenever the request completes, even with a null result when credentials
         * were refused; the outcome then shows through isAuthenticated and the
         * authentication-changed callback. The username is saved in either case.
         */
        @Override
        protected void onPostExecute(Authentication result, boolean queued) {
            AuthenticationManager manager = getDefault();
            manager.saveUsername(username);
            manager.setAuthentication(result, 0);
            manager.notifyLoginStateChanged(LOGIN_STATE_SUCCESS, LOGIN_ERROR_NONE);
            manager.cleanupLogin();
        }

    }

    /**
     * Sends UNLINK for the token captured in logoutAsync; cleanupLogout sets dirty when this task
     * has timed out or been replaced.
     */
    private static class LogoutTask extends Task<Boolean> {

        final String token;
        boolean dirty;

        public LogoutTask(String token) {
            super(new TaskContext());
            this.token = token;
        }

        @Override
        protected boolean onPreExecute(boolean queued) {
            AuthenticationManager manager = getDefault();
            manager.notifyLogoutStateChanged(LOGOUT_STATE_PROGRESSING);
            return true;
        }

        @Override
        protected Boolean doInBackground() throws NotFoundException, ConnectionException, ParserException {
            return getDefault().logoutSync(token);
        }

        @Override
        protected void onError(TaskError error, boolean queued) {
            // Failures end the logout the same way as success, since sign-out already happened
            // locally.
            onPostExecute(false, queued);
        }

        @Override
        protected void onPostExecute(Boolean result, boolean queued) {
            // Skipped when dirty, so a timed-out or replaced task neither clears a newer logout
            // nor reports FINISHED twice.
            if(!dirty) getDefault().cleanupLogout(true);
        }
    }

    /**
     * Collects POST parameters; build returns the live list rather than a copy, so appending
     * afterwards changes what was built.
     */
    private static class ParametersBuilder {

        private final List<NameValuePair> mParams;

        ParametersBuilder() {
            mParams = new ArrayList<>();
        }

        ParametersBuilder append(String name, String value) {
            return append(name, value, true);
        }

        /**
         * With omitEmpty, null or whitespace-only values are skipped; a kept pair holds the
         * untrimmed value.
         */
        ParametersBuilder append(String name, String value, boolean omitEmpty) {
            if(!omitEmpty || value != null && value.trim().length() != 0) {
                mParams.add(new BasicNameValuePair(name, value));
            }
            return this;
        }

        public List<NameValuePair> build() {
            return mParams;
        }
    }
}
