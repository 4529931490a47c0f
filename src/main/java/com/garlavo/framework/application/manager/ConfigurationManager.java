/*
 * Resolves configuration strings for the app by layering a dynamic configuration over a built-in
 * one parsed from an XML resource in onCreate. Lookups by nlid take the first valid entry from the
 * selected testing groups, then the current country group, then the current language group, then
 * the dynamic base group. Plain key lookups fall through caller params, page or tab params, an
 * nlid lookup, custom params, settings params and built-in params. Every resolved string passes
 * through formatValue, whose ${key} tokens call back into getParam. notifyConfigurationLoaded
 * installs a new dynamic configuration under the class-wide LOCK, re-derives the cached groups,
 * then notifies listeners; selected testings are saved through the content manager and restored in
 * onPostCreate.
 */
package com.garlavo.framework.application.manager;

import android.app.Application;
import android.content.res.Resources;

import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.collection.NLData;
import com.garlavo.framework.application.data.BuiltInConfiguration;
import com.garlavo.framework.application.data.DynamicConfiguration;
import com.garlavo.framework.application.data.Params;
import com.garlavo.framework.application.data.impl.DefaultBuiltInConfiguration;
import com.garlavo.framework.application.data.impl.DefaultBuiltInConfigurationParser;
import com.garlavo.framework.application.data.impl.DefaultParams;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * getDefault returns the manager registered as "lib.manager.configuration". newInstance builds a
 * detached copy whose own maps and scalar fields can change without touching the source.
 */
public class ConfigurationManager extends BaseManager {

    /**
     * Tells getValue whether an option yields its URL (MODE_URL) or one entry of its params
     * (MODE_PARAM).
     */
    private static final int MODE_URL = 0;
    private static final int MODE_PARAM = 1;

    /**
     * Static, so one lock serializes every instance, including copies made by newInstance, not
     * just this object.
     */
    private static final Object LOCK = new Object();

    /**
     * Filled by putCustomParam and guarded by its own monitor. getParam searches it after the nlid
     * lookup and before settings params.
     */
    private final Map<String, String> mCustomParams = new HashMap<>();
    /**
     * Rebuilt from the "nl.app.settings" base option each time the dynamic configuration changes.
     * Guarded by its own monitor.
     */
    private final Map<String, String> mSettingsParams = new HashMap<>();
    /**
     * Maps a testing name to the chosen item name. Reloads keep these names (onlyUpdate) and
     * saveTestings persists them.
     */
    private final Map<String, String> mSelectedTestings = new HashMap<>();
    /**
     * Resolved option groups for the selected testings. getValue walks them in insertion order, so
     * an earlier selection shadows a later one for the same nlid.
     */
    private final Map<String, DynamicConfiguration.Group<DynamicConfiguration.Option>> mSelectedTestingsGroup = new LinkedHashMap<>();
    /**
     * getPage, getTabs and getParam dereference this without a null check, so they require
     * onCreate, or a copy of a created manager, first.
     */
    private BuiltInConfiguration mBuiltInConfiguration;
    /**
     * When non-null, this replaces the "dynamic_configuration_feed" param in
     * getDynamicConfigurationFeed. It is taken from the URL of "nl.app.config", which selected
     * testings can override.
     */
    private String mTestDynamicConfigurationFeed;
    /**
     * Stored trimmed and lower-cased with Locale.US, or null when blank. The same normalization
     * applies to the language below.
     */
    private String mCurrentCountry;
    private String mCurrentLanguage;
    /**
     * Null when no code is set, no configuration is loaded, or the configuration has no group for
     * that code.
     */
    private DynamicConfiguration.Group<DynamicConfiguration.Option> mCurrentCountriesGroup;
    private DynamicConfiguration.Group<DynamicConfiguration.Option> mCurrentLanguagesGroup;
    /*guarded by LOCK*/
    private DynamicConfiguration mDynamicConfiguration;
    /**
     * Created lazily on first registration and guarded by this object's monitor, not by LOCK.
     */
    private Set<OnDynamicConfigurationChangedListener> mOnDynamicConfigurationChangedListeners;

    public static ConfigurationManager getDefault() {
        return (ConfigurationManager) BaseManager.NLManagers.getManager("lib.manager.configuration");
    }

    public static ConfigurationManager newInstance() {
        return newInstance(getDefault());
    }

    /**
     * The maps are copied entry by entry, so each copy owns separate maps, but the groups and the
     * dynamic configuration are shared objects. Listeners are not carried over.
     */
    public static ConfigurationManager newInstance(final ConfigurationManager source) {
        final ConfigurationManager destination = new ConfigurationManager();
        destination.mBuiltInConfiguration = source.mBuiltInConfiguration;
        synchronized (LOCK) {
            destination.mCustomParams.putAll(source.mCustomParams);
            destination.mSettingsParams.putAll(source.mSettingsParams);
            destination.mSelectedTestings.putAll(source.mSelectedTestings);
            destination.mSelectedTestingsGroup.putAll(source.mSelectedTestingsGroup);
            destination.mCurrentCountry = source.mCurrentCountry;
            destination.mCurrentLanguage = source.mCurrentLanguage;
            destination.mTestDynamicConfigurationFeed = source.mTestDynamicConfigurationFeed;
            destination.mCurrentCountriesGroup = source.mCurrentCountriesGroup;
            destination.mCurrentLanguagesGroup = source.mCurrentLanguagesGroup;
            destination.mDynamicConfiguration = source.mDynamicConfiguration;
        }
        return destination;
    }

    @Override
    protected void onCreate(final Application application) {
        super.onCreate(application);
        final Resources resources = application.getResources();
        final DefaultBuiltInConfigurationParser parser = new DefaultBuiltInConfigurationParser();
        parser.setXml(resources.getIdentifier("builtin_configuration", "xml", application.getPackageName()));
        parser.setResources(resources);
        parser.setPagesFactory(new DefaultPage.Factory());
        parser.setTabsFactory(new DefaultTab.Factory());
        mBuiltInConfiguration = parser.parse();
    }

    @Override
    protected void onPostCreate(final Application application) {
        super.onPostCreate(application);
        final SavedTestings testings = ContentManager.NLContents.loadPersistentContentQuietly("lib.content.testings", SavedTestings.class);
        if (testings != null) {
            // selecting looks the test feed up in the configuration, not loaded yet, so the saved
            // feed is set after it
            setSelectedTestings(testings.testings);
            mTestDynamicConfigurationFeed = testings.testDynamicConfigurationFeed;
        } else {
            mTestDynamicConfigurationFeed = null;
            setSelectedTestings(null);
        }
    }

    /**
     * Reached from notifyConfigurationLoaded while LOCK is held. Country and language are
     * re-resolved first and the testings second, with onlyUpdate true so the chosen names stay and
     * only their groups are looked up again. The feed is computed last so getUrl sees every
     * refreshed layer.
     */
    protected void onDynamicConfigurationChanged(final DynamicConfiguration dynamicConfiguration, final boolean firstLoaded) {
        setSettingsParams(mSettingsParams, dynamicConfiguration);
        setCurrentCountry(mCurrentCountry, dynamicConfiguration);
        setCurrentLanguage(mCurrentLanguage, dynamicConfiguration);
        setSelectedTestings(mSelectedTestings, dynamicConfiguration, true);
        // A newly loaded configuration replaces any restored test feed. The result is null when no
        // layer has a URL for "nl.app.config".
        mTestDynamicConfigurationFeed = getUrl("nl.app.config");
        Object[] toNotify = null;
        // The listener set is snapshotted under this monitor, so callbacks may register or
        // unregister without concurrent modification. They still run while the caller holds LOCK.
        synchronized (this) {
            final Set<OnDynamicConfigurationChangedListener> listeners = mOnDynamicConfigurationChangedListeners;
            if (listeners != null && listeners.size() > 0) {
                toNotify = listeners.toArray();
            }
        }
        if (toNotify != null) {
            for (int i = 0; i < toNotify.length; i++) {
                ((OnDynamicConfigurationChangedListener)toNotify[i]).
                        onDynamicConfigurationChanged(this, dynamicConfiguration, firstLoaded);
            }
        }
    }

    public String getUrl(final String nlid) {
        return getUrl(nlid, null);
    }

    /**
     * A null nlid gives null. Otherwise the layered URL is formatted; for example, a URL
     * "${base}/list" with custom param base="x" yields "x/list".
     */
    public String getUrl(final String nlid, final Params params) {
        return nlid != null ? getStringValue(nlid, null, params, MODE_URL) : null;
    }

    public String getParam(final String nlid, final String key) {
        return getParam(nlid, key, null);
    }

    /**
     * Both nlid and key must be non-null. The option's param is formatted just like a URL.
     */
    public String getParam(final String nlid, final String key, final Params params) {
        return nlid != null && key != null ? getStringValue(nlid, key, params, MODE_PARAM) : null;
    }

    /**
     * Returns the raw layered entry, unformatted, passed through NLData.Assistant.avoidNull.
     */
    public NLData getData(final String nlid, final String key) {
        return NLData.Assistant.avoidNull(nlid != null ? getValue(nlid, key, MODE_PARAM) : null);
    }

    public String getDynamicConfigurationFeed() {
        return getDynamicConfigurationFeed("dynamic_configuration_feed");
    }

    /**
     * A non-null test feed wins. Otherwise the key goes through the plain key lookup, so it can
     * come from custom, settings or built-in params.
     */
    public String getDynamicConfigurationFeed(final String key) {
        String value;
        synchronized (LOCK) {
            value = mTestDynamicConfigurationFeed;
        }
        if (value == null) {
            value = getParam(key);
        }
        return value;
    }

    public String getParam(final String key) {
        // A key-only lookup, with no nlid and no page or tab map.
        return getParam(key, null, null, null);
    }

    public String getParam(final String key, final Params params) {
        return getParam(key, null, null, params);
    }

    public BuiltInConfiguration.Page getPage(final String page) {
        // Null when the built-in configuration has no pages map or no page of that name; getTabs
        // behaves the same for tab groups.
        final Map<String, BuiltInConfiguration.Page> pages = mBuiltInConfiguration.getPages();
        return pages != null ? pages.get(page) : null;
    }

    public List<BuiltInConfiguration.Tab> getTabs(final String group) {
        final Map<String, List<BuiltInConfiguration.Tab>> tabs = mBuiltInConfiguration.getTabs();
        return tabs != null ? tabs.get(group) : null;
    }

    public void putCustomParam(final String key, final String value) {
        // Locks on the map itself, the same monitor getParam uses when reading it. A null value
        // behaves as missing, because lookups fall through on null.
        synchronized (mCustomParams) {
            mCustomParams.put(key, value);
        }
    }

    public Map<String, String> getCustomParams() {
        // Returns the live map, not a copy.
        return mCustomParams;
    }

    public String format(final String format) {
        return formatValue(format, null, null, null);
    }

    public String format(final String format, final Params params) {
        return formatValue(format, null, null, params);
    }

    public String format(final String format, final String nlid) {
        // The nlid lets tokens in the format resolve against that option's layered params before
        // the global maps.
        return formatValue(format, nlid, null, null);
    }

    public String format(final String format, final String nlid, final Params params) {
        return formatValue(format, nlid, null, params);
    }

    /**
     * Compares by identity, so passing the instance already held does nothing. Passing null after
     * a configuration clears every derived group. firstLoaded is true whenever no configuration
     * was held before.
     */
    public void notifyConfigurationLoaded(final DynamicConfiguration dynamicConfiguration) {
        synchronized (LOCK) {
            final DynamicConfiguration old = mDynamicConfiguration;
            if (dynamicConfiguration != old) {
                mDynamicConfiguration = dynamicConfiguration;
                onDynamicConfigurationChanged(dynamicConfiguration, old == null);
            }
        }
    }

    public void registerOnDynamicConfigurationChangedListener(final OnDynamicConfigurationChangedListener listener) {
        // Null listeners are ignored. The set drops duplicates and notifies in registration order.
        if (listener != null) {
            synchronized (this) {
                if (mOnDynamicConfigurationChangedListeners == null) {
                    mOnDynamicConfigurationChangedListeners = new LinkedHashSet<>();
                }
                mOnDynamicConfigurationChangedListeners.add(listener);
            }
        }
    }

    public void unregisterOnDynamicConfigurationChangedListener(final OnDynamicConfigurationChangedListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (mOnDynamicConfigurationChangedListeners != null) {
                    mOnDynamicConfigurationChangedListeners.remove(listener);
                }
            }
        }
    }

    public boolean isConfigurationLoaded() {
        synchronized (LOCK) {
            return mDynamicConfiguration != null;
        }
    }

    public DynamicConfiguration getDynamicConfiguration() {
        synchronized (LOCK) {
            return mDynamicConfiguration;
        }
    }

    public String getCurrentCountry() {
        synchronized (LOCK) {
            return mCurrentCountry;
        }
    }

    public String getCurrentLanguage() {
        synchronized (LOCK) {
            return mCurrentLanguage;
        }
    }

    /**
     * Compares the raw argument with the stored normalized code. Passing "DE" while "de" is stored
     * re-runs the normalization and ends with "de" again.
     */
    public void setCurrentCountry(final String currentCountry) {
        synchronized (LOCK) {
            if (!isSame(mCurrentCountry, currentCountry)) {
                setCurrentCountry(currentCountry, mDynamicConfiguration);
            }
        }
    }

    /**
     * Clears the map even when there is no configuration, so settings from an old configuration
     * never survive a reload. The settings are read outside the map lock; only the rewrite runs
     * under it.
     */
    private void setSettingsParams(final Map<String, String> params, final DynamicConfiguration dynamicConfiguration) {
        NLData settings = null;
        if (dynamicConfiguration != null) {
            final DynamicConfiguration.Group<DynamicConfiguration.Option> base = dynamicConfiguration.getBase();
            if (base != null) {
                final DynamicConfiguration.Option settingsOption = base.get("nl.app.settings");
                if (settingsOption != null) {
                    settings = settingsOption.getParams();
                }
            }
        }
        synchronized (params) {
            params.clear();
            if (settings != null) {
                settings.each(new NLData.NLDictionaryIterator() {
                    @Override
                    public boolean on(String key, NLData value) {
                        // Only entries passing is(1) are stored, converted with stringValue.
                        if (value.is(1)) {
                            params.put(key, value.stringValue());
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Called with LOCK held. Whitespace-only or null input gives null; " FR " becomes "fr" and
     * selects countries.get("fr"). Locale.US keeps the lower-casing independent of the device
     * locale.
     */
    private void setCurrentCountry(String currentCountry, final DynamicConfiguration dynamicConfiguration) {
        final String currentCountryWorking = currentCountry != null && (currentCountry = currentCountry.trim()).length() != 0 ?
                currentCountry.toLowerCase(Locale.US) : null;
        mCurrentCountry = currentCountryWorking;
        if (currentCountryWorking != null && dynamicConfiguration != null) {
            final DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Option>> countries = dynamicConfiguration.getCountries();
            if (countries != null) {
                mCurrentCountriesGroup = countries.get(currentCountryWorking);
            } else {
                mCurrentCountriesGroup = null;
            }
        } else {
            mCurrentCountriesGroup = null;
        }
    }

    public void setCurrentLanguage(final String currentLanguage) {
        synchronized (LOCK) {
            if (!isSame(mCurrentLanguage, currentLanguage)) {
                setCurrentLanguage(currentLanguage, mDynamicConfiguration);
            }
        }
    }

    /**
     * Same normalization and lookup as for the country, applied to the languages group.
     */
    private void setCurrentLanguage(String currentLanguage, final DynamicConfiguration dynamicConfiguration) {
        final String currentLanguageWorking = currentLanguage != null && (currentLanguage = currentLanguage.trim()).length() != 0 ?
                currentLanguage.toLowerCase(Locale.US) : null;
        mCurrentLanguage = currentLanguageWorking;
        if (currentLanguageWorking != null && dynamicConfiguration != null) {
            final DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Option>> languages = dynamicConfiguration.getLanguages();
            if (languages != null) {
                mCurrentLanguagesGroup = languages.get(currentLanguageWorking);
            } else {
                mCurrentLanguagesGroup = null;
            }
        } else {
            mCurrentLanguagesGroup = null;
        }
    }

    public DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Option>>>
    getTestings() {
        synchronized (LOCK) {
            return getTestings(mDynamicConfiguration);
        }
    }

    public Map<String, String> getSelectedTestings() {
        // Returns the live map, not a copy.
        synchronized (LOCK) {
            return mSelectedTestings;
        }
    }

    /**
     * A null item matches a testing that has no selection. For example, isTestingSelected("t",
     * null) is true while "t" is unselected.
     */
    public boolean isTestingSelected(final String testing, final String testingItem) {
        synchronized (LOCK) {
            return isSame(testingItem, mSelectedTestings.get(testing));
        }
    }

    /**
     * Replaces the whole selection; null clears it. Each entry recomputes the test feed.
     */
    public void setSelectedTestings(final Map<String, String> testings) {
        synchronized (LOCK) {
            setSelectedTestings(testings, mDynamicConfiguration, false);
        }
    }

    /**
     * A null item removes that testing from the selection.
     */
    public void setSelectedTesting(final String testing, final String testingItem) {
        synchronized (LOCK) {
            setSelectedTesting(testing, testingItem, mDynamicConfiguration, false);
        }
    }

    /**
     * Only the default manager may save, since the content key is shared; copies throw
     * UnsupportedOperationException.
     */
    public void saveTestings() {
        if (this != getDefault()) {
            throw new UnsupportedOperationException();
        }
        synchronized (LOCK) {
            final SavedTestings testings = new SavedTestings();
            testings.testDynamicConfigurationFeed = mTestDynamicConfigurationFeed;
            testings.testings = mSelectedTestings;
            ContentManager.NLContents.savePersistentContentQuietly("lib.content.testings", testings);
        }
    }

    private DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Option>>>
    getTestings(final DynamicConfiguration dynamicConfiguration) {
        return dynamicConfiguration != null ? dynamicConfiguration.getTestings() : null;
    }

    /**
     * Walks testings, then the testing name, then the item name. A missing level at any step gives
     * null.
     */
    private DynamicConfiguration.Group<DynamicConfiguration.Option> getTesting(final String testing,
                                                                               final String value,
                                                                               final DynamicConfiguration dynamicConfiguration) {
        DynamicConfiguration.Group<DynamicConfiguration.Option> testingItem = null;
        final DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Option>>> testingItemGroup =
                getTestings(dynamicConfiguration);
        if (testingItemGroup != null) {
            final DynamicConfiguration.Group<DynamicConfiguration.Group<DynamicConfiguration.Option>> testings = testingItemGroup.get(testing);
            if (testings != null) {
                testingItem = testings.get(value);
            }
        }
        return testingItem;
    }

    /**
     * With onlyUpdate true, the stored names are only read, never put or removed. That lets
     * onDynamicConfigurationChanged iterate mSelectedTestings itself here. The group map is always
     * rebuilt, so its order follows the given map's iteration order.
     */
    private void setSelectedTestings(final Map<String, String> testings,
                                     final DynamicConfiguration dynamicConfiguration,
                                     final boolean onlyUpdate) {
        if (!onlyUpdate) {
            mSelectedTestings.clear();
        }
        mSelectedTestingsGroup.clear();
        if (testings != null) {
            for (final Map.Entry<String, String> entry : testings.entrySet()) {
                setSelectedTesting(entry.getKey(), entry.getValue(), dynamicConfiguration, onlyUpdate);
            }
        }
    }

    /**
     * When the configuration lacks the chosen item, its group is dropped but its name is kept, so
     * the selection resolves again once a configuration provides it.
     */
    private void setSelectedTesting(final String testing, final String testingItem,
                                    final DynamicConfiguration dynamicConfiguration,
                                    final boolean onlyUpdate) {
        final Map<String, String> selectedTestings = mSelectedTestings;
        final Map<String, DynamicConfiguration.Group<DynamicConfiguration.Option>> selectedTestingsGroup = mSelectedTestingsGroup;
        if (testingItem != null) {
            if (!onlyUpdate) {
                selectedTestings.put(testing, testingItem);
            }
            final DynamicConfiguration.Group<DynamicConfiguration.Option> testingItemGroup = getTesting(testing, testingItem, dynamicConfiguration);
            if (testingItemGroup != null) {
                selectedTestingsGroup.put(testing, testingItemGroup);
            } else {
                selectedTestingsGroup.remove(testing);
            }
        } else {
            if (!onlyUpdate) {
                selectedTestings.remove(testing);
            }
            selectedTestingsGroup.remove(testing);
        }
        // On reloads the feed is left alone here; onDynamicConfigurationChanged computes it once
        // after all groups are refreshed.
        if (!onlyUpdate) {
            mTestDynamicConfigurationFeed = getUrl("nl.app.config");
        }
    }

    /**
     * Only a value passing is(1) is formatted. The nlid is passed on, so tokens in it resolve
     * against the same option's params first.
     */
    String getStringValue(final String nlid, final String key, final Params params, final int mode) {
        final NLData value = getValue(nlid, key, mode);
        return value != null && value.is(1) ?
                formatValue(value.stringValue(), nlid, null, params) : null;
    }

    /**
     * Takes the first value passing isValid, in the order of the inner comments. An invalid value
     * from the country or language layer is discarded. When the base is also invalid or no
     * configuration is loaded, null is returned instead of the invalid value.
     */
    NLData getValue(final String nlid, final String key, final int mode) {
        NLData value = null;
        synchronized (LOCK) {
            /*selected testings*/
            for (final DynamicConfiguration.Group<DynamicConfiguration.Option> selectedTesting : mSelectedTestingsGroup.values()) {
                value = getValue(selectedTesting, nlid, key, mode);
                if (NLData.Assistant.isValid(value)) {
                    return value;
                }
            }
            /*by country*/
            value = getValue(mCurrentCountriesGroup, nlid, key, mode);
            if (!NLData.Assistant.isValid(value)) {
                /*by language*/
                value = getValue(mCurrentLanguagesGroup, nlid, key, mode);
                if (!NLData.Assistant.isValid(value)) {
                    if (mDynamicConfiguration != null) {
                        /*base*/
                        value = getValue(mDynamicConfiguration.getBase(), nlid, key, mode);
                        if (NLData.Assistant.isValid(value)) {
                            return value;
                        }
                    }
                    value = null;
                }
            }
            return value;
        }
    }

    /**
     * Disabled or missing options count as absent. In URL mode the key is ignored; otherwise the
     * key is looked up in the option params.
     */
    NLData getValue(final DynamicConfiguration.Group<DynamicConfiguration.Option> group, final String nlid, final String key, final int mode) {
        NLData value = null;
        if (group != null) {
            final DynamicConfiguration.Option option = group.get(nlid);
            if (option != null && option.isEnabled()) {
                if (mode == MODE_URL) {
                    value = option.getUrl();
                } else {
                    final NLData params = option.getParams();
                    if (params != null) {
                        value = params.get(key);
                    }
                }
            }
        }
        return value;
    }

    /**
     * Null or empty keys give null. An nlid hit arrives already formatted. It is then formatted
     * again against the caller's map, because the three reassignments below run only when the
     * value is still null.
     */
    String getParam(final String key, final String nlid, Map<String, String> builtInParams, final Params params) {
        String value = null;
        if (key != null && key.length() != 0) {
            if (params != null) {
                value = params.get(key);
            }
            if (value == null && builtInParams != null) {
                value = builtInParams.get(key);
            }
            if (value == null && nlid != null) {
                value = getParam(nlid, key, params);
            }
            /*nested tokens are then resolved against the map that was searched last*/
            if (value == null) {
                final Map<String, String> customParams = mCustomParams;
                synchronized (customParams) {
                    value = customParams.get(key);
                }
                builtInParams = customParams;
            }
            if (value == null) {
                final Map<String, String> settingsParams = mSettingsParams;
                synchronized (settingsParams) {
                    value = settingsParams.get(key);
                }
                builtInParams = settingsParams;
            }
            // When every layer misses, the built-in params become the map that formatValue uses,
            // and a null value passes through unchanged.
            if (value == null) {
                final Map<String, String> builtInConfigurationParams = mBuiltInConfiguration.getParams();
                if (builtInConfigurationParams != null) {
                    value = builtInConfigurationParams.get(key);
                }
                builtInParams = builtInConfigurationParams;
            }
            value = formatValue(value, nlid, builtInParams, params);
        }
        return value;
    }

    /*replaces every ${key} token with its resolved parameter, or with an empty string*/
    String formatValue(String format, String nlid, final Map<String, String> builtInParams, final Params params) {
        if (format != null) {
            int start;
            int end;
            String key;
            String value;
            String temp;
            while ((start = format.indexOf("${")) != -1) {
                if ((end = format.indexOf('}', start + 2)) == -1) {
                    break;
                }
                key = format.substring(start + 2, end);
                value = getParam(key, nlid, builtInParams, params);
                temp = format.substring(start, end + 1);
                if (value == null) {
                    value = "";
                }
                format = format.replace(temp, value);
            }
        }
        return format;
    }

    /**
     * Null-safe equality; two nulls count as the same.
     */
    boolean isSame(final String left, final String right) {
        return left == right || left != null && left.equals(right);
    }

    /**
     * Static facade in which every call fetches the default manager anew, so copies from
     * newInstance are never reached through it.
     */
    public static final class NLConfigurations {

        private NLConfigurations() {

        }

        public static String getDynamicConfigurationFeed() {
            return getDefault().getDynamicConfigurationFeed();
        }

        public static String getDynamicConfigurationFeed(final String key) {
            return getDefault().getDynamicConfigurationFeed(key);
        }

        public static String getUrl(final String nlid) {
            return getDefault().getUrl(nlid);
        }

        public static String getUrl(final String nlid, final Params params) {
            return getDefault().getUrl(nlid, params);
        }

        public static String getParam(final String nlid, final String key) {
            return getDefault().getParam(nlid, key);
        }

        public static String getParam(final String nlid, final String key, final Params params) {
            return getDefault().getParam(nlid, key, params);
        }

        public static String getParam(final String key) {
            return getDefault().getParam(key);
        }

        public static String getParam(final String key, final Params params) {
            return getDefault().getParam(key, params);
        }

        public static NLData getData(final String nlid, final String key) {
            return getDefault().getData(nlid, key);
        }

        public static BuiltInConfiguration.Page getPage(final String page) {
            return getDefault().getPage(page);
        }

        public static List<BuiltInConfiguration.Tab> getTabs(final String group) {
            return getDefault().getTabs(group);
        }

        public static void putCustomParam(final String key, final String value) {
            getDefault().putCustomParam(key, value);
        }

        public static String format(final String format) {
            return getDefault().format(format);
        }

        public static String format(final String format, final Params params) {
            return getDefault().format(format, params);
        }

        public static String format(final String format, final String nlid) {
            return getDefault().format(format, nlid);
        }

        public static String format(final String format, final String nlid, final Params params) {
            return getDefault().format(format, nlid, params);
        }

        /**
         * Builders that start a DefaultParams chain. The Object overload stores toString(), or
         * null for null. The DefaultParams overload returns its argument unchanged.
         */
        public static final class NLParams {

            public static DefaultParams put(final String key, final String value) {
                return new DefaultParams().put(key, value);
            }

            public static DefaultParams put(final String key, final Object value) {
                return new DefaultParams().put(key, value != null ? value.toString() : null);
            }

            public static DefaultParams put(final Map<String, String> params) {
                return new DefaultParams().put(params);
            }

            public static DefaultParams put(final DefaultParams params) {
                return params;
            }
        }
    }

    /**
     * Persisted form of the testing selection and test feed under "lib.content.testings". Java
     * serialization rejects saved data whose serialVersionUID differs from this one.
     */
    public static class SavedTestings implements Serializable {

        private static final long serialVersionUID = -8370159164120760416L;

        public String testDynamicConfigurationFeed;
        public Map<String, String> testings;
    }

    /**
     * firstLoaded is true when the manager held no configuration before this one.
     */
    public interface OnDynamicConfigurationChangedListener {

        void onDynamicConfigurationChanged(final ConfigurationManager manager, final DynamicConfiguration dynamicConfiguration, final boolean firstLoaded);
    }

    /**
     * Page whose params resolve through the default manager, with this page's own params map
     * searched right after the caller's params.
     */
    static final class DefaultPage extends DefaultBuiltInConfiguration.AbstractPage {

        private static final long serialVersionUID = 6441360723210629889L;

        @Override
        public String getParam(final String key) {
            return getParam(key, null);
        }

        @Override
        public String getParam(final String key, final Params params) {
            return getDefault().getParam(key, null, this.params, params);
        }

        /**
         * Given to the parser in onCreate so parsed pages are created as DefaultPage.
         */
        static final class Factory implements DefaultBuiltInConfiguration.AbstractPage.Factory {

            @Override
            public DefaultBuiltInConfiguration.AbstractPage newInstance() {
                return new DefaultPage();
            }
        }

    }

    /**
     * Tab counterpart of DefaultPage: its params map sits in the same place in the lookup chain.
     */
    static final class DefaultTab extends DefaultBuiltInConfiguration.AbstractTab {

        private static final long serialVersionUID = -1800369588800255069L;

        @Override
        public String getParam(final String key) {
            return getParam(key, null);
        }

        @Override
        public String getParam(final String key, final Params params) {
            return getDefault().getParam(key, null, this.params, params);
        }

        /**
         * Given to the parser in onCreate so parsed tabs are created as DefaultTab.
         */
        static final class Factory implements DefaultBuiltInConfiguration.AbstractTab.Factory {

            @Override
            public DefaultBuiltInConfiguration.AbstractTab newInstance() {
                return new DefaultTab();
            }
        }

    }

}
