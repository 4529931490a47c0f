/*
 * When a broadcast carrying an Alert arrives, asks AlertDP whether the alert is still stored; if
 * it is, deletes it and posts a notification that opens SplashActivity with the alert's
 * description as an extra. Deleting before notifying makes each stored alert fire once, and a
 * repeat broadcast for an already deleted alert shows nothing.
 */
package com.garlavo.collegesports.ui.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.bean.Alert;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.AlertDP;
import com.garlavo.collegesports.ui.activity.impl.SplashActivity;

public class AlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Assumes the intent has extras holding a serialized Alert under this key.
        Alert alert = (Alert) intent.getExtras().getSerializable("com.garlavo.collegesports.intent.extra.ALERT");
        AlertDP mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(context, null, AlertDP.class);

        // Delete the alert, it is no longer needed, then fire the notification
        if (mDataProvider.isAlertExists(alert)) {
            mDataProvider.deleteAlert(alert);

            showNotification(context, alert);
        }
    }

    private static void showNotification(Context context, Alert alert) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        // Notification Icon
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);

        // Notification Title
        notificationBuilder.setContentTitle(alert.getTitle());

        // Notification Text
        notificationBuilder.setContentText(alert.getDescription());

        // To make Back navigation work correctly
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Builds the parent chain declared for SplashActivity, so back from the opened screen
        // follows that chain.
        stackBuilder.addParentStack(SplashActivity.class);

        // The notification target
        Intent notificationIntent = new Intent(context, SplashActivity.class);

        // Brings an existing SplashActivity to the front if there is one, and allows starting from
        // a receiver context, which has no task of its own.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("com.garlavo.collegesports.intent.extra.ALERT_MESSAGE", alert.getDescription());

        // Add Notification Intent
        stackBuilder.addNextIntent(notificationIntent);

        // Notification Pending Intent
        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(alert.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(notificationPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();

        // The same hashCode serves as the notification id, so an equal alert replaces its earlier
        // notification instead of adding a second one.
        mNotificationManager.notify(alert.hashCode(), notification);
    }
}
