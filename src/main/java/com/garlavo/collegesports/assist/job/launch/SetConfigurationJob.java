/*
 * Foreground job that installs a downloaded configuration and then shows its greeting, if any, as
 * a dialog. The nl.app.greeting parameters pick the path: no title finishes at once, a title
 * without upgradeUrl shows an OK notice, and a title with upgradeUrl offers an upgrade. Dialog
 * paths return WAITING and complete later from a button callback through finishJob, so the result
 * code is set only once the user answers.
 */
package com.garlavo.collegesports.assist.job.launch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.job.CSForegroundJob;
import com.garlavo.common.assist.job.Job;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.data.DynamicConfiguration;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.assist.AlertDialogHelper;

public class SetConfigurationJob extends CSForegroundJob {

    public final Context context;
    public final DynamicConfiguration config;

    public SetConfigurationJob(final Context context, final DynamicConfiguration config) {
        this.context = context;
        this.config = config;
    }

    @Override
    protected Job.Status onStart() throws InterruptedException {
        final ConfigurationManager configMgr = ConfigurationManager.getDefault();
        // Runs first so the greeting parameters below are read after this configuration has been
        // handed to the manager.
        configMgr.notifyConfigurationLoaded(config);

        final String title = ConfigurationManager.NLConfigurations.getParam("nl.app.greeting", "title");
        if (title == null) {
            // No title means no greeting; the job ends with -1 without showing anything.
            setJobResult(-1);
            return Job.Status.FINISHED;
        }
        final String message = ConfigurationManager.NLConfigurations.getParam("nl.app.greeting", "message");
        final String upgradeUrl = ConfigurationManager.NLConfigurations.getParam("nl.app.greeting", "upgradeUrl");
        if (upgradeUrl == null) {
            // Plain notice with only a negative button labelled OK, whose click sets -1 and ends
            // the job.
            AlertDialogHelper.show(new AlertDialogHelper(context, title, message) {
                @Override
                public String getNegativeButton(Resources resources) {
                    return resources.getString(R.string.APP_DIALOG_BUTTON_OK);
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialog) {
                    setJobResult(-1);
                    finishJob();
                }
            });

            // The job stays open until the dialog button calls finishJob.
            return Job.Status.WAITING;
        }

        // Read only on the upgrade path; it decides what declining means.
        final boolean forceUpgrade = ParseUtil.parseBoolean(ConfigurationManager.NLConfigurations.getParam("nl.app.greeting", "forceUpgrade"));
        AlertDialogHelper.show(new AlertDialogHelper(context, title, message) {
            @Override
            public String getPositiveButton(Resources resources) {
                return resources.getString(R.string.APP_DIALOG_BUTTON_GET_IT_NOW);
            }

            @Override
            public String getNegativeButton(Resources resources) {
                return resources.getString(R.string.APP_DIALOG_BUTTON_NO_THANKS);
            }

            @Override
            public void onPositiveButtonClick(DialogInterface dialog) {
                // Opens the upgrade link with a view intent and reports -2 whatever forceUpgrade
                // says.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeUrl)));
                setJobResult(-2);
                finishJob();
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialog) {
                // Declining gives -2 when forceUpgrade is true and -1 when it is false, the same
                // code as the plain-notice path.
                setJobResult(forceUpgrade ? -2 : -1);
                finishJob();
            }
        });

        return Job.Status.WAITING;
    }
}
