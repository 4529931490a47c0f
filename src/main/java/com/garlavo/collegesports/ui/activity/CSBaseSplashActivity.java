/*
 * Launch activity that loads the app's remote configuration and startup feeds on a background job
 * task, then hands over to the launch flow. onCreate cancels any pending login and starts a
 * SplashTask. Its doInBackground follows configuration redirects and applies the final
 * configuration. It then fetches ads, schools, menu, sports, the optional OEM and custom-tab feeds
 * and authentication, mostly in parallel, and stores them with SetContentsJob. On success
 * onPostExecute marks the application initialized and reports launch completion. onLaunchCompleted
 * sets up StadiumMobile and the Google tracker before passing on to the base class. On failure the
 * activity finishes, after an offline dialog when the task reports an error.
 */
package com.garlavo.collegesports.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.assist.job.launch.GetAdsJob;
import com.garlavo.collegesports.assist.job.launch.GetAuthJob;
import com.garlavo.collegesports.assist.job.launch.GetConfigJob;
import com.garlavo.collegesports.assist.job.launch.GetCustomTabsJob;
import com.garlavo.collegesports.assist.job.launch.GetMenuJob;
import com.garlavo.collegesports.assist.job.launch.GetOEMSJob;
import com.garlavo.collegesports.assist.job.launch.GetSchoolsJob;
import com.garlavo.collegesports.assist.job.launch.GetSportsJob;
import com.garlavo.collegesports.assist.job.launch.RemainingTimeJob;
import com.garlavo.collegesports.assist.job.launch.SetConfigurationJob;
import com.garlavo.collegesports.assist.job.launch.SetContentsJob;
import com.garlavo.collegesports.assist.job.launch.ShowSponsorAdsJob;
import com.garlavo.collegesports.bean.OEMS;
import com.garlavo.collegesports.tracker.GoogleTracker;
import com.garlavo.collegesports.tracker.js.JSEngine;
import com.garlavo.collegesports.tracker.js.JSModule;
import com.garlavo.common.assist.job.JobExecutor;
import com.garlavo.common.assist.job.JobInterruptedException;
import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.assist.task.TaskError;
import com.garlavo.common.assist.task.impl.JobTask;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.data.DynamicConfiguration;
import com.garlavo.framework.application.data.impl.DefaultDynamicMenu;
import com.garlavo.framework.application.manager.ApplicationManager;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.activity.BaseLaunchActivity;
import com.garlavo.framework.ui.assist.AlertDialogHelper;

@SuppressWarnings("unused")
public class CSBaseSplashActivity extends BaseLaunchActivity {

    private DefaultDynamicMenu menu;

    /**
     * Held so onDestroy can destroy the running task; cleared afterwards.
     */
    private SplashTask mSplashTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthenticationManager.getDefault().cancelLogin();
        mSplashTask = new SplashTask(getTaskContext());
        mSplashTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSplashTask.destroy();
        mSplashTask = null;
    }

    @Override
    public void onLaunchCompleted() {
        setUpStadiumMobile();
        setUpGoogleTracker();
        super.onLaunchCompleted();
    }

    private void setUpStadiumMobile() {
        StadiumMobileManager smm = StadiumMobileManager.getDefault();
        // Configuration and the local test sender are set only when start() returns true.
        if (smm.start()) {
            smm.setConfig();
            smm.enableLocalSenderForTest();
        }
    }

    private void setUpGoogleTracker(){
        String trackingId = ConfigurationManager.getDefault().getParam(
                "nl.service.gaa",
                "gaa");
        // The debugLog flag parsed from the app settings switches the tracker into debug mode.
        boolean isDebug = ParseUtil.parseBoolean(ConfigurationManager.NLConfigurations.getParam(
                "nl.app.settings",
                "debugLog"));

        JSEngine jsEngine = JSEngine.enter();
        // The module name given to require is the one getModule looks up next, so both strings
        // must match. The script is read from the app's assets.
        jsEngine.require("google_tracker",getAssets(), "js/tracker/google_tracker.js");
        JSModule module = jsEngine.getModule("google_tracker");

        // Creates the shared tracker before getInstance is used to open a session for this
        // activity.
        GoogleTracker.creatInstance(module, trackingId, isDebug);
        GoogleTracker.getInstance().startSession(this);
    }

    private class SplashTask extends JobTask<Integer> {

        /**
         * Task result codes; onPostExecute treats only RESULT_SUCCESS as a finished launch.
         */
        private static final int RESULT_SUCCESS = 0;
        private static final int RESULT_FAILED = 1;

        public SplashTask(TaskContext context) {
            super(context);
        }

        @Override
        protected boolean onPreExecute(boolean cacheHit) {
            return true;
        }

        @Override
        protected Integer doInBackground(JobExecutor executor)
                throws JobInterruptedException {
            Context context = CSBaseSplashActivity.this;

            // Submitted first so the minimum splash time runs while the feeds load. It is awaited
            // only at the end, so a quick load still waits for it.
            RemainingTimeJob remainingTimeJob = executor.submit(new RemainingTimeJob("minimum_splash_time"));

            String feed = ConfigurationManager.NLConfigurations.getDynamicConfigurationFeed();
            // Device id and app version code go into the redirect parameters passed to
            // getRedirectUrl when choosing the next feed.
            DynamicConfiguration.RedirectParams redirectParams = new DynamicConfiguration.RedirectParams(DeviceUtil.getDeviceId(context),
                    String.valueOf(DeviceUtil.getAppVersionCode(context)));

            // follow configuration redirects until the final configuration is reached
            while (true) {

                // The config job is executed and its result read at once, because that result
                // decides the next feed. A job result other than -1 ends the task immediately.
                GetConfigJob getConfigJob = executor.execute(new GetConfigJob(feed, HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
                if (getConfigJob.getJobResult() != -1) {
                    return null;
                }

                DynamicConfiguration config = getConfigJob.result;
                // addHistory records the feed just fetched before the helper looks for a redirect.
                // A non-null return is the next feed to fetch; null means this configuration is
                // final.
                feed = DynamicConfiguration.Helper.getRedirectUrl(config, redirectParams.addHistory(feed));

                if (feed == null) {
                    // The final configuration is applied here, before the feed URLs below are read
                    // from ConfigurationManager. A failed apply returns RESULT_FAILED.
                    if (executor.execute(new SetConfigurationJob(CSBaseSplashActivity.this, config)).getJobResult() != -1) {
                        return RESULT_FAILED;
                    }
                    break;
                }
            }

            // These feeds are submitted to run in parallel and are awaited further down.
            ShowSponsorAdsJob showSponserAdsJob = executor.submit(new ShowSponsorAdsJob(CSBaseSplashActivity.this, ConfigurationManager.NLConfigurations.getUrl("nl.service.sponser.logo")));
            GetAdsJob getAdsJob = executor.submit(new GetAdsJob(ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.ads"), HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
            GetSchoolsJob getSchoolsJob = executor.submit(new GetSchoolsJob(ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.school.mapping"), HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
            GetMenuJob getMenuJob = executor.submit(new GetMenuJob(ConfigurationManager.NLConfigurations.getUrl("nl.feed.menu"), HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
            GetOEMSJob getOemsJob=null;

            GetSportsJob getSportsJob;
            if (ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.oems") != null) {
                String oems_url = ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.oems");

                // The OEM list is executed rather than submitted, because the sports URL below is
                // built from its result.
                getOemsJob= executor.execute( new GetOEMSJob(oems_url, HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
                if (getOemsJob.getJobResult() != -1) {
                    return null;
                }

                OEMS oems = getOemsJob.result;
                // Builds a comma-separated list starting with this app's oemId. For example, oemId
                // 10 with OEM ids 20 and 30 becomes 10,20,30.
                String oemid=ConfigurationManager.getDefault().getParam("nl.app.settings", "oemId");
                if (oems.getOEMs() != null) {
                    for (int i = 0; i < oems.getOEMs().length; i++) {
                        String schoolId=oems.getOEMs()[i].getOemId();
                        oemid=oemid+","+schoolId;
                    }
                }
                String url = ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.sprots");
                String isConferenceApp=ConfigurationManager.getDefault().getParam("nl.app.settings", "isConfApp");
                // Only a conference app (isConfApp equal to true in any case) appends the list,
                // joined with & as an extra query parameter.
                if (isConferenceApp.equalsIgnoreCase("true")) {
                    url = url + "&OEMS=" + oemid;
                }

                 getSportsJob = executor.submit(new GetSportsJob(url, HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
            }else {
                String url = ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.sprots");
                getSportsJob = executor.submit(new GetSportsJob(url, HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));

            }
            GetCustomTabsJob getCustomTabsJob=null;

            // The custom-tab feed is optional. When its URL is absent the job stays null and the
            // contents get no custom tabs.
            if (ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.custom.tab") != null) {
                String custom_tabs_url = ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.custom.tab");
                getCustomTabsJob = executor.submit(new GetCustomTabsJob(custom_tabs_url, HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
            }
            GetAuthJob getAuthJob = executor.submit(new GetAuthJob());
            // Required feeds are awaited one by one, and the first with a job result other than -1
            // ends the task.
            if (executor.await(getAdsJob).getJobResult() != -1) {
                return null;
            }

            if (executor.await(getSportsJob).getJobResult() != -1) {
                return null;
            }

            if (executor.await(getSchoolsJob).getJobResult() != -1) {
                return null;
            }


            if (executor.await(getMenuJob).getJobResult() != -1) {
                return null;
            }
            // The auth job is awaited but its result code is not checked, so its result is passed
            // on as it is.
            executor.await(getAuthJob);

            // All fetched results are gathered into one job and executed, so the contents are set
            // in a single step after every required feed has loaded.
            SetContentsJob setContentsJob = new SetContentsJob();
            setContentsJob.ads = getAdsJob.result;
            setContentsJob.schools = getSchoolsJob.result;
            if(getCustomTabsJob!=null){
                executor.await(getCustomTabsJob);
                setContentsJob.customTabs = getCustomTabsJob.result;
            }
            if(getOemsJob!=null){
                setContentsJob.oems=getOemsJob.result;
            }
            setContentsJob.menu = getMenuJob.result;
            setContentsJob.authentication = getAuthJob.result;
            setContentsJob.sports=getSportsJob.result;
            executor.execute(setContentsJob);

            if (setContentsJob.getJobResult() != -1) {
                return null;
            }
            // Success waits for both the minimum splash time and the sponsor ads job.
            executor.await(remainingTimeJob);
            executor.await(showSponserAdsJob);
            return RESULT_SUCCESS;
        }

        @Override
        protected void onError(TaskError error, boolean cacheHit) {
            // An error shows an offline dialog whose OK button closes the splash activity.
            AlertDialogHelper.show(new AlertDialogHelper(CSBaseSplashActivity.this) {

                @Override
                public String getTitle(Resources resources) {
                    return resources.getString(R.string.APP_DIALOG_TITLE_ERROR);
                }

                @Override
                public String getMessage(Resources resources) {
                    return resources.getString(R.string.APP_OFF_LINE_ERROR);
                }

                @Override
                public String getNegativeButton(Resources resources) {
                    return resources.getString(R.string.APP_DIALOG_BUTTON_OK);
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialog) {
                    CSBaseSplashActivity.this.finish();
                }
            });
        }

        @Override
        protected void onPostExecute(Integer result, boolean cacheHit) {
            // Success marks the application initialized before reporting the launch complete. Any
            // other result closes the activity.
            if (result == RESULT_SUCCESS) {
                ApplicationManager.getDefault().notifyApplicationInitialized();
                notifyLaunchCompleted(true);
            } else {
                CSBaseSplashActivity.this.finish();
            }
        }
    }
}
