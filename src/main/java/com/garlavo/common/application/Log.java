package com.garlavo.common.application;

import java.lang.ref.SoftReference;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;

/**
 * Static logging facade over android.util.Log that prefixes tags with the app name and messages
 * with the version, and drops everything while logging is off.
 */
public class Log {

    /**
     * Header and content records use CRLF between lines.
     */
    private static final String LINE_SEPARATOR = "\r\n";

    private static final String KEY_SEPARATOR = ": ";

    /**
     * A thread safe lazy unique {@link StringBuffer} implement
     */
    private static final ThreadLocal<SoftReference<StringBuffer>> THREAD_LOCAL = new ThreadLocal<SoftReference<StringBuffer>>();

    /**
     * Starts as "" so tags still build before initialize runs; sVersion starts null, so early
     * messages get "[null]".
     */
    private static volatile String sAppName = "";

    private static volatile String sVersion;

    private static volatile boolean sLog = true;

    private Log() {
        // Can not init
    }

    /**
     * Fields are volatile, so values set here are seen by logging calls on any thread.
     */
    public static void initialize(String appName, String version, boolean log) {
        sAppName = appName;
        sVersion = version;
        sLog = log;
    }

    public static boolean isLog() {
        return sLog;
    }

    public static String getTag() {
        // Returns null while logging is off, whereas getTag(String) returns the bare name in that
        // case.
        return sLog ? sAppName + "_URL" : null;
    }

    public static String getTag(String name) {
        return sLog ? generateTag(name) : name;
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     *
     * @param name    Used to identify the source of a log message. It usually identifies the class or activity
     *                where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void e(String name, String message) {
        // A null message is dropped silently instead of being passed to android.util.Log.
        if (message == null || !sLog) {
            return;
        }
        android.util.Log.e(generateTag(name), appendVersion(message));
    }

    /**
     * Send an {@link android.util.Log#DEBUG} log message.
     *
     * @param name    Used to identify the source of a log message. It usually identifies the class or activity
     *                where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void d(String name, String message) {
        if (message == null || !sLog) {
            return;
        }
        android.util.Log.d(generateTag(name), appendVersion(message));
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     *
     * @param name    Used to identify the source of a log message. It usually identifies the class or activity
     *                where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void i(String name, String message) {
        if (message == null || !sLog) {
            return;
        }
        android.util.Log.i(generateTag(name), appendVersion(message));
    }

    /**
     * Send an {@link android.util.Log#WARN} log message.
     *
     * @param name    Used to identify the source of a log message. It usually identifies the class or activity
     *                where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void w(String name, String message) {
        if (message == null || !sLog) {
            return;
        }
        android.util.Log.w(generateTag(name), appendVersion(message));
    }

    /**
     * Send an {@link android.util.Log#VERBOSE} log message.
     *
     * @param name    Used to identify the source of a log message. It usually identifies the class or activity
     *                where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void v(String name, String message) {
        if (message == null || !sLog) {
            return;
        }
        android.util.Log.v(generateTag(name), appendVersion(message));
    }

    /**
     * Send an {@link android.util.Log#INFO} url log message. The message's tag is suffixed with "_URL".
     *
     * @param url The message you would like logged.
     * @see #e(String, String)
     * @see #d(String, String)
     * @see #i(String, String)
     * @see #w(String, String)
     * @see #v(String, String)
     */
    public static void url(String url) {
        url(url, false);
    }

    /**
     * Send an {@link android.util.Log#INFO} url log message. The message's tag is suffixed with "_URL".
     *
     * @param url  The message you would like logged.
     * @param post Flag of whether the network request is post.
     * @see #e(String, String)
     * @see #d(String, String)
     * @see #i(String, String)
     * @see #w(String, String)
     * @see #v(String, String)
     */
    public static void url(String url, boolean post) {
        url(url, null, post);
    }

    /**
     * Send an {@link android.util.Log#INFO} url log message. The message's tag is suffixed with "_URL".
     *
     * @param url    The message you would like logged.
     * @param params Network request parameters, determine if this is a post request.
     * @see #e(String, String)
     * @see #d(String, String)
     * @see #i(String, String)
     * @see #w(String, String)
     * @see #v(String, String)
     */
    public static void url(String url, List<NameValuePair> params) {
        // A non-null params list, even an empty one, marks the request as POST.
        url(url, params, params != null);
    }

    public static void h(String url, Header[] headers) {
        if (!sLog) {
            return;
        }
        // The buffer is reused per thread and has already been emptied by currentBuffer.
        StringBuffer stringBuffer = currentBuffer();
        appendVersion(stringBuffer);
        appendThread(stringBuffer);
        stringBuffer.append(url);

        if (headers != null) {
            for (Header header : headers) {
                stringBuffer.append(LINE_SEPARATOR);
                stringBuffer.append(header.getName());
                stringBuffer.append(KEY_SEPARATOR);
                stringBuffer.append(header.getValue());
            }
        }
        // The tag comes straight from sAppName, not from generateTag, so every header record
        // shares one tag.
        android.util.Log.i(sAppName + "_HEADER", stringBuffer.toString());
    }

    @Deprecated
    public static void h(String url, Header[] headers, List<Cookie> cookies) {
        if (!sLog) {
            return;
        }
        StringBuffer stringBuffer = currentBuffer();
        appendVersion(stringBuffer);
        appendThread(stringBuffer);
        stringBuffer.append(url);
        if (headers != null) {
            for (Header header : headers) {
                stringBuffer.append(LINE_SEPARATOR);
                stringBuffer.append(header.getName());
                stringBuffer.append(KEY_SEPARATOR);
                stringBuffer.append(header.getValue());
            }
        }
        // All cookies go on one "Cookie" line, each one as name=value followed by ';', including
        // the last.
        if (cookies != null) {
            stringBuffer.append(LINE_SEPARATOR);
            stringBuffer.append("Cookie");
            stringBuffer.append(KEY_SEPARATOR);
            for (Cookie cookie : cookies) {
                stringBuffer.append(cookie.getName());
                stringBuffer.append('=');
                stringBuffer.append(cookie.getValue());
                stringBuffer.append(';');
            }
        }
        android.util.Log.i(sAppName + "_HEADER", stringBuffer.toString());
    }

    public static void content(String url, String contentType, String content) {
        if (!sLog) {
            return;
        }
        StringBuffer stringBuffer = currentBuffer();
        appendVersion(stringBuffer);
        appendThread(stringBuffer);
        if (contentType != null) {
            stringBuffer.append('[');
            stringBuffer.append(contentType);
            stringBuffer.append("] ");
        }
        stringBuffer.append(url);
        stringBuffer.append(LINE_SEPARATOR);
        // A null content is appended as the text "null".
        stringBuffer.append(content);
        android.util.Log.i(sAppName + "_CONTENT", stringBuffer.toString());
    }

    public static void content(String url, String content) {
        content(url, null, content);
    }

    /**
     * Log the url before video playback.
     *
     * @param url video playback url.
     */
    public static void video(String url) {
        if (url == null || !sLog) {
            return;
        }
        // A null url is skipped here, but not in h or content.
        android.util.Log.i(sAppName + "_URL", appendVersion(url));
    }

    private static void url(String url, List<NameValuePair> params, boolean post) {
        if (url == null || !sLog) {
            return;
        }

        StringBuffer stringBuffer = currentBuffer();
        appendVersion(stringBuffer);
        appendThread(stringBuffer);
        stringBuffer.append(post ? "[POST] " : "[GET] ");
        stringBuffer.append(url);

        if (params != null) {
            // If the URL already has a query, the first parameter is joined with '&'. Null pairs
            // are skipped and add no separator.
            boolean firstParam = !url.contains("?");
            for (NameValuePair nvp : params) {
                if (nvp != null) {
                    if (firstParam) {
                        firstParam = false;
                        stringBuffer.append('?');
                    } else {
                        stringBuffer.append('&');
                    }
                    stringBuffer.append(nvp.getName());
                    stringBuffer.append('=');
                    stringBuffer.append(nvp.getValue());
                }
            }
        }

        android.util.Log.i(sAppName + "_URL", stringBuffer.toString());
    }

    private static String generateTag(String name) {
        // With app "App" and name "Net" the tag is "App_Net"; a null name gives just "App".
        return name != null ? sAppName + '_' + name : sAppName;
    }

    private static String appendVersion(String message) {
        return '[' + sVersion + ']' + message;
    }

    private static void appendVersion(StringBuffer stringBuffer) {
        stringBuffer.append('[');
        stringBuffer.append(sVersion);
        stringBuffer.append(']');
    }

    private static void appendThread(StringBuffer stringBuffer) {
        Thread currentThread = Thread.currentThread();
        stringBuffer.append("[");
        stringBuffer.append(currentThread.getName());
        stringBuffer.append("]");
    }

    /**
     * The buffer is reused across calls on the same thread and is only rebuilt after the soft
     * reference has been cleared. Its length is reset to 0 on every call, so a caller must read it
     * out before calling again.
     */
    private static StringBuffer currentBuffer() {
        StringBuffer stringBuffer = null;
        SoftReference<StringBuffer> softReference = THREAD_LOCAL.get();
        if (softReference != null) {
            stringBuffer = softReference.get();
        }
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer(64);
            THREAD_LOCAL.set(new SoftReference<StringBuffer>(stringBuffer));
        }
        stringBuffer.setLength(0);
        return stringBuffer;
    }
}
