/*
 * Keeps stored alerts and their scheduled notifications in step: AlertDAO holds the alerts, and
 * AlertNotificationManager turns each one into an alarm. Loading runs on a LoadAlertsTask. Its
 * onPostExecute works out each alert's alert time and countdown text, sorts the list by that time
 * and only then passes it on. The DAO and the notification manager start as null and must be set
 * before any method that uses them is called.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.application.manager.impl.TimeManager;
import com.garlavo.collegesports.bean.Alert;
import com.garlavo.collegesports.dao.AlertDAO;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class AlertDP extends DataProvider
{
    /**
     * Every storage method delegates here, so setDAO must run before any of them.
     */
    private AlertDAO mAlertDAO;

    /**
     * Assigned by both setNotificationManager and setAlertManager; read by addAlert and
     * addAllAlertsToNotificationManader.
     */
    private AlertNotificationManager mAlertNotificationManager;

    public void setNotificationManager(AlertNotificationManager notificationManager)
    {
        this.mAlertNotificationManager = notificationManager;
    }

    /**
     * Returns at once; the list reaches the callbacks only after the task's onPostExecute has
     * filled in alert times and sorted it.
     */
    public void loadAlerts(DataProviderCallback<List<Alert>> callbacks)
    {
        LoadAlertsTask loadTask = new LoadAlertsTask(callbacks);
        loadTask.execute();
    }

    public void addAlert(Alert alert)
    {
        // The alert is persisted before its alarm is scheduled.
        mAlertDAO.addAlert(alert);

        mAlertNotificationManager.addAlert(alert);
    }

    public void deleteAlert(Alert alert)
    {
        mAlertDAO.deleteAlert(alert);
    }

    public List<Alert> findAlertsById(long id)
    {
        return mAlertDAO.findAlertsById(id);
    }

    public boolean isAlertExists(Alert criteria)
    {
        return mAlertDAO.isAlertExists(criteria);
    }

    public void deleteAllAlerts()
    {
        mAlertDAO.deleteAllAlerts();
    }

    public void setDAO(AlertDAO dao)
    {
        this.mAlertDAO = dao;
    }

    public void setAlertManager(AlertNotificationManager alertManager)
    {
        this.mAlertNotificationManager = alertManager;
    }

    /**
     * Sorts in place, earliest alert time first, through AlertComparator.
     */
    protected void orderAlerts(List<Alert> alerts)
    {
        AlertComparator comparator = new AlertComparator();
        Collections.sort(alerts, comparator);
    }

    /**
     * Alert time is the start time minus the chosen offset, e.g. a ONE_HOUR alert starting at
     * 18:00 gets 17:00. The products are worked out in int, and the largest, 7,200,000, fits. An
     * enum value outside the three cases leaves alertTime at 0, and switching on a null
     * getAlertBefore() throws NullPointerException.
     */
    protected void parseAndFormatDateTime(Alert alert)
    {
        long startTime = alert.getStartTime();

        long alertTime = 0;
        Alert.AlertBefore alertBefore = alert.getAlertBefore();
        switch (alertBefore)
        {
            case THIRTY_MINUTES:
                alertTime = startTime - 30 * 60 * 1000;
                break;
            case ONE_HOUR:
                alertTime = startTime - 1 * 60 * 60 * 1000;
                break;
            case TWO_HOURS:
                alertTime = startTime - 2 * 60 * 60 * 1000;
                break;
        }

        alert.setAlertTime(alertTime);

        String leftTimeUI = TimeManager.getDefault().getHumanizedOffsetWithHoursAndMinutes(
                alertTime, true);

        alert.setAlertTimeLeftUI(leftTimeUI);
    }

    /**
     * Registers every stored alert with the notification manager again; a null list from the DAO
     * schedules nothing.
     */
    public void addAllAlertsToNotificationManader()
    {
        List<Alert> reminders = mAlertDAO.loadAllAlerts();
        if (reminders != null)
        {
            for (Alert alert : reminders)
            {
                mAlertNotificationManager.addAlert(alert);
            }
        }
    }

    /**
     * Removes the alerts one at a time through deleteAlert, so each goes only to the DAO.
     */
    public void deleteAlerts(Set<Alert> alerts)
    {
        for (Alert alert : alerts)
        {
            deleteAlert(alert);
        }
    }

    public class AlertComparator implements Comparator<Alert>
    {
        @Override
        public int compare(Alert object1, Alert object2)
        {
            // Returns the sign of the long difference instead of casting it to int, because a cast
            // would wrap large gaps: 5,000,000,000 ms would turn into a wrong-signed int, but here
            // it gives 1.
            long difference = object1.getAlertTime() - object2.getAlertTime();
            return difference < 0 ? -1 : (difference > 0 ? 1 : 0);
        }
    }

    private final class LoadAlertsTask extends BaseTask<List<Alert>>
    {
        public LoadAlertsTask(DataProviderCallback<List<Alert>> callbacks)
        {
            super(callbacks);
        }

        @Override
        protected List<Alert> doInBackground()
        {
            List<Alert> result = mAlertDAO.loadAllAlerts();
            // An empty store is turned into null, so the base task sees the same value as when the
            // DAO returns nothing.
            if (result != null && result.isEmpty())
            {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Alert> alerts, boolean refreshing)
        {
            for (Alert alert : alerts)
            {
                // Must run before orderAlerts, because the comparator reads the alertTime set
                // here.
                parseAndFormatDateTime(alert);
            }
            //Here we need to order the alerts!
            orderAlerts(alerts);
            // Hands the computed and ordered list to the base implementation, which was built with
            // the caller's callbacks.
            super.onPostExecute(alerts, refreshing);
        }
    }

}
