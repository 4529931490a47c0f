/*
 * Takes over the report menu entry while the user is in the stadium and opens a report message to
 * a configured destination. The handler checks the menu's UI component and the stadium state.
 * report then reads subject, body, email address and SMS address from one configuration section
 * and picks one of three intents: SMS first, then email, then a chooser of mail apps. Any
 * exception while building or starting the intent becomes a short toast, and the menu still counts
 * as handled.
 */
package com.garlavo.collegesports.assist.menupreprocessor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ConfigurationManager;

public class StadiumReportMenuPreProcessor implements MenuPreProcessor {

    @Override
    public boolean handler(Context context, DynamicMenu menu) {
        // Both conditions must hold. Any other menu, or this one outside the stadium, returns
        // false and is left unhandled here.
        if ("ReportPage".equals(menu.getUIComponent()) && StadiumMobileManager.getDefault().isInStadium()) {
            try {
                report(context);
            } catch (Exception e) {
                Toast.makeText(context, "Report failed!", Toast.LENGTH_SHORT).show();
            }
            // Returned even when report threw, so a failed report is still treated as handled.
            return true;
        }

        return false;
    }

    private void report(Context context) {
        String subject = ConfigurationManager.getDefault().getParam("nl.college.service.report", "subject");
        String body = ConfigurationManager.getDefault().getParam("nl.college.service.report", "body");
        String emailTo = ConfigurationManager.getDefault().getParam("nl.college.service.report", "emailTo");
        String smsAddress = ConfigurationManager.getDefault().getParam("nl.college.service.report", "smsAddress");

        // A non-empty SMS address wins over an email address. For example, an empty smsAddress
        // with emailTo set gives email, and both empty gives the chooser.
        if (!TextUtils.isEmpty(smsAddress)) {
            reportBySMS(context, smsAddress, subject, body);
        } else if (!TextUtils.isEmpty(emailTo)) {
            reportByEmail(context, emailTo, subject, body);
        } else {
            reportByUnkownDestination(context, subject, body);
        }
    }

    private void reportBySMS(Context context, String smsAddress, String subject, String body) {
        String smsBody = subject + "\n" + body;
        Uri smsto = Uri.parse("sms:" + smsAddress);
        Intent intent = new Intent(Intent.ACTION_VIEW, smsto);
        intent.putExtra("sms_body", smsBody);
        context.startActivity(intent);
    }

    private void reportByEmail(Context context, String emailTo, String subject, String body) {
        Uri emailUri = Uri.parse("mailto:" + emailTo);
        Intent emailIntent = new Intent(Intent.ACTION_VIEW, emailUri);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(emailIntent);
    }

    private void reportByUnkownDestination(Context context, String subject, String body) {
        Intent emailInt = new Intent(Intent.ACTION_SEND);
        emailInt.setType("message/rfc822");
        emailInt.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailInt.putExtra(android.content.Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(emailInt, "Report..."));
    }

}
