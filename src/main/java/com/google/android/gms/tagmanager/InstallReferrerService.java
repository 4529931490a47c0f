/*
 * Handles install referrer intents on IntentService's worker thread: it reads the referrer extra,
 * passes it with an application context to zzaw.zzh, then hands the whole intent to a
 * CampaignTrackingService created on first use.
 */
package com.google.android.gms.tagmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingService;

public final class InstallReferrerService extends IntentService {
    Context appContext;
    CampaignTrackingService campaignTrackingService;

    public InstallReferrerService() {
        super("InstallReferrerService");
    }

    public InstallReferrerService(String name) {
        super(name);
    }

    private void forwardReferrer(Context context, Intent intent) {
        if (this.campaignTrackingService == null) {
            this.campaignTrackingService = new CampaignTrackingService();
        }
        this.campaignTrackingService.zza(context, intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // The appContext field, when set, takes precedence over the service's own application
        // context.
        Context applicationContext = this.appContext != null ? this.appContext : getApplicationContext();
        zzaw.zzh(applicationContext, referrer);
        forwardReferrer(applicationContext, intent);
    }
}
