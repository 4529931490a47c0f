/*
 * Holds the app's sport list and the user's selected sport id, which is saved in preferences and
 * mirrored into the "sportId" custom configuration parameter. onCreate loads three XML property
 * lists that map a sport's key or tiny abbreviation to an asset name; the icon and background
 * drawable ids are resolved by name on first request and cached on each Sport. Behaviour depends
 * on the flavor: outside corps a synthetic "All" entry leads the list, while in corps the first
 * sport from the feed is made the all-entry unless the app is a conference app.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.CSBaseSettingsManager;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.Sports.Sport;
import com.garlavo.collegesports.bean.collection.SimplePList;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class SportsManager extends CSBaseSettingsManager {

    public static final String PARAM_SPORT = "sportId";

    /**
     * Null until setSports runs; outside corps its first element is the generated "All" entry.
     */
    private List<Sport> mSports;

    /**
     * These three lists stay null if loading fails, and lookups against a null list yield no
     * asset.
     */
    private SimplePList mSportsBackground;

    private SimplePList mSportsTinyAbbrIcon;

    private SimplePList mSportsKeyIcon;

    public static SportsManager getDefault() {
        return (SportsManager) BaseManager.NLManagers.getManager("app.manager.sports");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        // One shared try: if an earlier list fails to load, the later ones are never loaded.
        try {
            Resources resources = application.getResources();
            mSportsBackground = SimplePList.from(resources.getXml(R.xml.app_sport_background_images));
            mSportsTinyAbbrIcon = SimplePList.from(resources.getXml(R.xml.app_sport_tiny_abbr_icon_images));
            mSportsKeyIcon = SimplePList.from(resources.getXml(R.xml.app_sport_key_icon_images));
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Application application) {
        super.onPostCreate(application);

        // Publishes the saved selection so configuration lookups see it from startup.
        ConfigurationManager.NLConfigurations.putCustomParam(PARAM_SPORT, getCurrentSport());
    }

    public String getCorpsSport() {
        if (mSports == null || mSports.size() == 0) {
            return "";
        }
        // Outside corps this is the "All" entry's id, "".
        return mSports.get(0).getId();
    }

    public int getIcon(String id) {
        return getIcon(findSport(id));
    }

    public int getIcon(Sport sport) {

        String conferenceApp = ConfigurationManager.getDefault().getParam(
            "nl.app.settings", "isConfApp");

        int result;
        // An icon is shown outside corps, for the all-entry, or in conference apps; otherwise 0
        // means no icon.
        if (!(FlavorsManager.getDefault().isCorps()) || sport.isAll()
                || conferenceApp.equalsIgnoreCase("true")) {
            result = R.drawable.item_sport_icon_default;
            Sport.ComputedValues computedValues = getComputedValues(sport);
            // A resolved id of 0 means no matching drawable, so the default icon stays.
            if (computedValues != null && computedValues.icon != 0) {
                result = computedValues.icon;
            }
        } else {
            result = 0;
        }

        return result;
    }

    public int getBackground(String id) {
        return getBackground(findSport(id));
    }

    public int getBackground(Sport sport) {
        int result;
        if (FlavorsManager.getDefault().isCorps()) {
            // In corps every sport uses the marching band background.
            result = R.drawable.item_sport_background_marching_band;
        } else {
            result = R.drawable.item_sport_background_default;
            Sport.ComputedValues computedValues = getComputedValues(sport);
            if (computedValues != null && computedValues.background != 0) {
                result = computedValues.background;
            }
        }

        return result;
    }

    public void setSports(Sports raw) {
        List<Sport> sports = new ArrayList<Sport>();

        boolean isAthletic = FlavorsManager.getDefault().isCorps();
        String conferenceApp = ConfigurationManager.getDefault().getParam(
                "nl.app.settings", "isConfApp");
        if (!isAthletic) {
            sports.add(generateAll());
        }

        if (raw != null) {
            Sport[] array = raw.getSports();
            if (array != null) {
                boolean first = true;
                for (Sport sport : array) {
                    if (first) {
                        first = false;
                        // Only the feed's first sport is converted, and only in corps when the app
                        // is not a conference app.
                        if (isAthletic && !conferenceApp.equalsIgnoreCase("true")) {
                            convertAll(sport);
                        }
                    }
                    sports.add(sport);
                }
            }
        }

        mSports = sports;
    }

    public List<Sport> getSports() {
        return mSports;
    }

    public Sport findSport(String id) {
        if (id == null) {
            return null;
        }

        // The trimmed id is compared exactly against each sport's stored id.
        id = id.trim();

        List<Sport> sports = mSports;
        if (sports != null) {
            for (Sport sport : sports) {
                if (id.equals(sport.getId())) {
                    return sport;
                }
            }
        }

        return null;
    }

    public Sport findCurrentSport() {
        return findSport(getCurrentSport());
    }

    public String getCurrentSport() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String id = sharedPreferences.getString("app.settings.sport_id", "");
        // Never returns null; no saved selection gives "".
        return id != null ? id : "";
    }

    public boolean setCurrentSport(String id) {
        if (id == null) {
            id = "";
        }

        // The parameter is updated before saving, even if the commit then fails; the commit result
        // is returned.
        ConfigurationManager.NLConfigurations.putCustomParam(PARAM_SPORT, id);

        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.edit().putString("app.settings.sport_id", id).commit();
    }

    private Sport.ComputedValues getComputedValues(Sport sport) {
        if (sport != null) {
            Sport.ComputedValues computedValues = sport.getComputedValues();
            if (computedValues == null) {
                // Computed once and cached on the Sport, so name-based resource lookups run once
                // per Sport object; the all-entries carry preset values and skip this.
                computedValues = generateComputedValues(sport);
                sport.setComputedValues(computedValues);
            }

            return computedValues;
        }

        return null;
    }

    private Sport generateAll() {
        Resources resources = getResources();
        Sport sport = new Sport();
        sport.setAll(true);
        // The empty id matches getCurrentSport's default, so with no saved selection
        // findCurrentSport finds this entry.
        sport.setId("");
        sport.setKey("ALL");
        sport.setMenuName("athletics");
        sport.setMaleFemale("");
        sport.setName(resources.getString(R.string.SPORT_ALL_NAME));
        sport.setTinyAbbr(resources.getString(R.string.SPORT_ALL_TINY_ABBR));

        Sport.ComputedValues computedValues = new Sport.ComputedValues();
        computedValues.icon = R.drawable.item_sport_icon_athletics;
        computedValues.background = R.drawable.item_sport_background_athletics;
        sport.setComputedValues(computedValues);

        return sport;
    }

    private void convertAll(Sport sport) {
        sport.setAll(true);

        Sport.ComputedValues computedValues = new Sport.ComputedValues();
        computedValues.icon = R.drawable.item_sport_icon_athletics_dci;
        computedValues.background = R.drawable.item_sport_background_athletics;
        sport.setComputedValues(computedValues);

    }

    private Sport.ComputedValues generateComputedValues(Sport sport) {
        Resources resources = getResources();
        String packageName = getApplication().getPackageName();
        Sport.ComputedValues result = new Sport.ComputedValues();

        result.icon = generateDrawable(resources, packageName, "item_sport_icon_",
                generateSportIcon(sport));
        result.background = generateDrawable(resources, packageName, "item_sport_background_",
                generateSportBackground(sport));

        return result;
    }

    private String generateSportIcon(Sport sport) {
        String useSportKeyStatus = ConfigurationManager.getDefault().getParam(
                "nl.college.feed.sprots", "useSportKey");
        // Any case of "true" selects lookup by sport key; anything else, including a missing
        // value, uses the tiny abbreviation.
        if ("true".equalsIgnoreCase(useSportKeyStatus)) {
            return generateSportIconBySportKey(sport);
        } else {
            return generateSportIconByTinyAbbr(sport);
        }
    }

    private String generateSportIconBySportKey(Sport sport) {
        return mSportsKeyIcon != null ? mSportsKeyIcon.get(sport.getKey().trim()) : null;
    }

    private String generateSportIconByTinyAbbr(Sport sport) {
       // Example: tiny abbreviation " W-Soc (B) " becomes "W-Soc(B)", then "WSocB", and is looked
       // up as "WSOCB".
       return mSportsTinyAbbrIcon != null && sport.getTinyAbbr() != null ? mSportsTinyAbbrIcon.get(sport.getTinyAbbr().trim()
               .replaceAll(" ", "").replaceAll("[\\(\\)-]", "").toUpperCase(Locale.US))
               : null;
    }

    private String generateSportBackground(Sport sport) {
        String key;
        if (mSportsBackground != null) {
            key = sport.getTinyAbbr();
            if (key != null) {
                key = key.trim();
                if (key.length() != 0) {
                    // Only spaces are removed here, so "W-Soc" is looked up as "W-SOC" for the
                    // background but as "WSOC" for the icon.
                    key = key.replace(" ", "").toUpperCase(Locale.US);
                    key = mSportsBackground.get(key);
                    if (key != null) {
                        key = key.trim();
                        if (key.length() != 0) {
                            return key;
                        }
                    }
                }
            }
        }

        return null;
    }

    private static final int generateDrawable(Resources resources, String packageName,
            String prefix,
            String asset) {
        if (asset != null) {
            // Example: asset "Mens Basketball" becomes "mens_basketball", giving
            // "item_sport_icon_mens_basketball"; getIdentifier returns 0 when no such drawable
            // exists, and callers then use the default.
            asset = asset.trim().toLowerCase(Locale.US).replace(" ", "_");
            if (asset.length() != 0) {
                return resources.getIdentifier(prefix + asset, "drawable", packageName);
            }
        }

        return 0;
    }

    public static boolean isNumbered(Sport sport) {
        // Null-safe: a null sport counts as not numbered.
        return sport != null && sport.isNumbered();
    }
}
