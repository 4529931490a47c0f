/*
 * Foreground job that publishes launch data: the caller fills the public fields before the job
 * starts, and onStart hands each value to its content key or manager singleton in one pass, ending
 * with -1.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.application.manager.impl.OemsManager;
import com.garlavo.collegesports.application.manager.impl.SchoolsManager;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.assist.job.CSForegroundJob;
import com.garlavo.collegesports.bean.Ads;
import com.garlavo.collegesports.bean.Authentication;
import com.garlavo.collegesports.bean.CustomTabs;
import com.garlavo.collegesports.bean.OEMS;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.collection.SimplePList;
import com.garlavo.common.assist.job.Job;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ContentManager;

public class SetContentsJob extends CSForegroundJob {

    /**
     * Every field is passed on as is, including null when it was never set.
     */
    public DynamicMenu menu;

    public CustomTabs customTabs;

    public OEMS oems;

    public Sports sports;

    public SimplePList schools;

    public Ads ads;

    public Authentication authentication;

    @Override
    protected Job.Status onStart() throws InterruptedException {
        // Menu and custom tabs go to the generic content store under string keys; the remaining
        // values go to their own managers.
        ContentManager.NLContents.setContent("lib.content.dynamic_menu", menu);
        ContentManager.NLContents.setContent("content_custom_menu", customTabs);
        OemsManager.getDefault().setOems(oems);
        SportsManager.getDefault().setSports(sports);
        SchoolsManager.getDefault().setSchools(schools);
        AdvertisementManager.getDefault().setAdvertisements(ads);
        AuthenticationManager.getDefault().setAuthentication(authentication,1);
        // The code does not depend on the values; it is -1 even when every field is null.
        setJobResult(-1);
        return Job.Status.FINISHED;
    }
}
