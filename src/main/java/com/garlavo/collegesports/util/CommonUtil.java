/*
 * Builds intents for browsing and email and starts them through one helper. That helper adds the
 * new-task flag when the context is not an activity, and drops the failure when no app handles the
 * intent. Sharing is passed on to ShareMessage.
 */
package com.garlavo.collegesports.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garlavo.collegesports.assist.ShareMessage;

/**
 * Hands links, shares and emails to the other apps of the device.
 */
public class CommonUtil {

    /** Opens the link in the device's browser; nothing happens for an empty link. */
    public static void openBrower(Context context, String url) {
        // The url is trimmed before parsing, so surrounding spaces never end up in the Uri.
        if (url != null && url.trim().length() > 0) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        }
    }

    /** Offers the text to the apps that share, under the chooser's title. */
    public static void share(Context context, String subject, String body, String chooser) {
        new ShareMessage(subject, body, chooser).share(context);
    }

    /** Opens a new email to the addresses, offered to the apps that send email. */
    public static void sendEmail(Context context, String[] to, String subject, String body, String chooser) {
        // A SENDTO with a bare mailto: Uri is answered only by email apps; the recipients travel
        // in EXTRA_EMAIL instead of in the Uri.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        // Without a chooser title the intent is started as it is.
        start(context, chooser != null ? Intent.createChooser(intent, chooser) : intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context, such as an application or a service,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The exception is dropped, so the caller gets no sign that nothing was opened.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app on the device takes it
        }
    }
}
