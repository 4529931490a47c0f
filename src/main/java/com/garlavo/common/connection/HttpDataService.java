/*
 * Runs the app's HTTP requests through one shared, thread-capable Apache HttpClient and returns
 * each response body as a decoded string, with optional disc caching. A public call builds or
 * receives an HttpDataTask. executeAndProcess fills the task's unset fields from the static
 * defaults. process then resolves the URI, the parameters and the cache file, and execute chooses
 * between cache and network from the flags of the task's cache mode, sending conditional requests
 * built from the stored Last-Modified and Etag values. Each cache file holds an HttpDataHeader
 * followed by the body, and it is read and written under a ReentrantLock kept per cache key.
 * initialize is meant to run once to move cookies into an SQLite-backed store, and every setter
 * changes static state shared by all threads.
 */
package com.garlavo.common.connection;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.common.application.Log;
import com.garlavo.common.connection.assist.UnicodeReader;
import com.garlavo.common.connection.cache.disc.DiscCache;
import com.garlavo.common.connection.cache.disc.impl.FileCountLimitedDiscCache;
import com.garlavo.common.connection.cache.disc.impl.UnlimitedDiscCache;
import com.garlavo.common.connection.cookie.CookieDispatcher;
import com.garlavo.common.connection.cookie.SQLiteCookieStore;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.util.FileUtil;
import com.garlavo.common.connection.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * <p>Class for retrieving http data as processed string content.</p>
 * <p>A disc cache can be created by {@link #newDiscCache(Context, String, int)} and set by {@link #setDiscCache(DiscCache)}; you could
 * also use {@link #setDiscCache(DiscCache)} for your own cache implement.</p>
 * <p>NOTICE: Service must be initialized and cannot be changed once it has been initialized.</p>
 * <p>{@link String} type has been used as content type instead of Byte[] since it is the most common using case and uses far less memory. It
 * is difficult to unify them when caching content. <b> You could just retrieve raw content using {@link #getHttpClient()} yourself if needed.
 * </b></p>
 * <p>Helper method has been added to handle the unicode support and gzip content support to prevent problems while decoding stream from http
 * server.</p>
 */
public final class HttpDataService {

  private static final String TAG = "HttpDataService";

  /**
   * Cache-Control, Last-Modified and Etag are read from responses. If-Modified-Since and
   * If-None-Match are written on conditional requests. User-Agent and Accept-Encoding receive the
   * defaults below only when a request does not already carry them.
   */
  public static final String HEADER_CACHE_CONTROL = "Cache-Control";
  public static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
  public static final String HEADER_LAST_MODIFIED = "Last-Modified";
  public static final String HEADER_IF_NONE_MATCH = "If-None-Match";
  public static final String HEADER_ETAG = "Etag";
  public static final String HEADER_GEO_COORD = "Geo-Coord";
  public static final String HEADER_USER_AGENT = "User-Agent";
  public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
  /**
   * Sent by request only when neither the default headers nor the task's own headers contain a
   * User-Agent.
   */
  public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 1.0; en-us; generic) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";
  /**
   * Advertised when the request has no Accept-Encoding of its own; a response whose
   * Content-Encoding lists gzip is unwrapped by GzipDecompressingEntity in execute.
   */
  public static final String DEFAULT_ACCEPT_ENCODING = "gzip, deflate";
  /**
   * Both timeouts are in milliseconds, so 60 * 1000 is 60 seconds; the static block applies them
   * to the shared client's params before the client is built.
   */
  public static final int DEFAULT_SOCKET_TIMEOUT = 60 * 1000;
  public static final int DEFAULT_CONNECTION_TIMEOUT = 60 * 1000;
  /**
   * Sub folder name that newDiscCache uses when no category is given.
   */
  public static final String DEFAULT_CACHE_DIRECTORY = "data-cache";

  /**
   * Deprecated aliases that keep the same values as the HEADER_ and DEFAULT_ constants above.
   */
  @Deprecated
  public static final String USER_AGENT = HEADER_USER_AGENT;
  @Deprecated
  public static final String IF_MODIFIED_SINCE = HEADER_IF_MODIFIED_SINCE;
  @Deprecated
  public static final String ANDROID_USER_AGENT = DEFAULT_USER_AGENT;
  @Deprecated
  public static final int SOCKET_TIMEOUT = DEFAULT_SOCKET_TIMEOUT;
  @Deprecated
  public static final int CONNECTION_TIMEOUT = DEFAULT_CONNECTION_TIMEOUT;

  private static final String POST_ENTITY_ENCODING = "UTF-8";
  /**
   * Compared without regard to case against each element of a Content-Encoding header in
   * usingGzip.
   */
  public static final String ENCODING_GZIP = "gzip";
  /**
   * Only a Cache-Control value equal to this after trimming, ignoring case, stops a response from
   * being stored; a combined value such as "no-cache, max-age=0" does not match.
   */
  public static final String CACHE_CONTROL_NO_CACHE = "no-cache";
  /**
   * Shared list that processParameters returns when there is nothing to send; it must never be
   * added to, so processParameters swaps in a new list before its first add.
   */
  private static final List<NameValuePair> EMPTY_PARAMETERS = new ArrayList<NameValuePair>();
  /**
   * Maps each cache key to the lock that serialises reading and writing its file; guarded by
   * synchronizing on the map itself, and entries can drop out once the key string stored in the
   * map is no longer referenced elsewhere.
   */
  private static final Map<String, ReentrantLock> LOCKS_ROSTER = new WeakHashMap<String, ReentrantLock>();
  /**
   * The single client behind every request and cookie operation; changing its params or proxy
   * affects all threads.
   */
  private static final DefaultHttpClientEx HTTP_CLIENT;

  /**
   * Default request headers; a task that has its own requestHeaders replaces this whole array
   * rather than merging with it.
   */
  private static Header[] sRequestHeaders;
  /**
   * Disc cache given to tasks that have none; while null, no task gets a key or file unless it
   * sets its own cache.
   */
  private static DiscCache sDiscCache;
  /**
   * These four defaults are copied into a task by fill only where the task's field is still null.
   */
  private static HttpDataTask.CacheMode sCacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
  private static HttpDataTask.RequestMode sRequestMode = HttpDataTask.RequestMode.AUTO;
  private static HttpDataTask.KeyGenerator sGenerator = HttpDataTask.DefaultKeyGenerator.getInstance();
  private static HttpDataExecutionCallback sExecutionCallback = null;
  /**
   * Holds a dispatcher only until initialize hands it to the SQLite store; it is cleared there,
   * and later dispatchers go straight to the store.
   */
  private static CookieDispatcher sCookieDispatcher;
  /**
   * Volatile so that other threads see the switch; once true, the cookie methods cast the client's
   * store to SQLiteCookieStore, relying on initialize having installed it.
   */
  private static volatile boolean sInitialized;

  static {
    // The same params object is handed to both the connection manager and the client, so timeouts
    // and cookie policy are set on it before either is built. ThreadSafeClientConnManager lets the
    // static client serve concurrent calls, and newSchemeRegistry(false) keeps the platform SSL
    // factory.
    final HttpParams params = new BasicHttpParams();
    HttpDataService.setTimeout(params, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);
    HttpDataService.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
    HTTP_CLIENT = new DefaultHttpClientEx(new ThreadSafeClientConnManager(params, newSchemeRegistry(false)), params);
    // Every outgoing request passes through this interceptor, which logs its URI and headers when
    // logging is on.
    HTTP_CLIENT.addRequestInterceptor(new LogInterceptor());
  }

  private HttpDataService() {
  }

  /**
   * Installs the SQLite cookie store and, only on the first call, passes it any dispatcher stored
   * before; a second call just logs a warning and changes nothing.
   */
  public static void initialize(Context context) {
    if (sInitialized) {
      Log.w(TAG, "Service has already been initialized.");
    } else {
      // The dispatcher kept by setCookieDispatcher before initialization is moved into the store
      // here.
      SQLiteCookieStore store = new SQLiteCookieStore(context);
      store.setCookieDispatcher(sCookieDispatcher);
      sCookieDispatcher = null;
      // DefaultHttpClient creates its cookie store lazily inside getCookieStore, so the flag is
      // checked first; copying from a store that was never created would only build an empty one.
      if (HTTP_CLIENT.isCookieStoreCreated()) {
        final CookieStore old = HTTP_CLIENT.getCookieStore();
        store.addCookies(old.getCookies());
      }
      // From this point the cookie methods cast the store to SQLiteCookieStore, so the flag is set
      // only after the store is installed.
      HTTP_CLIENT.setCookieStore(store);
      sInitialized = true;
    }
  }


  /**
   * Obtains the cache data of the specific uri.
   *
   * @param uri The raw uri of the request which has normal uri format.
   * @return The cache data of the request, null if missed or failed to read cache.
   */
  @Deprecated
  public static String getCacheData(String uri) {
    // Forcing the mode means the network is not contacted. Both exception types collapse to null,
    // so a cache miss and an unreadable file look the same to the caller, and getRemoteData
    // recycles the task.
    final HttpDataTask task = HttpDataTask.obtain(uri);
    task.cacheMode = HttpDataTask.CacheMode.READ_CACHE_ONLY;
    String result;
    try {
      result = getRemoteData(task);
    } catch (ConnectionException e) {
      result = null;
    } catch (NotFoundException e) {
      result = null;
    }
    return result;
  }


  /**
   * Adds new cookie while providing local cookie store.
   *
   * @param cookie The cookie to be added.
   */
  public static void addCookie(Cookie cookie) {
    // Before initialize this goes to the client's in-memory store, which is created on first
    // access; afterwards it goes to the SQLite store.
    HTTP_CLIENT.getCookieStore().addCookie(cookie);
  }


  /**
   * Adds new cookie while providing local cookie store, use {@link #addCookie(Cookie)} is recommended instead.
   *
   * @param domain The domain of the cookie.
   * @param name   The name of the cookie.
   * @param value  The value of the cookie.
   */
  public static void addCookie(String domain, String name, String value) {
    // Path "/" makes the cookie match every path on the given domain.
    final BasicClientCookie cookie = new BasicClientCookie(name, value);
    cookie.setDomain(domain);
    cookie.setPath("/");
    addCookie(cookie);
  }

  /**
   * Adds a collection of cookies while providing local cookie store, especially useful when using SQLite cookie store.
   *
   * @param cookies A collection of cookies to be added.
   */
  public static void addCookies(Collection<Cookie> cookies) {
    final CookieStore store = HTTP_CLIENT.getCookieStore();
    // Once initialized, the SQLite store takes the whole collection in one call; before that, the
    // in-memory store only offers single adds.
    if (sInitialized) {
      ((SQLiteCookieStore) store).addCookies(cookies);
    } else {
      for (Cookie cookie : cookies) {
        store.addCookie(cookie);
      }
    }
  }

  /**
   * <p>Retrieves, processes and returns the remote http data as string, null if all ended up with empty content.</p>
   * <p>It caches the http data to the disc cache if it successes, which can be used the next time while network is unavailable. Conditional
   * get method performed as well to optimize the connection. It does not return the cache if it failed to retrieve data, <b>use
   * {@link #getCacheData(String)} explicitly.</b> Refer {@link #getRemoteData(HttpDataTask)} if any other condition needed.</p>
   * <p>The content will be detected automatically using 'Content-Type' and System default charset.</p>
   * <p>Gzip performance performed as well to optimize the connection by provide a default 'Accept-Encoding' header.</p>
   * <p>All headers could be specified by {@link #setHttpHeaders(Map)}.</p>
   *
   * @param uri The raw uri of the request which has normal uri format.
   * @return The content of the request, null if failed.
   * @throws ConnectionException
   * @throws NotFoundException
   */
  public static String getRemoteData(String uri) throws ConnectionException, NotFoundException {
    // Every overload ends in getRemoteData(HttpDataTask), which recycles the task whether or not
    // the request succeeds.
    return HttpDataService.getRemoteData(HttpDataTask.obtain(uri));
  }

  /**
   * @param uri  The raw uri of the request which has normal uri format.
   * @param post Passed to {@link HttpDataTask#obtain(String, boolean)} for the task.
   * @return The content of the request, null if failed.
   * @throws ConnectionException
   * @throws NotFoundException
   */
  public static String getRemoteData(String uri, boolean post) throws ConnectionException, NotFoundException {
    return HttpDataService.getRemoteData(HttpDataTask.obtain(uri, post));
  }


  /**
   * <p>Retrieves, processes and returns the remote http data as string, same as {@link #getRemoteData(String)}, just using the key-value pairs
   * instead of uri.</p>
   * <p>The content will be encoded as 'UTF-8'.</p>
   * <p>The content will be detected automatically using 'Content-Type' and 'Content-Encoding' header and System default charset.</p>
   *
   * @param uri        The raw uri of the request which has normal uri format without parameters.
   * @param parameters A list of key-value pair.
   * @return The content of the request, null if failed.
   * @throws ConnectionException
   * @throws NotFoundException
   * @see #getRemoteData(String)
   */
  public static String getRemoteData(String uri, List<NameValuePair> parameters) throws ConnectionException, NotFoundException {
    return HttpDataService.getRemoteData(HttpDataTask.obtain(uri, parameters));
  }


  /**
   * @param uri        The raw uri of the request which has normal uri format without parameters.
   * @param parameters A list of key-value pair.
   * @param cached     Use cache if necessary.
   * @return The content of the request, null if failed.
   * @throws ConnectionException
   * @throws NotFoundException
   * @see #getRemoteData(String, List)
   * @deprecated Please use {@link #getRemoteData(String, List, HttpDataTask.CacheMode)}
   */
  @Deprecated
  public static String getRemoteData(String uri, List<NameValuePair> parameters, boolean cached) throws ConnectionException,
      NotFoundException {
    // true maps to READ_CACHE_ON_ERROR and false to READ_NETWORK_ONLY; the boolean carries no
    // other meaning.
    return getRemoteData(HttpDataTask.obtain(
        uri, parameters, cached ? HttpDataTask.CacheMode.READ_CACHE_ON_ERROR : HttpDataTask.CacheMode.READ_NETWORK_ONLY));
  }

  /**
   * <p>Retrieves, processes and returns the remote http data as string, same as {@link #getRemoteData(String)}, just using the key-value pairs
   * instead of uri.</p>
   * <p>The content will be encoded as 'UTF-8'.</p>
   * <p>The content will be detected automatically using 'Content-Type' and 'Content-Encoding' header and System default charset.</p>
   *
   * @param uri        The raw uri of the request which has normal uri format without parameters.
   * @param parameters A list of key-value pair.
   * @param mode       Specific cache mode to be used for the task.
   * @return The content of the request, null if failed.
   * @throws ConnectionException
   * @throws NotFoundException
   * @see #getRemoteData(String, List)
   */
  public static String getRemoteData(String uri, List<NameValuePair> parameters, HttpDataTask.CacheMode mode) throws ConnectionException, NotFoundException {
    return getRemoteData(HttpDataTask.obtain(uri, parameters, mode));
  }

  /**
   * <p>Retrieves and returns the remote http data as string specified by the task, same as {@link #getRemoteData(String)}, just using the
   * more controllable task instead. The task is recycled afterwards.</p>
   * <p>Notice using {@link #getRemoteData(String)} is generally enough.</p>
   *
   * @param task A full controlled task to complete the request, must not be null.
   * @return The content of the request, null if failed.
   * @throws ConnectionException
   * @throws NotFoundException
   * @see #getRemoteData(String)
   */
  public static String getRemoteData(HttpDataTask task) throws ConnectionException, NotFoundException {
    // The finally block recycles the task even when an exception escapes, so the caller must not
    // touch the task afterwards.
    try {
      return executeAndProcess(task);
    } finally {
      if (task != null) {
        task.recycle();
      }
    }
  }


  /**
   * @param task A full controlled task to complete the request, must not be null.
   * @return The content of the request together with its result type.
   * @throws ConnectionException
   * @throws NotFoundException
   */
  public static HttpDataResult getRemoteResult(HttpDataTask task) throws ConnectionException, NotFoundException {
    // task.resultType is read before the finally block recycles the task; reversing that order
    // would read a recycled task.
    try {
      final String content = executeAndProcess(task);
      return new HttpDataResult(content, task.resultType);
    } finally {
      if (task != null) {
        task.recycle();
      }
    }
  }


  /**
   * Clears all cookies.
   *
   * @deprecated Please use {@link #clearCookies(boolean)} instead.
   */
  @Deprecated
  public static void clearCookies() {
    // Passing true means persistent cookies are removed as well when the SQLite store is
    // installed.
    clearCookies(true);
  }

  /**
   * Clears all cookies.
   *
   * @param clearPersistentCookies The persistent cookies will be removed if the tag is true and the store is SQLite cookie store. Otherwise it
   *                               does nothing just like {@link CookieStore#clear()}.
   */
  public static void clearCookies(boolean clearPersistentCookies) {
    // Before initialization the flag is ignored and the in-memory store is simply cleared.
    final CookieStore store = HTTP_CLIENT.getCookieStore();
    if (sInitialized) {
      ((SQLiteCookieStore) store).clear(clearPersistentCookies);
    } else {
      store.clear();
    }
  }


  /**
   * Gets the list of cookies stored by http client based on the specific domain.
   *
   * @return The corresponding list of cookies, return all cookies instead if the domain is null or empty.
   */
  public static List<Cookie> getCookiesByDomain(String domain) {
    List<Cookie> cookies;
    final CookieStore store = HTTP_CLIENT.getCookieStore();
    // The domain is trimmed before the check, so "  " returns every cookie, just as null does.
    if (domain == null || (domain = domain.trim()).length() == 0) {
      cookies = store.getCookies();
    } else {
      if (sInitialized) {
        // A null answer from the SQLite store is turned into an empty list, so callers always get
        // a list.
        cookies = ((SQLiteCookieStore) store).getCookiesByDomain(domain);
        if (cookies == null) {
          cookies = new ArrayList<Cookie>();
        }
      } else {
        cookies = new ArrayList<Cookie>();
        // Only an exact, case-insensitive domain match is kept: "Example.com" matches a cookie for
        // "example.com", but ".example.com" does not.
        for (Cookie cookie : store.getCookies()) {
          if (domain.equalsIgnoreCase(cookie.getDomain())) {
            cookies.add(cookie);
          }
        }
      }
    }
    return cookies;
  }

  /**
   * Gets the list of cookies stored by http client based on the specific domain, use {@link #getCookiesByDomain(String)} is recommended.
   *
   * @return The corresponding list of cookies, return all cookies instead if the domain is null or empty.
   * @see #getCookiesByDomain(String)
   * @deprecated Please use {@link #getCookiesByDomain(String)} instead.
   */
  @Deprecated
  public static List<Cookie> getCookies(String domain) {
    return getCookiesByDomain(domain);
  }


  /**
   * Access to the http client internally. Only framework related clients has been returned.
   *
   * @return The only instance of http client.
   */
  public static HttpClient getHttpClient() {
    // Returns the shared client itself, so any change made through it applies to every request
    // from this class.
    return HTTP_CLIENT;
  }


  /**
   * Sets the disc cache.
   *
   * @param value The disc cache instance.
   */
  public static void setDiscCache(DiscCache value) {
    // Applies only to tasks processed afterwards that have no cache of their own; null turns
    // default caching off.
    sDiscCache = value;
  }


  /**
   * Sets the dispatcher for managing cookies; before {@link #initialize(Context)} it is kept and handed to the cookie store on
   * initialization.
   *
   * @param dispatcher The dispatcher to be used.
   */
  public static void setCookieDispatcher(CookieDispatcher dispatcher) {
    // After initialization the dispatcher is applied to the live SQLite store at once; before that
    // it is only stored.
    if (sInitialized) {
      ((SQLiteCookieStore) HTTP_CLIENT.getCookieStore()).setCookieDispatcher(dispatcher);
    } else {
      sCookieDispatcher = dispatcher;
    }
  }


  /**
   * Sets the default cache mode which will be used in all {@link HttpDataTask}.
   *
   * @param mode The new default cache mode that will be used, must be not null. The default value is
   *             {@link HttpDataTask.CacheMode#READ_NETWORK_ONLY}.
   */
  public static void setDefaultCacheMode(HttpDataTask.CacheMode mode) {
    // Null is rejected because fill would otherwise leave the task's mode null and execute would
    // fail reading its flags.
    if (mode == null) {
      throw new IllegalStateException("Cache mode cannot be null.");
    }
    sCacheMode = mode;
  }


  /**
   * Sets the default request mode which will be used in all {@link HttpDataTask}.
   *
   * @param mode The new default request mode that will be used, must be not null. The default value is
   *             {@link HttpDataTask.RequestMode#AUTO}.
   */
  public static void setDefaultRequestMode(HttpDataTask.RequestMode mode) {
    if (mode == null) {
      throw new IllegalStateException("Request mode cannot be null.");
    }
    sRequestMode = mode;
  }


  /**
   * The generator produces the cache key in process, from the already resolved task; null is
   * rejected for the same reason as the modes.
   */
  public static void setDefaultKeyGenerator(HttpDataTask.KeyGenerator generator) {
    if (generator == null) {
      throw new IllegalStateException("Key generator cannot be null.");
    }
    sGenerator = generator;
  }

  /**
   * Null is allowed here; a task then gets callbacks only if it sets its own.
   */
  public static void setDefaultExecutionCallback(HttpDataExecutionCallback c) {
    sExecutionCallback = c;
  }

  /**
   * Sets the default http headers which will be used for every request, the headers will be replaced by {@link HttpDataTask#requestHeaders}
   * if exists, null if the map is empty or null which will clear exists default headers.
   *
   * @param headers The headers that will be used.
   */
  public static void setHttpHeaders(Map<String, String> headers) {
    // Each map entry becomes one BasicHeader, in the map's iteration order; {"X-A":"1"} yields a
    // single header "X-A: 1". An empty or null map clears the defaults.
    if (headers != null && !headers.isEmpty()) {
      final Header[] temp = new Header[headers.size()];
      int index = 0;
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        final String name = entry.getKey();
        final String value = entry.getValue();
        temp[index++] = new BasicHeader(name, value);
      }
      sRequestHeaders = temp;
    } else {
      sRequestHeaders = null;
    }
  }


  /**
   * Sets socket and connection timeout.
   */
  public static void setTimeout(int connectionTimeout, int socketTimeout) {
    // Changes the shared client's params, so every later request from any thread uses the new
    // values.
    HttpDataService.setTimeout(HTTP_CLIENT.getParams(), connectionTimeout, socketTimeout);
  }


  /**
   * Sets socket and connection timeout.
   */
  public static void setTimeout(HttpParams params, int connectionTimeout, int socketTimeout) {
    // The socket timeout bounds each wait for data; the connection timeout bounds establishing the
    // connection. Both are in milliseconds.
    HttpConnectionParams.setSoTimeout(params, socketTimeout);
    HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
  }

  /**
   * Sets proxy configuration.
   * <p>WARNING! Since the http client is shared, the proxy configuration will affect all other process thread. If you want to specify a
   * particular proxy for a connection, use the {@link #setProxy(HttpParams, HttpHost)} method instead to enable it for the specific request.
   * </p>
   *
   * @param domain The domain of the proxy.
   * @param port   The port of the proxy.
   */
  public static void setProxy(String domain, int port) {
    // Builds an HttpHost and sets it as the default proxy on the shared client's params.
    setProxy(new HttpHost(domain, port));
  }

  /**
   * Sets proxy configuration.
   * <p>WARNING! Since the http client is shared, the proxy configuration will affect all other process thread. If you want to specify a
   * particular proxy for a connection, use the {@link #setProxy(HttpParams, HttpHost)} method instead to enable it for the specific request.
   * </p>
   *
   * @param proxy The proxy to be used.
   */
  public static void setProxy(HttpHost proxy) {
    setProxy(HTTP_CLIENT.getParams(), proxy);
  }

  /**
   * Sets proxy configuration.
   *
   * @param params The data structure used for HTTP parameters.
   * @param proxy  The proxy to be used.
   */
  public static void setProxy(HttpParams params, HttpHost proxy) {
    // Null params are ignored; otherwise the value is stored under ConnRoutePNames.DEFAULT_PROXY,
    // which the client reads when it plans a route.
    if (params != null) {
      params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
    }
  }


  /**
   * Sets the default cookie policy for all clients.
   *
   * @param cookiePolicy The policy to be used.
   */
  public static void setCookiePolicy(String cookiePolicy) {
    // Applies to the shared client's params, so it affects all later requests.
    HttpDataService.setCookiePolicy(HTTP_CLIENT.getParams(), cookiePolicy);
  }


  /**
   * Sets the default cookie policy for the client.
   *
   * @param params       The data structure used for HTTP parameters.
   * @param cookiePolicy The policy to be used.
   */
  public static void setCookiePolicy(HttpParams params, String cookiePolicy) {
    // The policy is one of the CookiePolicy name strings, such as BROWSER_COMPATIBILITY, which the
    // static block sets.
    HttpClientParams.setCookiePolicy(params, cookiePolicy);
  }

  /**
   * @param verifier Sets the default hostname verifier, the platform's verifier is default.
   * @see HttpsURLConnection#setDefaultHostnameVerifier(HostnameVerifier)
   */
  public static void setDefaultHostnameVerifier(HostnameVerifier verifier) {
    // Applies process-wide to HttpsURLConnection through its static default.
    HttpsURLConnection.setDefaultHostnameVerifier(verifier);
  }


  /**
   * Creates a default scheme registry which supports both http and https request.
   *
   * @param trustAllSites Whether allowed to trust of those SSL sites that have not been formerly trusted by installing certificates from a
   *                      Certified Authority.
   * @return The new scheme registry created.
   */
  public static SchemeRegistry newSchemeRegistry(boolean trustAllSites) {
    // Plain sockets serve port 80 for http; port 443 for https uses the factory chosen by
    // newSSLSocketFactory.
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(new Scheme("https", newSSLSocketFactory(trustAllSites), 443));
    return schemeRegistry;
  }


  /**
   * Creates a new SSL socket factory instance.
   *
   * @param trustAllSites Whether allowed to trust of those SSL sites that have not been formerly trusted by installing certificates from a
   *                      Certified Authority.
   * @return A new SSL socket factory instance.
   */
  public static SSLSocketFactory newSSLSocketFactory(boolean trustAllSites) {
    SSLSocketFactory sslSocketFactory;
    if (!trustAllSites) {
      // With false, the platform's default Apache SSL socket factory is returned unchanged.
      sslSocketFactory = SSLSocketFactory.getSocketFactory();
    } else {
      try {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        sslSocketFactory = new SSLSocketFactoryEx(trustStore);
      } catch (Exception e) {
        android.util.Log.e(TAG, "Failed to create trust all factory.", e);
        sslSocketFactory = SSLSocketFactory.getSocketFactory();
      }
      sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
    }
    return sslSocketFactory;
  }


  /**
   * <p>Creates a new disk cache layer without count limit in the directory given by
   * {@link StorageUtil#getIndividualCacheDirectory(Context, String)} using {@link HttpDataService#DEFAULT_CACHE_DIRECTORY} as
   * sub folder.</p>
   *
   * @param context Application context.
   * @return The new disc cache layer created.
   */
  public static DiscCache newDiscCache(Context context) {
    // A null category selects DEFAULT_CACHE_DIRECTORY, and -1 selects the unlimited cache.
    return newDiscCache(context, null, -1);
  }


  /**
   * See{@link #newDiscCache(Context)} for more detail.
   *
   * @param context  Context of application, which is used for retrieving the cache directory.
   * @param category The category of the cache, a sub folder used instead of the default disc cache directory name.
   * @return The new disc cache layer created.
   */
  public static DiscCache newDiscCache(Context context, final String category) {
    return newDiscCache(context, category, -1);
  }

  /**
   * See{@link #newDiscCache(Context)} for more detail.
   *
   * @param context  Context of application, which is used for retrieving the cache directory.
   * @param maxCount The maximum count of the cache. A count less than or equals to 0 will not limit the cache.
   * @return The new disc cache layer created.
   */
  public static DiscCache newDiscCache(Context context, final int maxCount) {
    return newDiscCache(context, null, maxCount);
  }


  /**
   * See {@link #newDiscCache(Context)} for more detail.
   *
   * @param context  Context of application, which is used for retrieving the cache directory.
   * @param category The category of the cache, a sub folder used instead of the default disc cache directory name.
   * @param maxSize  The maximum count of the cache. A count less than or equals to 0 will not limit the cache.
   * @return The new disc cache layer created.
   */
  public static DiscCache newDiscCache(Context context, final String category, final int maxSize) {
    // For example, ("img", 50) gives a FileCountLimitedDiscCache of 50 entries in the "img"
    // folder, while any maxSize of 0 or below gives an UnlimitedDiscCache; despite its name,
    // maxSize is a file count.
    final File cacheDirectory = StorageUtil.getIndividualCacheDirectory(context, category != null ? category : DEFAULT_CACHE_DIRECTORY);
    return maxSize > 0 ? new FileCountLimitedDiscCache(cacheDirectory, maxSize) : new UnlimitedDiscCache(cacheDirectory);
  }


  /**
   * @param contentEncoding 'Content-Encoding' header.
   * @return True if content using gzip compression, false otherwise or the header is null.
   */
  public static boolean usingGzip(Header contentEncoding) {
    boolean result = false;
    if (contentEncoding != null) {
      // Elements are the comma-separated codings, so "gzip, deflate" gives "gzip" and "deflate";
      // the first gzip match returns true, and "deflate" alone returns false.
      HeaderElement[] codecs = contentEncoding.getElements();
      if (codecs != null) {
        for (int i = 0; i < codecs.length; i++) {
          HeaderElement codec = codecs[i];
          if (codec != null && ENCODING_GZIP.equalsIgnoreCase(codec.getName())) {
            return true;
          }
        }
      }
    }
    return result;
  }


  /**
   * @param entity The entity to be parsed.
   * @return The content charset of the entity or null if failed.
   */
  public static String getContentCharSet(HttpEntity entity) {
    String charset = null;
    try {
      // A malformed Content-Type raises ParseException, which is swallowed so that execute falls
      // back to other charset sources.
      charset = EntityUtils.getContentCharSet(entity);
    } catch (ParseException e) {
    }
    return charset;
  }


  /**
   * <p>Extracts the charset if specified and data url itself from the raw uri.</p>
   * <p>The format of the charset is wrappered by brackets at the beginning of the data url.</p>
   *
   * @param uri The raw data uri.
   * @return The data uri at index 0 and the specific charset ('UTF-8' by default) at index 1, the uri is null if the raw uri is null.
   */
  @Deprecated
  public static String[] extractCharset(String uri) {
    String[] result = new String[]{null, "UTF-8"};
    if (uri != null) {
      uri = uri.trim();
      if (uri.length() >= 2 && uri.charAt(0) == '[') {
        final int index = uri.indexOf(']', 1);
        if (index != -1) {
          result[0] = uri.substring(index + 1);
          if (index > 1) {
            result[1] = uri.substring(1, index);
          }
        }
      }
      if (result[0] == null) {
        result[0] = uri;
      }
    }
    return result;
  }


  /**
   * Test whether the given string begins with a UTF-8 byte order mark (BOM) read as single-byte characters.
   *
   * @param content The given string.
   * @return True if the byte order makrer exists, false otherwise.
   * @deprecated Use {@link com.garlavo.common.connection.assist.UnicodeReader} for decoding the stream.
   */
  @Deprecated
  public static boolean hasBOM(String content) {
    return content != null && content.length() >= 3
        && content.charAt(0) == 239 && content.charAt(1) == 187 && content.charAt(2) == 191;
  }


  /**
   * <p>Executes the task, process the data and returns with the controller.</p>
   * <p>See {@link #process(HttpDataTask)} for details.</p>
   */
  private static String executeAndProcess(final HttpDataTask task) throws ConnectionException, NotFoundException {
    // A null task fails before fill. getRemoteData's finally block tolerates this because it
    // checks for null before recycling.
    if (task == null) {
      throw new ConnectionException("Task has not been specificed.");
    }
    // fill must run before process, because process calls task.keyGenerator, which fill may be the
    // one to set.
    fill(task);
    // A task with parameters is logged with them; otherwise the log notes whether the request mode
    // is POST.
    if (task.parameters != null) {
      Log.url(task.uri, task.parameters);
    } else {
      Log.url(task.uri, task.requestMode == HttpDataTask.RequestMode.POST);
    }
    // Callbacks fire in a fixed order: started, then either one error callback before the
    // exception is rethrown, or the dirty-cache notice followed by completed.
    if (task.callback != null) {
      task.callback.onExecutionStarted(task);
    }
    String result;
    try {
      result = execute(task);
    } catch (NotFoundException e) {
      if (task.callback != null) {
        task.callback.onNotFoundError(task);
      }
      throw e;
    } catch (ConnectionException e) {
      if (task.callback != null) {
        task.callback.onConnectionError(task);
      }
      throw e;
    }
    // A dirty result type marks content that came from cache instead of a fresh response, so the
    // callback can tell the user.
    if (task.resultType.dirty && task.callback != null) {
      task.callback.onReadingDirtyCache(task);
    }
    Log.content(task.uri, task.resultType.name, result);
    if (task.callback != null) {
      task.callback.onExecutionCompleted(task, result);
    }
    return result;
  }


  /**
   * Executes the task with the disc cache behavior controlled by cache mode.
   * <table border="0" cellspacing="0" cellpadding="0" width="100%">
   * <tr><th>Mode</th><th>Intro</th></tr>
   * <tr><td align="left" valign="top">{@link HttpDataTask.CacheMode#READ_CACHE_ONLY}</td><td>Read from cache, throws a
   * {@link ConnectionException} if missed.</td></tr>
   * <tr><td align="left" valign="top">{@link HttpDataTask.CacheMode#READ_NETWORK_ONLY}</td><td>Executes from network directly, throws if
   * failed.</td>
   * </tr>
   * <tr><td align="left" valign="top">{@link HttpDataTask.CacheMode#READ_CACHE_ON_ERROR}</td><td>Executes from network, read from cache if
   * failed.</td></tr>
   * </table>
   *
   * @see HttpDataTask.CacheMode
   */
  private static String execute(final HttpDataTask task) throws ConnectionException, NotFoundException {
    // process may throw for an empty or malformed URI before any file or lock is touched.
    process(task);
    // The cache is consulted first only when the mode reads cache and process found a cache file.
    if (task.cacheMode.readCache && task.file != null) {
      if (task.file.exists()) {
        processLock(task);
        // Holding the key's lock stops another thread's storeCache from deleting or rewriting the
        // file while it is read.
        task.lock.lock();
        try {
          if (!task.cacheMode.readNetwork) {
            task.resultType = HttpDataTask.ResultType.CACHE;
            return readCache(task);
          } else {
            // With network reading also allowed, only the stored header is loaded, so request can
            // add If-Modified-Since and If-None-Match.
            processHeader(task);
          }
        } finally {
          task.lock.unlock();
        }
      }
    }
    // Reached when the network is not allowed and no cache was returned, for example when the file
    // is missing, so the task fails here.
    if (!task.cacheMode.readNetwork) {
      throw new ConnectionException("Failed to read cache file.");
    }
    final HttpResponse response;
    try {
      // A transport failure such as a timeout goes to readCacheOnError with the exception and code
      // -1, which either rethrows it or serves the cache.
      response = request(task);
    } catch (ConnectionException e) {
      return readCacheOnError(task, e, -1);
    }
    final StatusLine status = response.getStatusLine();
    if (status != null) {
      final int code;
      // On 304 the body is discarded to free the connection and the stored file is returned as
      // CACHE_304; if the file has vanished meanwhile, the call fails.
      if ((code = status.getStatusCode()) == HttpStatus.SC_NOT_MODIFIED) {
        releaseConnection(response.getEntity());
        if (task.file != null && task.file.exists()) {
          task.resultType = HttpDataTask.ResultType.CACHE_304;
          return readCacheLocked(task);
        } else {
          throw new ConnectionException("Cannot find the cache file.");
        }
      } else if (code >= HttpStatus.SC_MULTIPLE_CHOICES) {
        releaseConnection(response.getEntity());
        return readCacheOnError(task, null, code);
      }
    }
    // Storing needs both the mode's storeCache flag and a cache file from process.
    boolean cacheable = task.cacheMode.storeCache && task.file != null;
    if (cacheable) {
      final File parent = task.file.getParentFile();
      if (!parent.exists()) {
        // The parent also counts as present if mkdirs fails because another thread created it
        // first; a new directory gets a .nomedia marker.
        if (parent.mkdirs() || parent.exists()) {
          StorageUtil.makeNomediaDirectory(parent);
        } else {
          cacheable = false;
        }
      }
    }
    if (cacheable) {
      // Only the last Cache-Control header is checked.
      final Header cacheControl = response.getLastHeader(HttpDataService.HEADER_CACHE_CONTROL);
      if (cacheControl != null) {
        final String value = cacheControl.getValue();
        if (value != null && CACHE_CONTROL_NO_CACHE.equalsIgnoreCase(value.trim())) {
          cacheable = false;
        }
      }
    }
    final String result;
    HttpEntity entity = response.getEntity();
    // A response without an entity yields null content and, when cacheable, writes a file that
    // holds only the header.
    if (entity == null) {
      if (cacheable) {
        task.header = generateHeader(response);
        task.header.contentLength = 16L;
        processLock(task);
        task.lock.lock();
        try {
          // A failed write here is ignored, because the result is null either way.
          storeCache(task, null);
        } catch (ConnectionException e) {
          // Ignored, store cache failed.
        } finally {
          task.lock.unlock();
        }
      }
      result = null;
      task.resultType = HttpDataTask.ResultType.NETWORK;
    } else {
      String charset;
      final Header encoding = entity.getContentEncoding();
      // The wrapper decompresses on read and reports length -1. Charset lookup still works,
      // because the wrapper passes through the original Content-Type.
      if (usingGzip(encoding)) {
        charset = getContentCharSet(entity = new GzipDecompressingEntity(entity));
      } else {
        charset = getContentCharSet(entity);
        // Without a charset in Content-Type, a Content-Encoding value that UnicodeReader.BOM
        // reports as supported is used as the charset name.
        if (charset == null && encoding != null && UnicodeReader.BOM.isSupported(encoding.getValue())) {
          charset = encoding.getValue();
        }
      }
      // Fallback order: Content-Type charset, then the Content-Encoding value above, then
      // task.charset, and finally ISO-8859-1 inside decode.
      if (charset == null) {
        charset = task.charset;
      }
      // -1 means the length is unknown, as with every gzip entity.
      final long length = entity.getContentLength();
      // decode casts the length to int for its buffer size, so anything above Integer.MAX_VALUE is
      // refused here after the connection is released.
      if (length > Integer.MAX_VALUE) {
        releaseConnection(entity);
        throw new ConnectionException("Content is too large.");
      }
      // The body is written to disc and then read back under the same lock, so the string returned
      // is exactly what was stored. Because task.header is already set, readCache skips the header
      // in the file instead of parsing it.
      if (cacheable) {
        task.header = generateHeader(response);
        task.header.contentLength = length;
        task.header.charset = charset;
        processLock(task);
        task.lock.lock();
        try {
          storeCache(task, entity);
          task.resultType = HttpDataTask.ResultType.NETWORK;
          result = readCache(task);
        } finally {
          task.lock.unlock();
        }
      } else {
        // getContent throws IllegalStateException if the stream was already consumed; it is
        // wrapped like an I/O failure.
        try {
          task.resultType = HttpDataTask.ResultType.NETWORK;
          result = decode(entity.getContent(), charset, length);
        } catch (IllegalStateException e) {
          throw new ConnectionException(e);
        } catch (IOException e) {
          throw new ConnectionException(e);
        }
      }
    }
    return result;
  }


  /**
   * Copies the static defaults only into fields the caller left null, so settings on the task
   * always win.
   */
  private static void fill(final HttpDataTask task) {
    if (task.cacheMode == null) {
      task.cacheMode = HttpDataService.sCacheMode;
    }
    if (task.requestMode == null) {
      task.requestMode = HttpDataService.sRequestMode;
    }
    if (task.keyGenerator == null) {
      task.keyGenerator = HttpDataService.sGenerator;
    }
    if (task.callback == null) {
      task.callback = HttpDataService.sExecutionCallback;
    }
  }


  /**
   * Processes the {@link HttpDataTask} before execution.
   * <ul>
   * <li>The default request headers and disc cache that have not been set will be applied.</li>
   * <li>Keeps the request uri and parameters as given in {@link HttpDataTask.RequestMode#AUTO} mode, otherwise moves the query of the uri
   * into the request parameters.</li>
   * <li>Generates the cache key and file if a disc cache exists.</li>
   * </ul>
   *
   * @throws ConnectionException If uri is empty or illegal.
   */
  private static void process(final HttpDataTask task) throws ConnectionException {
    // TextUtils.isEmpty treats both null and "" as missing.
    if (TextUtils.isEmpty(task.uri)) {
      throw new ConnectionException("URI has not been specificed.");
    }
    try {
      // URI.create rejects invalid syntax, such as an unescaped space, with
      // IllegalArgumentException, which is wrapped here.
      task.rawUri = URI.create(task.uri);
    } catch (IllegalArgumentException e) {
      throw new ConnectionException("Illegal uri.", e);
    }
    // Task headers replace the defaults entirely instead of merging with them.
    if (task.requestHeaders == null) {
      task.requestHeaders = sRequestHeaders;
    }
    // AUTO sends the URI and parameters unchanged: null parameters give a GET, and non-null ones
    // give a POST to the full URI. Every other mode strips the query and, because
    // processParameters never returns null, always sends a POST.
    if (task.requestMode == HttpDataTask.RequestMode.AUTO) {
      task.requestUri = task.rawUri;
      task.requestParameters = task.parameters;
    } else {
      task.requestUri = removeQuery(task.rawUri);
      task.requestParameters = processParameters(task);
    }
    if (task.discCache == null) {
      task.discCache = sDiscCache;
    }
    // The key and file exist only with a disc cache; every later cache step checks task.file for
    // null.
    if (task.discCache != null) {
      task.key = task.keyGenerator.generate(task);
      task.file = task.discCache.get(task.key);
    }
  }


  /**
   * Obtains a lock by the key to avoid loading and caching the same data by concurrent threads.
   */
  private static void processLock(final HttpDataTask task) {
    // The lock is kept on the task, so repeated calls reuse it. The get-then-put runs inside the
    // map's monitor, so two threads with the same key always share one lock, and the WeakHashMap
    // itself is not accessed concurrently.
    if (task.lock == null) {
      synchronized (LOCKS_ROSTER) {
        task.lock = LOCKS_ROSTER.get(task.key);
        if (task.lock == null) {
          LOCKS_ROSTER.put(task.key, task.lock = new ReentrantLock());
        }
      }
    }
  }


  /**
   * Loads only the stored header, holding the ETag and Last-Modified values; any read failure
   * leaves task.header null, and the request then goes out without conditional headers.
   */
  private static void processHeader(final HttpDataTask task) {
    if (task.file.exists()) {
      InputStream is = null;
      try {
        is = new BufferedInputStream(new FileInputStream(task.file));
        task.header = HttpDataHeader.read(is);
      } catch (IOException e) {
        //Ignore it, we'll continue whether is successful or not.
      } finally {
        FileUtil.closeQuietly(is);
      }
    }
  }


  /**
   * <p>Executes the request with conditional get given a task.</p>
   * <p>It sets the 'If-Modified-Since' and 'If-None-Match' headers from the 'Last-Modified' and 'Etag' values of the last cache.</p>
   * <p>A 'User-Agent' header which value equals to {@link #DEFAULT_USER_AGENT} is added if the request has none.</p>
   * <p>It also provides a default 'Accept-Encoding' header which value equals to {@link #DEFAULT_ACCEPT_ENCODING}, which shows the
   * compatibility with gzip compression.</p>
   *
   * @param task A initialized task to complete the request.
   * @return The http response.
   * @throws ConnectionException
   */
  private static HttpResponse request(final HttpDataTask task) throws ConnectionException {
    // The choice of method depends only on requestParameters: null gives a GET, and any list gives
    // a POST.
    final HttpUriRequest method;
    if (task.requestParameters == null) {
      method = new HttpGet(task.requestUri);
    } else {
      HttpPost post = new HttpPost(task.requestUri);
      // An empty parameter list still makes a POST, just without a body.
      if (!task.requestParameters.isEmpty()) {
        UrlEncodedFormEntity entity;
        try {
          // Encode parameter with default encoding UTF-8
          entity = new UrlEncodedFormEntity(task.requestParameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
          throw new ConnectionException(e);
        }
        post.setEntity(entity);
      }
      method = post;
    }
    final Header[] headers;
    if ((headers = task.requestHeaders) != null) {
      // setHeaders replaces all headers on the method, so the defaults are added after it, not
      // before.
      method.setHeaders(headers);
    }
    if (!method.containsHeader(HttpDataService.HEADER_USER_AGENT)) {
      method.addHeader(HttpDataService.HEADER_USER_AGENT, DEFAULT_USER_AGENT);
    }
    if (!method.containsHeader(HttpDataService.HEADER_ACCEPT_ENCODING)) {
      method.addHeader(HttpDataService.HEADER_ACCEPT_ENCODING, DEFAULT_ACCEPT_ENCODING);
    }
    // setHeader overwrites any If-Modified-Since or If-None-Match supplied by the caller with the
    // values from the cached header.
    if (task.header != null) {
      String temp = task.header.lastModified;
      if (temp != null) {
        method.setHeader(HttpDataService.HEADER_IF_MODIFIED_SINCE, temp);
      }
      temp = task.header.eTag;
      if (temp != null) {
        method.setHeader(HttpDataService.HEADER_IF_NONE_MATCH, temp);
      }
    }
    try {
      // Any IOException, including a timeout, becomes a ConnectionException, which execute routes
      // to readCacheOnError.
      return HTTP_CLIENT.execute(method);
    } catch (IOException e) {
      throw new ConnectionException("Failed to execute request.", e);
    }
  }


  /**
   * Called either with a transport exception and code -1, or with a null exception and the HTTP
   * status code; it falls back to the cache only when the mode allows it and the file exists.
   */
  private static String readCacheOnError(final HttpDataTask task, ConnectionException e, int code) throws ConnectionException,
      NotFoundException {
    boolean error = true;
    if (task.cacheMode.readCacheOnError) {
      if (task.file != null) {
        if (task.file.exists()) {
          error = false;
        }
      }
    }
    // For example, code 404 with no usable cache throws NotFoundException, code 500 throws "HTTP
    // 500 error.", and a transport failure rethrows the original exception.
    if (error) {
      if (e != null) {
        throw e;
      }
      if (code == HttpStatus.SC_NOT_FOUND) {
        throw new NotFoundException("HTTP 404 error.");
      } else {
        throw new ConnectionException("HTTP " + code + " error.");
      }
    }
    // CACHE_ERROR marks content served from cache after a failure; executeAndProcess checks its
    // dirty flag before calling the callback.
    task.resultType = HttpDataTask.ResultType.CACHE_ERROR;
    return readCacheLocked(task);
  }


  /**
   * Takes the key's lock around readCache for callers that do not already hold it; the lock is
   * reentrant, so a nested call from the same thread does not block.
   */
  private static String readCacheLocked(final HttpDataTask task) throws ConnectionException {
    processLock(task);
    task.lock.lock();
    try {
      return readCache(task);
    } finally {
      task.lock.unlock();
    }
  }


  /**
   * <p>Reads the cache data as a string.</p>
   * <p>Multithreading warning: be sure to get the lock of the key for read operation may retrieve an empty thread while caching data in
   * another thread.</p>
   *
   * @param task The task contains necessary information to retrieve cache.
   * @return The entity in string level, null if the cached content is empty.
   * @throws ConnectionException If the cache file is missed or cannot be read.
   */
  private static String readCache(final HttpDataTask task) throws ConnectionException {
    // Checked up front so a missing file gives a clear message instead of a FileNotFoundException.
    if (!task.file.exists()) {
      throw new ConnectionException("Cannot found cache file.");
    }
    InputStream is = null;
    String text;
    try {
      is = new BufferedInputStream(new FileInputStream(task.file));
      // When the header is already known, from processHeader or from generateHeader before a
      // store, the stream is only moved past it. Otherwise it is parsed and kept on the task.
      if (task.header == null) {
        task.header = HttpDataHeader.read(is);
      } else {
        HttpDataHeader.skipHeader(is);
      }
      // The charset saved when the file was written wins; task.charset serves only files stored
      // without one.
      String charset = task.header.charset;
      if (charset == null) {
        charset = task.charset;
      }
      // The stored content length only sizes the buffer; the body is read until the end of the
      // file either way.
      text = decode(is, charset, task.header.contentLength);
    } catch (IOException e) {
      throw new ConnectionException(e);
    } catch (SecurityException e) {
      throw new ConnectionException(e);
    } finally {
      FileUtil.closeQuietly(is);
    }
    return text;
  }


  /**
   * Stores cache into the same scope with cache reader. The current cache file is deleted quietly before writing, and again if writing
   * failed.
   *
   * @param task The task contains necessary information to retrieve cache.
   * @throws ConnectionException
   */
  private static void storeCache(final HttpDataTask task, HttpEntity entity) throws ConnectionException {
    // The old file is removed first so that a failed write cannot leave stale content behind.
    deleteFileQuietly(task.file);
    InputStream is = null;
    try {
      if (entity != null) {
        // getContent throws IllegalStateException if the entity stream was already consumed; both
        // failures become ConnectionException with the old file already gone.
        try {
          is = entity.getContent();
        } catch (IllegalStateException e) {
          throw new ConnectionException(e);
        } catch (IOException e) {
          throw new ConnectionException(e);
        }
      }
      boolean done = false;
      OutputStream os = null;
      try {
        // File layout is the header written by HttpDataHeader.write, followed by the raw body
        // bytes, decompressed already when a gzip wrapper was applied.
        os = new BufferedOutputStream(new FileOutputStream(task.file));
        task.header.write(os);
        if (is != null) {
          FileUtil.copyStream(is, os);
        }
        done = true;
      } catch (IOException e) {
        throw new ConnectionException(e);
      } finally {
        FileUtil.closeQuietly(os);
        // done is set only after the whole body is copied, so any failure deletes the partial
        // file.
        if (!done) {
          deleteFileQuietly(task.file);
        }
      }
    } finally {
      // Closing the entity stream also releases the connection, and the outer finally does this
      // even when the write fails.
      FileUtil.closeQuietly(is);
    }
    // Reached only after a successful write, because any failure above throws first; the file is
    // registered with the cache under the task's key.
    task.discCache.put(task.key, task.file);
  }


  /**
   * Decodes the data using given charset to deal with unicode. The Unicode BOM is considered.
   *
   * @param is      The input stream, it is closed afterwards.
   * @param charset Given charset to decode the bytes, using 'ISO-8859-1' if charset is null.
   * @param length  The length of content to be read.
   * @return The string value with the specific charset, null if the stream is null or nothing has been read.
   */
  private static String decode(final InputStream is, String charset, long length) throws IOException {
    String result = null;
    if (is != null) {
      // A known length sizes the buffer exactly; an unknown length (-1 or 0) starts at 0x1000
      // chars and lets CharArrayBuffer grow.
      final int size = length > 0 ? (int) length : 0x1000;
      if (charset == null) {
        charset = "ISO-8859-1";
      }
      UnicodeReader reader = null;
      try {
        // UnicodeReader detects and strips a byte order mark and otherwise decodes with the given
        // charset.
        reader = new UnicodeReader(is, charset);
        final CharArrayBuffer buffer = new CharArrayBuffer(size);
        final char[] temp = new char[1024];
        int count;
        while ((count = reader.read(temp)) != -1) {
          buffer.append(temp, 0, count);
        }
        // An empty body returns null rather than "", which is why the public methods can return
        // null on success.
        if (buffer.length() > 0) {
          result = buffer.toString();
        }
      } finally {
        // Closing the reader closes the underlying stream too, which for network content frees the
        // connection.
        FileUtil.closeQuietly(reader);
      }
    }
    return result;
  }


  /**
   * Closes the content of an entity to release related connection. Be sure to call it on invalid response to release the connection,
   * otherwise the connection can not be reused by connection manager furthermore.
   *
   * @param entity The entity to be released.
   */
  private static void releaseConnection(HttpEntity entity) {
    // Closing the content stream lets the connection manager reuse the connection. Failures are
    // swallowed, because the response is being discarded anyway.
    if (entity != null) {
      try {
        FileUtil.closeQuietly(entity.getContent());
      } catch (IllegalStateException e) {
      } catch (IOException e) {
      }
    }
  }


  /**
   * The result of delete and any SecurityException are ignored; callers rely on later steps to
   * notice a file that is still there.
   */
  private static void deleteFileQuietly(File file) {
    try {
      if (file.exists()) {
        file.delete();
      }
    } catch (SecurityException e) {
    }
  }


  /**
   * Keeps only Last-Modified and Etag, the last occurrence of each; request uses them later to
   * make the next fetch conditional.
   */
  private static HttpDataHeader generateHeader(final HttpResponse response) {
    final HttpDataHeader target = new HttpDataHeader();
    Header temp;
    temp = response.getLastHeader(HttpDataService.HEADER_LAST_MODIFIED);
    if (temp != null) {
      target.lastModified = temp.getValue();
    }
    temp = response.getLastHeader(HttpDataService.HEADER_ETAG);
    if (temp != null) {
      target.eTag = temp.getValue();
    }
    return target;
  }


  /**
   * @param task The task that contains parameters for parsing.
   * @return A list of non null name-value pair which contains parameters that appear in the task parameters and query part of the uri. Null
   * name parameter will be ignored. The returned list may not be modified.
   */
  private static List<NameValuePair> processParameters(final HttpDataTask task) {
    // The task's own parameters come first, and the parsed query parameters are appended after
    // them.
    List<NameValuePair> result = HttpDataService.EMPTY_PARAMETERS;
    if (task.parameters != null) {
      result = new ArrayList<NameValuePair>();
      result.addAll(task.parameters);
    }
    final String query = task.rawUri.getRawQuery();
    if (!TextUtils.isEmpty(query)) {
      // For "a=1&b&c=1=2" the result is a=1 and b with a null value, while c is dropped because it
      // splits into three tokens.
      StringTokenizer tokenizer = new StringTokenizer(query, "&");
      StringTokenizer temp;
      String name, value;
      int count;
      while (tokenizer.hasMoreTokens()) {
        temp = new StringTokenizer(tokenizer.nextToken(), "=");
        // A pair that splits into zero or more than two tokens is skipped entirely.
        if ((count = temp.countTokens()) > 0 && count <= 2) {
          name = temp.nextToken();
          if (!TextUtils.isEmpty(name)) {
            // The one-argument URLDecoder.decode uses the platform default charset and turns '+'
            // into a space.
            name = URLDecoder.decode(name);
            if (count == 2) {
              value = temp.nextToken();
              if (!TextUtils.isEmpty(name)) {
                value = URLDecoder.decode(value);
              }
            } else {
              value = null;
            }
            // The shared empty list is swapped out before the first add, so EMPTY_PARAMETERS stays
            // empty.
            if (result == HttpDataService.EMPTY_PARAMETERS) {
              result = new ArrayList<NameValuePair>();
            }
            result.add(new BasicNameValuePair(name, value));
          }
        }
      }
    }
    return result;
  }


  /**
   * Removes all query field part from the uri.
   *
   * @param uri The uri contains query information.
   * @return The new uri instance without any query info.
   * @throws IllegalArgumentException If it failed to validate the new uri.
   */
  private static URI removeQuery(URI uri) throws IllegalArgumentException {
    final StringBuilder builder = new StringBuilder(32);
    String temp;
    if ((temp = uri.getScheme()) != null) {
      builder.append(temp).append(':');
    }
    // An opaque URI such as "mailto:a?b" keeps its whole scheme-specific part, query included.
    if (uri.isOpaque()) {
      builder.append(uri.getRawSchemeSpecificPart());
    } else {
      if ((temp = uri.getRawAuthority()) != null) {
        builder.append("//").append(temp);
      }
      if ((temp = uri.getRawPath()) != null) {
        builder.append(temp);
      }
    }
    if ((temp = uri.getRawFragment()) != null) {
      builder.append('#').append(temp);
    }
    return URI.create(builder.toString());
  }


  /**
   * <p>A log interceptor for requests, which logs the uri and headers of each request while logging is enabled.</p>
   */
  private final static class LogInterceptor implements HttpRequestInterceptor {

    /**
     * Runs for every request the shared client sends and does nothing unless logging is on.
     */
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
      if (Log.isLog()) {
        final String url;
        if ((url = extractPath(request)) != null) {
          Log.h(url, request.getAllHeaders());
        }
      }
    }

    /**
     * A request can be wrapped more than once, so the loop unwraps until it reaches a request that
     * is not a wrapper.
     */
    private static String extractPath(HttpRequest request) {
      // Unwraps to the original request to get its uri.
      while (request instanceof RequestWrapper) {
        request = ((RequestWrapper) request).getOriginal();
      }
      return request instanceof HttpUriRequest ? ((HttpUriRequest) request).getURI().toString() : null;
    }
  }


  /**
   * Trust every server - don't check for any certificate
   */
  public final static class SSLSocketFactoryEx extends SSLSocketFactory {

    private SSLContext mSSLContext;

    public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
        UnrecoverableKeyException {
      super(truststore);
      X509TrustManager tm = new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        public X509Certificate[] getAcceptedIssuers() {
          return null;
        }
      };
      mSSLContext = SSLContext.getInstance("TLS");
      mSSLContext.init(null, new X509TrustManager[]{tm}, null);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
        UnknownHostException {
      return mSSLContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    public Socket createSocket() throws IOException {
      return mSSLContext.getSocketFactory().createSocket();
    }
  }


  /**
   * Process the entity while it using gzip to comply to rfc1952.
   */
  public static class GzipDecompressingEntity extends HttpEntityWrapper {

    /**
     * Wraps a gzip-encoded entity so that reads return decompressed bytes; everything except
     * content and length is delegated to the wrapped entity.
     */
    public GzipDecompressingEntity(final HttpEntity entity) {
      super(entity);
    }

    public InputStream getContent() throws IOException {
      // Each call builds a new GZIPInputStream over the wrapped content; it reads the gzip header
      // immediately, so a corrupt stream fails here with an IOException.
      return new GZIPInputStream(wrappedEntity.getContent());
    }

    public long getContentLength() {
      // The decompressed size is not known in advance, so -1 is reported; decode and storeCache
      // then treat the length as unknown.
      return -1;
    }
  }


  /**
   * <p>Allows a DefaultHttpClient to be instantiated with an external ClientConnectionManager, and tracks whether its cookie store has
   * been created.</p>
   */
  private static final class DefaultHttpClientEx extends DefaultHttpClient {

    /**
     * Volatile so that initialize, which may run on another thread, sees whether the lazy cookie
     * store already exists.
     */
    private volatile boolean mCookieStoreCreated;

    public DefaultHttpClientEx(ClientConnectionManager conman, HttpParams params) {
      super(conman, params);
    }

    /**
     * DefaultHttpClient calls this the first time getCookieStore is used; recording it lets
     * initialize copy cookies only from a store that was actually created.
     */
    protected CookieStore createCookieStore() {
      CookieStore cookieStore = super.createCookieStore();
      mCookieStoreCreated = cookieStore != null;
      return cookieStore;
    }

    boolean isCookieStoreCreated() {
      return mCookieStoreCreated;
    }
  }
}
