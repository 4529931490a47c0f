package com.garlavo.framework.application.data;

import com.garlavo.framework.application.collection.NLData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This class is designed a re-configurable {@link DynamicConfiguration}, it can be changed at runtime.
 * <br/>
 *
 */
@SuppressWarnings({ "unused", "rawtypes" })
public interface DynamicConfiguration {

    /**
     * The base option of configuration. <br/>
     *
     * @return <code>null</code> if not have
     */
    Group<Option> getBase();

    /**
     * The configuration list of countries. <br/>
     *
     * @return <code>null</code> if not have
     */
    Group<Group<Option>> getCountries();

    /**
     * The configuration list of languages. <br/>
     *
     * @return <code>null</code> if not have
     */
    Group<Group<Option>> getLanguages();

    /**
     * The configuration list of testings. <br/>
     *
     * @return <code>null</code> if not have
     */
    Group<Group<Group<Option>>> getTestings();

    /**
     * The device redirect list. <br/>
     *
     * @return <code>null</code> if not have
     */
    List<DeviceRedirect> getDeviceRedirects();

    /**
     * The version redirect list. <br/>
     *
     * @return <code>null</code> if not have
     */
    List<VersionRedirect> getVersionRedirects();

    /**
     * This class represented a group of {@link Option} instances. <br/>
     *
     * @param <T>
     */
    interface Group<T> extends Map<String, T> {

        /**
         * @return id of the group
         */
        String getId();

        /**
         * @return name of the group
         */
        String getName();
    }

    /**
     * This class represented a available option. <br/>
     *
     */
    interface Option {

        /**
         * @return is enabled or not
         */
        boolean isEnabled();

        /**
         * @return nlid/id of the option
         */
        String getNlid();

        /**
         * @return urls of the option
         */
        NLData getUrl();

        /**
         * @return parameters of the option
         */
        NLData getParams();
    }

    /**
     * This class represented a redirecting themed interface. <br/>
     *
     */
    interface Redirect {

        /**
         * @return target url
         */
        String getUrl();
    }

    /**
     * This class represented a device redirecting. <br/>
     *
     */
    interface DeviceRedirect extends Redirect {

        /**
         * @return the device
         */
        String getDevice();

        /**
         * @return the display name
         */
        String getDisplayName();
    }

    /**
     * This class represented a version redirecting. <br/>
     *
     */
    interface VersionRedirect extends Redirect {

        /**
         * Prefix represented a reg expression
         */
        String PREFIX_REG = "REG";

        /**
         * @return the version expression
         */
        String getVersionExpression();
    }

    /**
     * This class represented a transform redirecting parameters. <br/>
     *
     */
    public class RedirectParams {

        /**
         * URLs already visited during redirect resolution, kept trimmed so that " a " and "a"
         * count as the same entry.
         */
        private final Set<String> mHistories = new HashSet<String>();
        /**
         * The device information
         */
        public String device;
        /**
         * The version information
         */
        public String version;

        /**
         * Constructor
         */
        public RedirectParams() {
            this(null, null);
        }

        /**
         * Constructor
         *
         * @param device
         * @param version
         */
        public RedirectParams(String device, String version) {
            this.device = device;
            this.version = version;
        }

        /**
         * check the history exists or not
         *
         * @param url the history url
         * @return
         */
        public boolean containsHistory(String url) {
            // Null, empty or blank URLs are never treated as visited.
            if (null != url) {
                url = url.trim();
                if (url.length() != 0 && mHistories.contains(url)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * add a history url
         *
         * @param url the history url
         * @return the current instance
         */
        public RedirectParams addHistory(String url) {
            // Null or blank URLs are ignored, so the history holds only non-empty trimmed URLs.
            if (null != url) {
                url = url.trim();
                if (url.length() != 0) {
                    mHistories.add(url);
                }
            }
            return this;
        }

        /**
         * clear all the histories
         *
         * @return the current instance
         */
        public RedirectParams clearHistories() {
            mHistories.clear();
            return this;
        }
    }

    /**
     * This class represented some helpful methods. <br/>
     *
     */
    class Helper {

        /**
         * Constructor
         */
        private Helper() {
        }

        /**
         * get a redirect url
         *
         * @param configuration the dynamic configuration instance
         * @param params        the redirecting parameters
         * @return redirect url if has else null
         */
        public static String getRedirectUrl(DynamicConfiguration configuration, RedirectParams params) {
            final Redirect redirect = getRedirect(configuration, params);
            return null != redirect ? redirect.getUrl() : null;
        }

        /**
         * get a redirect
         *
         * @param configuration the dynamic configuration instance
         * @param params        the redirecting parameters
         * @return redirect if has else null
         */
        public static Redirect getRedirect(DynamicConfiguration configuration, RedirectParams params) {
            // Device redirects are checked before version redirects, and the first match wins
            // within each list. A redirect whose URL is already in the history is skipped, which
            // stops redirect loops when callers record each URL they follow.
            if (null != configuration && null != params) {
                String device = params.device;
                if (null != device) {
                    // Device matching trims the requested device only; the configured device must
                    // equal the trimmed value exactly.
                    device = device.trim();
                    if (device.length() != 0) {
                        final List<DeviceRedirect> deviceRedirects = configuration.getDeviceRedirects();
                        if (null != deviceRedirects) {
                            for (final DeviceRedirect deviceRedirect : deviceRedirects) {
                                if (device.equals(deviceRedirect.getDevice())
                                        && !params.containsHistory(deviceRedirect.getUrl())) {
                                    return deviceRedirect;
                                }
                            }
                        }
                    }
                }

                String version = params.version;
                if (null != version) {
                    version = version.trim();
                    if (version.length() != 0) {
                        final List<VersionRedirect> versionRedirects = configuration.getVersionRedirects();
                        if (null != versionRedirects) {
                            for (final VersionRedirect versionRedirect : versionRedirects) {
                                if (matchVersion(versionRedirect.getVersionExpression(), version)
                                        && !params.containsHistory(versionRedirect.getUrl())) {
                                    return versionRedirect;
                                }
                            }
                        }
                    }
                }
            }

            // Also reached when the configuration or params is null, or nothing matches.
            return null;
        }

        /**
         * match a version
         *
         * @param expression the version expression
         * @param version    the origin version something want to test
         * @return true, if match success else false
         */
        public static boolean matchVersion(String expression, String version) {
            // Expressions starting with "REG" are treated as regular expressions over the whole
            // version, for example "REG 1\\..*" matches "1.2". Anything else needs exact equality.
            // A null expression throws, and a bare "REG" never matches.
            boolean result = false;

            if (expression.startsWith(VersionRedirect.PREFIX_REG)) {
                expression = expression.substring(VersionRedirect.PREFIX_REG.length()).trim();
                if (expression.length() != 0) {
                    // Pattern.matches must match the entire version and throws
                    // PatternSyntaxException for a malformed expression.
                    result = Pattern.matches(expression, version);
                }
            } else {
                result = expression.equals(version);
            }

            return result;
        }
    }
}
