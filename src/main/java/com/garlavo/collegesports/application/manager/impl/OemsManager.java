/*
 * Builds the list of OEM entries. The first entry always describes this app itself, from the
 * conference flag, OEM id, team name and school id in "nl.app.settings"; entries from the supplied
 * OEMS follow in their given order. getOems returns null until setOems has run.
 */
package com.garlavo.collegesports.application.manager.impl;

import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.collegesports.bean.OEMS;
import com.garlavo.collegesports.bean.OEMS.OEM;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;

public class OemsManager extends CSBaseManager {

    public static final String PARAM_OEMS = "oem";

    private List<OEM> mOems;

    public static OemsManager getDefault() {
        return (OemsManager) BaseManager.NLManagers.getManager("app.manager.oems");
    }

    public void setOems(OEMS raw) {
        List<OEM> oems = new ArrayList<OEM>();
        String isConApp = ConfigurationManager.getDefault().getParam("nl.app.settings",
                "isConfApp");
        String Oemid = ConfigurationManager.getDefault().getParam("nl.app.settings", "oemId");
        String schoolId = ConfigurationManager.getDefault().getParam("nl.app.settings",
                "teamSchoolId");
        String OemName = ConfigurationManager.getDefault().getParam("nl.app.settings",
                "teamName");
        OEM tempoem = new OEM();
        tempoem.setIsConference(isConApp);
        tempoem.setOemId(Oemid);
        tempoem.setOemName(OemName);
        tempoem.setSchoolId(schoolId);
        oems.add(tempoem);
        // A null raw object or a null array still leaves the one-entry list with the app's own
        // entry.
        if (raw != null) {
            OEM[] array = raw.getOEMs();
            if (array != null) {
                for (OEM oem : array) {
                    oems.add(oem);
                }
            }
        }
        // Built in a local list and assigned at the end, so readers never see a half-filled list.
        mOems = oems;
    }

    public List<OEM> getOems() {
        return mOems;
    }
}
