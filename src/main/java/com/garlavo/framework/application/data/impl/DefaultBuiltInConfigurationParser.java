/*
 * Reads an Android XML resource into a DefaultBuiltInConfiguration using a pull-parser loop and a
 * small state machine held in instance fields. Callers set the resources, the XML id and both
 * factories through the chained setters before calling parse(); a factory is used only when a page
 * or tab tag appears. Start tags either switch the current section (params, pages, tabs) or create
 * the current page or tab, and later param tags attach to whichever is open. End tags reset that
 * state. An include tag parses another resource recursively into the same configuration object.
 */
package com.garlavo.framework.application.data.impl;

import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.content.res.XmlResourceParser;

import com.garlavo.framework.application.data.BuiltInConfiguration;
import com.garlavo.framework.application.data.BuiltInConfiguration.Page;
import com.garlavo.framework.application.data.BuiltInConfiguration.Tab;
import com.garlavo.framework.application.data.BuiltInConfigurationParser;
import com.garlavo.framework.application.data.impl.DefaultBuiltInConfiguration.AbstractPage;
import com.garlavo.framework.application.data.impl.DefaultBuiltInConfiguration.AbstractTab;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The default implementation of {@link com.garlavo.framework.application.data.BuiltInConfigurationParser}. <br/>
 *
 */
@SuppressWarnings("rawtypes")
public final class DefaultBuiltInConfigurationParser implements BuiltInConfigurationParser {

    /**
     * Section states. Only STATE_IDLE is tested by value for params; pages and tabs states gate
     * the page and tab tags.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_PARAMS = 1;

    private static final int STATE_PAGES = 2;

    private static final int STATE_TABS = 3;

    private Resources mResources;

    private int mId;

    private AbstractPage.Factory mPagesFactory;

    private AbstractTab.Factory mTabsFactory;

    /**
     * Together with mTempPage, mTempTab and mTempGroup, records where the parser currently is.
     * These fields persist across tags and are reset by cleanup().
     */
    private int mTempState = STATE_IDLE;

    private AbstractPage mTempPage;

    private AbstractTab mTempTab;

    private String mTempGroup;

    /**
     * Constructor
     */
    public DefaultBuiltInConfigurationParser() {
    }

    /**
     * set the xml resource id
     *
     * @param id
     * @return
     */
    public DefaultBuiltInConfigurationParser setXml(int id) {
        this.mId = id;
        return this;
    }

    /**
     * set the {@link android.content.res.Resources}
     *
     * @param resources
     * @return
     */
    public DefaultBuiltInConfigurationParser setResources(Resources resources) {
        this.mResources = resources;
        return this;
    }

    /**
     * set the pages factory
     *
     * @param factory
     * @return
     */
    public DefaultBuiltInConfigurationParser setPagesFactory(AbstractPage.Factory factory) {
        this.mPagesFactory = factory;
        return this;
    }

    /**
     * set the tabs factory
     *
     * @param factory
     * @return
     */
    public DefaultBuiltInConfigurationParser setTabsFactory(AbstractTab.Factory factory) {
        this.mTabsFactory = factory;
        return this;
    }

    @Override
    public DefaultBuiltInConfiguration parse() throws ConfigurationParseException {
        // Each public call fills a fresh configuration, so repeated calls do not accumulate
        // entries.
        return this.parse(this.mId, new DefaultBuiltInConfiguration());
    }

    private DefaultBuiltInConfiguration parse(int id, DefaultBuiltInConfiguration configuration)
            throws ConfigurationParseException {

        XmlResourceParser parser = null;
        try {
            parser = mResources.getXml(id);
            if (null != parser) {
                // The first event is START_DOCUMENT, and only start and end tags are acted on.
                // Text and other events pass through untouched.
                for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser
                        .next()) {
                    if (event == XmlResourceParser.START_TAG) {
                        final String tag = parser.getName();
                        // Tag names match case-insensitively. An include end tag is skipped
                        // because include sets no state to undo.
                        if ("include".equalsIgnoreCase(tag)) {
                            this.include(parser, configuration);
                        } else {
                            this.start(parser, tag, configuration);
                        }
                    } else if (event == XmlResourceParser.END_TAG) {
                        final String tag = parser.getName();
                        if (!"include".equalsIgnoreCase(tag)) {
                            this.end(parser, tag, configuration);
                        }
                    }
                }
            }
        } catch (NotFoundException e) {
            // Checked failures are wrapped into this unchecked exception. A failure inside an
            // include is wrapped there and then propagates through the outer call unchanged,
            // because the outer catches do not match it.
            throw new ConfigurationParseException(e);
        } catch (IOException e) {
            throw new ConfigurationParseException(e);
        } catch (XmlPullParserException e) {
            throw new ConfigurationParseException(e);
        } finally {
            // Also runs when a nested include finishes, so the enclosing parse resumes in the idle
            // state with no current page, tab or group.
            this.cleanup();
            if (null != parser) {
                parser.close();
            }
        }

        return configuration;
    }

    private void start(XmlResourceParser parser, String tag, DefaultBuiltInConfiguration configuration)
            throws ConfigurationParseException {
        if ("params".equalsIgnoreCase(tag)) {
            this.mTempState = STATE_PARAMS;
        } else if ("pages".equalsIgnoreCase(tag)) {
            this.mTempState = STATE_PAGES;
        } else if ("tabs".equalsIgnoreCase(tag)) {
            // parseTabs always returns true, so a tabs tag always enters STATE_TABS after
            // recording its group.
            if (parseTabs(parser, configuration)) {
                this.mTempState = STATE_TABS;
            }
        } else if ("page".equalsIgnoreCase(tag)) {
            // Page tags outside a pages section are ignored. parsePage returns null for a page
            // without a usable id, which leaves mTempPage null.
            if (this.mTempState == STATE_PAGES) {
                this.mTempPage = this.parsePage(parser, configuration);
            }
        } else if ("tab".equalsIgnoreCase(tag)) {
            if (this.mTempState == STATE_TABS) {
                this.mTempTab = this.parseTab(parser, configuration);
            }
        } else if ("param".equalsIgnoreCase(tag)) {
            // Precedence is open page, then open tab, then the global map when any section is
            // active. For example, a param under a page that had no id, inside pages, lands in
            // configuration.params. A param outside every section is dropped.
            if (this.mTempPage != null) {
                this.mTempPage.params = this.parseParam(parser, this.mTempPage.params);
            } else if (this.mTempTab != null) {
                this.mTempTab.params = this.parseParam(parser, this.mTempTab.params);
            } else if (this.mTempState != STATE_IDLE) {
                configuration.params = this.parseParam(parser, configuration.params);
            }
        }
    }

    private void end(XmlResourceParser parser, String tag, BuiltInConfiguration configuration) {
        if ("params".equalsIgnoreCase(tag)) {
            this.mTempState = STATE_IDLE;
        } else if ("pages".equalsIgnoreCase(tag)) {
            this.mTempState = STATE_IDLE;
        } else if ("tabs".equalsIgnoreCase(tag)) {
            this.mTempState = STATE_IDLE;
            // Clears the group so that a later tabs tag without a group attribute files its tabs
            // under the null key.
            this.mTempGroup = null;
        } else if ("page".equalsIgnoreCase(tag)) {
            this.mTempPage = null;
        } else if ("tab".equalsIgnoreCase(tag)) {
            this.mTempTab = null;
        }
    }

    private void cleanup() {
        this.mTempState = DefaultBuiltInConfigurationParser.STATE_IDLE;
        this.mTempTab = null;
        this.mTempPage = null;
        this.mTempGroup = null;
    }

    private void include(XmlResourceParser parser, DefaultBuiltInConfiguration configuration)
            throws ConfigurationParseException {
        // Reads the include tag's id attribute as a resource reference, with 0 as the default.
        // Resources.getXml throws NotFoundException for an id it cannot find, and that is then
        // wrapped.
        final int includeId = parser.getIdAttributeResourceValue(0);
        this.parse(includeId, configuration);
    }

    /**
     * Only the group attribute matters. If it repeats, the last value wins; an absent or blank
     * group leaves the previous value, which is null after the prior tabs end tag.
     */
    private boolean parseTabs(XmlResourceParser parser, BuiltInConfiguration configuration) {
        for (int index = 0, count = parser.getAttributeCount(); index < count; index++) {
            String name = parser.getAttributeName(index);
            if ("group".equalsIgnoreCase(name)) {
                mTempGroup = this.getAttributeString(parser, index, true);
            }
        }
        return true;
    }

    private AbstractPage parsePage(XmlResourceParser parser, DefaultBuiltInConfiguration configuration) {
        // The factory must be set before any page tag is parsed; this call dereferences it
        // directly.
        final AbstractPage page = this.mPagesFactory.newInstance();
        for (int index = 0, count = parser.getAttributeCount(); index < count; index++) {
            String name = parser.getAttributeName(index);
            if ("id".equalsIgnoreCase(name)) {
                page.id = this.getAttributeString(parser, index, true);
            } else if ("name".equalsIgnoreCase(name)) {
                page.name = this.getAttributeString(parser, index, false);
            } else if ("className".equalsIgnoreCase(name)) {
                page.className = this.getAttributeString(parser, index, true);
            } else if ("blank".equalsIgnoreCase(name)) {
                page.blank = this.getAttributeBoolean(parser, index, false);
            }
        }

        // A page is registered only with a non-empty id. A later page with the same id replaces
        // the earlier one in the map.
        if (null != page.id) {
            page.id = page.id.trim();
            if (page.id.length() != 0) {
                if (null == configuration.pages) {
                    configuration.pages = new HashMap<String, Page>();
                }
                configuration.pages.put(page.id, page);
            } else {
                return null;
            }
        } else {
            return null;
        }

        return page;
    }

    private AbstractTab parseTab(XmlResourceParser parser, DefaultBuiltInConfiguration configuration) {
        // Takes its group from the enclosing tabs tag. Unlike pages, a tab is stored even when it
        // has no id.
        final AbstractTab tab = this.mTabsFactory.newInstance();
        tab.group = mTempGroup;
        for (int index = 0, count = parser.getAttributeCount(); index < count; index++) {
            String name = parser.getAttributeName(index);
            if ("id".equalsIgnoreCase(name)) {
                tab.id = this.getAttributeString(parser, index, true);
            } else if ("text".equalsIgnoreCase(name)) {
                tab.text = this.getAttributeString(parser, index, false);
            } else if ("style".equalsIgnoreCase(name)) {
                tab.style = this.getAttributeString(parser, index, false);
            } else if ("options".equalsIgnoreCase(name)) {
                tab.options = this.getAttributeString(parser, index, false);
            } else if ("pages".equalsIgnoreCase(name)) {
                final String string = this.getAttributeString(parser, index, true);
                if (null != string) {
                    // The list is split on commas and blanks are dropped. For "home, ,news" the
                    // pages are [home, news] and defaultPage is home.
                    final String[] pages = string.split(",");
                    for (String page : pages) {
                        if (page != null) {
                            page = page.trim();
                            if (page.length() > 0) {
                                if (null == tab.defaultPage) {
                                    tab.defaultPage = page;
                                }
                                if (null == tab.pages) {
                                    tab.pages = new ArrayList<String>();
                                }
                                tab.pages.add(page);
                            }
                        }
                    }
                }
            }
        }

        // A HashMap accepts the null key, so all tabs without a group share one list under null.
        List<Tab> cache = null;
        if (null == configuration.tabs) {
            configuration.tabs = new HashMap<String, List<Tab>>();
        } else {
            cache = configuration.tabs.get(mTempGroup);
        }
        if (null == cache) {
            cache = new ArrayList<Tab>();
            configuration.tabs.put(mTempGroup, cache);
        }
        cache.add(tab);

        return tab;
    }

    private Map<String, String> parseParam(XmlResourceParser parser, Map<String, String> params) {
        String key = null;
        String value = null;

        for (int index = 0, count = parser.getAttributeCount(); index < count; index++) {
            String name = parser.getAttributeName(index);
            if ("key".equalsIgnoreCase(name)) {
                key = this.getAttributeString(parser, index, true);
            } else if ("value".equalsIgnoreCase(name)) {
                value = this.getAttributeString(parser, index, false);
            }
        }

        // Both key and value are required. An empty literal value has already become null and is
        // dropped, and a repeated key overwrites the earlier value.
        if (null != key && null != value) {
            if (null == params) {
                params = new HashMap<String, String>();
            }
            params.put(key, new String(value));
        }

        return params;
    }

    private boolean getAttributeBoolean(XmlResourceParser parser, int index, boolean defaultValue) {
        return parser.getAttributeBooleanValue(index, defaultValue);
    }

    private String getAttributeString(XmlResourceParser parser, int index, boolean trim) {
        String result = null;

        // A resource reference such as a string resource yields a positive id, and its text is
        // returned as stored. A literal value is trimmed, and becomes null when empty, whatever
        // the trim argument says.
        final int value = parser.getAttributeResourceValue(index, -1);
        if (value > 0) {
            result = this.mResources.getString(value);
        } else {
            result = parser.getAttributeValue(index);
            if (null != result) {
                result = result.trim();
                if (result.length() == 0) {
                    result = null;
                }
            }
        }

        return result;
    }
}
