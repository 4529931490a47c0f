/*
 * Describes one HTTP data request. The caller sets the public fields, while package-private fields
 * such as the resolved URIs, cache file, key, result type, lock and header are left for code in
 * this package to fill. The obtain factories build a task and can take a charset from a
 * "[charset]" prefix on the URI. copy and recycle clear all package-private state so an instance
 * can be reused. Key generators turn a task into a cache key, and the nested enums fix the cache
 * policy, the request method and how a result was produced.
 */
package com.garlavo.common.connection;

import android.text.TextUtils;

import com.garlavo.common.connection.cache.disc.DiscCache;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public final class HttpDataTask {

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Template holding only defaults: recycle copies from it, so a recycled task gets the default
     * charset and null everywhere else.
     */
    private static final HttpDataTask EMPTY_HTTP_DATA_REQUEST = new HttpDataTask();

    /*
     * parameters for the field variables
     */

    public String uri = null;

    /**
     * Replaced by a non-empty "[charset]" prefix on the URI passed to obtain(String).
     */
    public String charset = DEFAULT_CHARSET;

    public Header[] requestHeaders = null;

    public CacheMode cacheMode = null;

    public DiscCache discCache = null;

    public RequestMode requestMode = null;

    public KeyGenerator keyGenerator = null;

    public List<NameValuePair> parameters = null;

    public HttpDataExecutionCallback callback = null;

    URI rawUri = null;

    URI requestUri = null;

    File file = null;

    String key = null;

    ResultType resultType = null;

    ReentrantLock lock = null;

    HttpDataHeader header = null;

    List<NameValuePair> requestParameters = null;

    private HttpDataTask() {
        super();
    }

    public static HttpDataTask obtain() {
        return new HttpDataTask();
    }

    public static HttpDataTask obtain(final String uri) {
        final HttpDataTask request = obtain();

        // A null uri leaves the uri field null and the charset at its default.
        if (uri != null) {
            final String trimmed = uri.trim();
            request.uri = trimmed;

            // A leading "[charset]" prefix overrides the default charset
            if (trimmed.length() >= 2 && trimmed.charAt(0) == '[') {
                final int index = trimmed.indexOf(']', 1);

                // Without a closing bracket, the whole trimmed string, leading bracket included,
                // stays the uri.
                if (index != -1) {
                    request.uri = trimmed.substring(index + 1);

                    // An empty "[]" prefix is stripped but keeps the default charset.
                    if (index > 1) {
                        request.charset = trimmed.substring(1, index);
                    }
                }
            }
        }

        return request;
    }

    public static HttpDataTask obtain(final String uri, final RequestMode mode) {
        final HttpDataTask request = obtain(uri);
        request.requestMode = mode;

        return request;
    }

    public static HttpDataTask obtain(final String uri, final boolean isPost) {
        // false maps to AUTO, since AUTO and POST are the only modes.
        return obtain(uri, (isPost ? RequestMode.POST : RequestMode.AUTO));
    }

    public static HttpDataTask obtain(final String uri, final List<NameValuePair> parameters) {
        final HttpDataTask request = obtain(uri);
        request.parameters = parameters;

        return request;
    }

    public static HttpDataTask obtain(final String uri, final List<NameValuePair> parameters, final CacheMode cacheMode) {
        final HttpDataTask request = obtain(uri, parameters);
        request.cacheMode = cacheMode;

        return request;
    }

    public void recycle() {
        copy(EMPTY_HTTP_DATA_REQUEST);
    }

    /**
     * Copies only the caller-set fields, sharing the same array, list and object references, and
     * nulls every package-private field. A copy therefore never carries over another task's
     * resolved URI, key, lock or header.
     */
    public void copy(final HttpDataTask request) {
        this.uri = request.uri;
        this.charset = request.charset;
        this.requestHeaders = request.requestHeaders;
        this.cacheMode = request.cacheMode;
        this.discCache = request.discCache;
        this.requestMode = request.requestMode;
        this.keyGenerator = request.keyGenerator;
        this.parameters = request.parameters;
        this.callback = request.callback;

        this.rawUri = null;
        this.requestUri = null;
        this.file = null;
        this.key = null;
        this.resultType = null;
        this.lock = null;
        this.header = null;

        this.requestParameters = null;
    }

    public interface KeyGenerator {

        String generate(HttpDataTask request);

    }

    public static final class DefaultKeyGenerator implements KeyGenerator {

        private static DefaultKeyGenerator INSTANCE = new DefaultKeyGenerator();

        private DefaultKeyGenerator() {
            super();
        }

        public static DefaultKeyGenerator getInstance() {
            return INSTANCE;
        }

        @Override
        public String generate(final HttpDataTask request) {

            String key;

            if (request.parameters == null || request.parameters.isEmpty()) {
                key = "0" + request.uri;
            } else {
                final StringBuilder builder = new StringBuilder(32);
                builder.append(0).append(request.uri).append('?');
                for (final NameValuePair parameter : request.parameters) {
                    if (parameter != null) {
                        builder.append(parameter.getName()).append('=').append(parameter.getValue()).append('&');
                    }
                }

                key = builder.toString();
            }

            return key;
        }

    }

    public static final class FilterableKeyGenerator implements KeyGenerator {

        /**
         * Trimmed parameter names to leave out of keys; format returns its input unchanged, so
         * matching is exact and case-sensitive.
         */
        private final HashSet<String> mExceptParams = new HashSet<String>();

        public FilterableKeyGenerator(final String... exceptParams) {
            super();

            // A null array or null entries are ignored.
            if (exceptParams != null) {
                for (final String exceptParam : exceptParams) {
                    if (exceptParam != null) {
                        mExceptParams.add(format(exceptParam.trim()));
                    }
                }
            }
        }

        @Override
        public String generate(final HttpDataTask request) {

            // Uses the package-private requestUri and requestParameters rather than uri and
            // parameters, so requestUri must already be set and non-null when this runs.
            final URI uri = request.requestUri;
            final List<NameValuePair> parameters = request.requestParameters;

            final StringBuilder builder = new StringBuilder(32);
            // Stays '?' until a query or parameter has been appended, then becomes '&'.
            char delimiter = '?';
            String temp = uri.getScheme();
            if (temp != null) {
                builder.append(temp).append(':');
            }
            // Opaque URIs keep their scheme-specific part as is and never get parameters appended.
            if (uri.isOpaque()) {
                builder.append(uri.getRawSchemeSpecificPart());
            } else {
                // Authority
                temp = uri.getRawAuthority();
                if (temp != null) {
                    builder.append("//").append(temp);
                }
                // Path
                temp = uri.getRawPath();
                if (temp != null) {
                    builder.append(temp);
                }
                // Query
                temp = getRawQuery(uri);
                if (temp != null) {
                    delimiter = '&';
                    builder.append('?').append(temp);
                }

                // Parameters with a null or blank name, or a name in mExceptParams, are left out,
                // and the trimmed name is what gets written.
                if (parameters != null) {
                    for (final NameValuePair nameValuePair : parameters) {
                        if (nameValuePair != null && nameValuePair.getName() != null) {
                            final String name = nameValuePair.getName().trim();
                            if (name.length() != 0 && !mExceptParams.contains(format(name))) {
                                builder.append(delimiter).append(name).append('=').append(nameValuePair.getValue());
                                delimiter = '&';
                            }
                        }
                    }
                }
            }

            temp = uri.getRawFragment();
            if (temp != null) {
                builder.append('#').append(temp);
            }

            return builder.toString();
        }

        /**
         * Removes each excepted parameter's "name=value" from the raw query. A '&' is prepended so
         * even the first parameter matches "&name=". For example, "a=1&t=9&b=2" with "t" excepted
         * becomes "&a=1&t=9&b=2". The match at index 4 is cut out up to the next '&' at 8, leaving
         * "&a=1&b=2", and the final step yields "a=1&b=2".
         */
        private String getRawQuery(final URI uri) {
            String query = uri.getRawQuery();

            if (!TextUtils.isEmpty(query)) {
                query = "&" + format(query.trim());

                for (final String param : mExceptParams) {
                    final String pattern = "&" + param + "=";
                    final int index = query.indexOf(pattern);

                    if (index >= 0) {
                        String result = null;
                        final int last = query.indexOf('&', index + pattern.length());

                        if (index != 0) {
                            result = concat(result, query.substring(0, index).trim());
                        }

                        if (last != -1) {
                            result = concat(result, query.substring(last));
                        }

                        // If at most the leading '&' remains, the whole query is dropped and the
                        // loop stops. For example, "t=9" with "t" excepted yields null.
                        if (result == null || result.length() <= 1) {
                            query = null;
                            break;
                        }

                        query = result;
                    }
                }

                // Strips the '&' added above, and a query left empty becomes null so no '?' is
                // written for it.
                if (query != null) {
                    query = query.substring(1).trim();

                    if (query.length() == 0) {
                        query = null;
                    }
                }
            }

            return query;
        }

        private static String format(final String src) {
            return src;
        }

        private static String concat(final String left, final String right) {
            if (null == left) {
                return right;
            }

            return left + right;
        }

    }

    public enum RequestMode {

        AUTO,
        POST;

    }

    /**
     * Flags follow the constructor order readCache, readNetwork, readCacheOnError, storeCache. For
     * example, READ_CACHE_IF_NEEDED reads cache and network and stores, but leaves
     * readCacheOnError off. Only READ_CACHE_ONLY and READ_CACHE_ON_ERROR set that flag.
     */
    public enum CacheMode {

        READ_CACHE_ONLY(true, false, true, false),
        READ_NETWORK_ONLY(false, true, false, false),
        READ_NETWORK_AND_STORE_CACHE(false, true, false, true),
        READ_CACHE_ON_ERROR(true, true, true, true),
        READ_CACHE_IF_NEEDED(true, true, false, true);

        public final boolean readCache;

        public final boolean readNetwork;

        public final boolean readCacheOnError;

        public final boolean storeCache;

        private CacheMode(final boolean readCache, final boolean readNetwork, final boolean readCacheOnError,
                final boolean storeCache) {
            this.readCache = readCache;
            this.readNetwork = readNetwork;
            this.readCacheOnError = readCacheOnError;
            this.storeCache = storeCache;
        }

    }

    /**
     * The constructor takes dirty before cache, so argument order matters when adding values. Only
     * CACHE_ERROR is dirty, and every value except NETWORK is a cache result.
     */
    enum ResultType {

        NETWORK("NETWORK", false, false),
        CACHE("CACHE", false, true),
        CACHE_304("304 CACHE", false, true),
        CACHE_ERROR("DIRTY CACHE", true, true);

        final boolean cache;

        final boolean dirty;

        /**
         * Display label separate from the constant's own name, e.g. "304 CACHE" for CACHE_304.
         */
        final String name;

        private ResultType(final String name, final boolean dirty, final boolean cache) {
            this.cache = cache;
            this.dirty = dirty;

            this.name = name;
        }

    }

}
