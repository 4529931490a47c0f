/*
 * Maps normalized school names to values from a property list, so lookups tolerate differences in
 * punctuation, parenthesized text, spacing and case. The map is created in onCreate and refilled
 * in place by each setSchools. getSchoolLogo resolves a missing school id through that map and
 * builds the logo URL from the "nl.college.feed.school.logo" configuration.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.app.Application;
import android.text.TextUtils;

import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.collegesports.bean.collection.SimplePList;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.data.impl.DefaultParams;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SchoolsManager extends CSBaseManager {

    /**
     * Keys come from generateKey; a name that normalizes to nothing is stored under the null key,
     * which HashMap allows.
     */
    private Map<String, String> mSchools;

    public static SchoolsManager getDefault() {
        return (SchoolsManager) BaseManager.NLManagers.getManager("app.manager.schools");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        mSchools = new HashMap<String, String>();
    }

    public void setSchools(SimplePList raw) {
        Map<String, String> schools = mSchools;
        // Cleared in place, so a null raw empties the map; names that normalize alike overwrite
        // earlier ones.
        schools.clear();

        if (raw != null) {
            for (Map.Entry<String, String> entry : raw.entrySet()) {
                String key = generateKey(entry.getKey());
                String value = entry.getValue();
                if (value != null) {
                    value = value.trim();
                }

                schools.put(key, value);
            }
        }
    }

    public String findSchool(String school) {
        String value = mSchools.get(generateKey(school));
        // Unknown names give "" rather than null.
        return value != null ? value : "";
    }

    // Normalizes a school name: punctuation and parenthesized text become spaces,
    // whitespace is collapsed and the result is lower-cased.
    private static String generateKey(String key) {
        if (key != null) {
            key = key.trim();
            if (key.length() != 0) {
                // Example: "St. Mary's (CA)" becomes "St  Mary s  ", then "st mary s"; the greedy
                // ".*" spans from the first "(" to the last ")".
                key = key.replaceAll("[-'.]|\\(.*\\)", " ");
                key = key.replaceAll("\\s+", " ").toLowerCase(Locale.US).trim();
                if (key.length() != 0) {
                    return key;
                }
            }
        }

        return null;
    }

    public String getSchoolLogo(String schoolId, String schoolName, LogoSize size) {
        // Only a name without an id is looked up; the app's own team name is swapped for
        // "websiteName" first, and an unknown name yields an empty id.
        if (TextUtils.isEmpty(schoolId) && !TextUtils.isEmpty(schoolName)) {
            String teamName = ConfigurationManager.getDefault().getParam("nl.app.settings",
                    "teamName");
            if (schoolName.equals(teamName)) {
                schoolName = ConfigurationManager.getDefault().getParam("nl.app.settings",
                        "websiteName");
            }
            schoolId = getDefault().findSchool(schoolName);
        }

        // Any size but BIG, including null, selects "smallSize".
        return getSchoolLogoUrlById(schoolId, size == LogoSize.BIG ? "bigSize" : "smallSize");
    }

    private String getSchoolLogoUrlById(final String schoolId, final String size) {
        // The size value is read from the configuration key "bigSize" or "smallSize", and the logo
        // suffix from "styleSchools.<id>", e.g. id "123" reads "styleSchools.123".
        return ConfigurationManager.NLConfigurations.getUrl("nl.college.feed.school.logo", new DefaultParams() {
            @Override
            protected void initialize() {
                put("size",
                        ConfigurationManager.NLConfigurations.getParam("nl.college.feed.school.logo",
                                size));
                put("schoolId", schoolId);
                put("logoSuffix",
                        ConfigurationManager.NLConfigurations.getParam("nl.college.feed.school.logo",
                                "styleSchools." + schoolId));
            }
        });
    }

    public static enum LogoSize {
        BIG, SMALL;
    }
}
