/*
 * Schedules a one-shot wall-clock alarm for each alert, and the alarm broadcasts an intent that
 * carries the serialized alert. The alarm fires a fixed two minutes before the alert time, which
 * is the start time minus the alert's chosen offset. Only a weak reference to the application
 * context is held, so scheduling silently does nothing once that context is gone.
 */
package com.garlavo.collegesports.dp.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlavo.collegesports.bean.Alert;

import java.lang.ref.WeakReference;

public class AlertNotificationManager
{
    /**
     * If the reference has been cleared, addAlert returns without scheduling anything.
     */
    private final WeakReference<Context> mContextReference;

    public AlertNotificationManager(Context context)
    {
        // The application context is stored instead of the caller's, so no activity is kept
        // reachable.
        Context applicationContext = context.getApplicationContext();
        this.mContextReference = new WeakReference<Context>(applicationContext);
    }

    public void addAlert(Alert alert)
    {
        Context context = mContextReference.get();
        if (context != null)
        {
            Intent intent = new Intent("com.garlavo.collegesports.alert.NOTIFICATION");
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.garlavo.collegesports.intent.extra.ALERT", alert);
            intent.putExtras(bundle);
            // Because the request code comes from hashCode, and PendingIntent matching ignores
            // extras, alerts with equal hash codes share one pending intent. FLAG_CANCEL_CURRENT
            // then replaces the earlier one.
            int requestCode = alert.hashCode();
            PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            long alarmTime = generateAlarmTime(alert);
            // RTC uses wall-clock time and does not wake a sleeping device.
            alarmManager.set(AlarmManager.RTC, alarmTime, sender);
        }
    }

    /**
     * The alarm fires the leading time before the alert time.
     */
    private long generateAlarmTime(Alert alert)
    {
        Alert.AlertBefore alertBefore = alert.getAlertBefore();
        long startTime = alert.getStartTime();
        long alertTime = 0L;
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
        // Example: a THIRTY_MINUTES alert starting at 18:00 has alert time 17:30, and the alarm
        // fires at 17:28.
        return alertTime - getAlarmLeadingTimeMillis();
    }

    public int getAlarmLeadingMinutes()
    {
        return 2;
    }

    public int getAlarmLeadingTimeMillis()
    {
        // 2 minutes gives 120,000 ms.
        return 1000 * 60 * getAlarmLeadingMinutes();
    }
}
