/*
 * Holds a parsed dynamic configuration as plain data: a base option group, country and language
 * groups of option groups, testing groups nested one level deeper, and lists of device and version
 * redirects. The parser in the same package fills the protected fields directly, and every getter
 * returns its field as is, so a section absent from the input stays null. Groups are
 * insertion-ordered maps keyed by id, and options are keyed by their nlid.
 */
package com.garlavo.framework.application.data.impl;

import com.garlavo.framework.application.collection.NLData;
import com.garlavo.framework.application.data.DynamicConfiguration;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A default implementation of DynamicConfiguration.
 */
public class DefaultDynamicConfiguration implements DynamicConfiguration {

    /**
     * One flat group of options merged from every array under the base section; the parser never
     * sets its id or name.
     */
    protected Group<Option>                 base;
    /**
     * Keyed by lower-cased country id; each value is a group of options.
     */
    protected Group<Group<Option>>          countries;
    protected Group<Group<Option>>          languages;
    /**
     * Keyed by testing group id; each value maps sub-group ids to option groups.
     */
    protected Group<Group<Group<Option>>>   testings;
    /**
     * One entry per device id value, in input order; the parser leaves this null rather than empty
     * when it parsed none.
     */
    protected List<DeviceRedirect>          deviceRedirects;
    protected List<VersionRedirect>         versionRedirects;

    @Override
    public Group<Option> getBase() {
        return base;
    }

    @Override
    public Group<Group<Option>> getCountries() {
        return countries;
    }

    @Override
    public Group<Group<Option>> getLanguages() {
        return languages;
    }

    @Override
    public Group<Group<Group<Option>>> getTestings() {
        return testings;
    }

    @Override
    public List<DeviceRedirect> getDeviceRedirects() {
        return deviceRedirects;
    }

    @Override
    public List<VersionRedirect> getVersionRedirects() {
        return versionRedirects;
    }

    /**
     * A default implementation of DynamicConfiguration.DeviceRedirect.
     *
     * @see DynamicConfiguration.DeviceRedirect
     */
    public static class DefaultDeviceRedirect implements DeviceRedirect {

        protected String displayName;
        protected String device;
        protected String url;


        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getDevice() {
            return device;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

    }

    /**
     * A default implementation of DynamicConfiguration.VersionRedirect.
     *
     * @see DynamicConfiguration.VersionRedirect
     */
    public static class DefaultVersionRedirect implements VersionRedirect {

        protected String versionExpression;
        protected String url;


        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getVersionExpression() {
            return versionExpression;
        }

    }

    /**
     * A default implementation of DynamicConfiguration.Group.
     *
     * @see DynamicConfiguration.Group
     */
    public static class DefaultGroup<T> extends LinkedHashMap<String, T> implements Group<T> {

        private static final long serialVersionUID = -1597444689235905366L;

        /**
         * Map key under which the parent stores this group; name keeps the raw text from the
         * input.
         */
        protected String id;
        protected String name;


        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }


    }

    /**
     * A default implementation of DynamicConfiguration.Option.
     *
     * @see DynamicConfiguration.Option
     */
    public static class DefaultOption implements Option {

        /**
         * Key of the option inside its group; a later option with the same nlid replaces an
         * earlier one.
         */
        protected String        nlid;
        protected boolean       enabled;
        protected NLData        url;
        /**
         * Flattened parameters with dotted paths as keys, or null when the option had none.
         */
        protected NLData        params;


        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public String getNlid() {
            return nlid;
        }

        @Override
        public NLData getUrl() {
            return url;
        }

        @Override
        public NLData getParams() {
            return params;
        }

        @Override
        public String toString() {
            return "{nlid="+ nlid +",enabled="+ enabled +",url="+ url +",params="+ params +"}";
        }

    }

}
