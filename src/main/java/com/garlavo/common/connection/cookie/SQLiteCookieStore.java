/*
 * Implements the HttpClient CookieStore contract on top of the shared SQLite cookie database.
 * Every call is forwarded to that single instance, so all stores built from any Context share the
 * same rows. The dispatcher set here is read at each insert. getCookies turns a null query result
 * into an immutable empty list, while getCookiesByDomain passes null through unchanged.
 */
package com.garlavo.common.connection.cookie;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class SQLiteCookieStore implements CookieStore {
    private static final List<Cookie> EMPTY_COOKIES;

    static {
        EMPTY_COOKIES = Collections.unmodifiableList(new ArrayList<Cookie>());
    }

    private final SQLiteCookieDatabase mCookieDatabase;
    /**
     * Volatile so that a dispatcher set on one thread is seen by inserts on other threads.
     */
    private volatile CookieDispatcher mCookieDispatcher;

    public SQLiteCookieStore(Context context) {
        mCookieDatabase = SQLiteCookieDatabase.getInstance(context);
    }

    @Override
    public void addCookie(Cookie cookie) {
        mCookieDatabase.insert(cookie, mCookieDispatcher);
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> result = mCookieDatabase.query();
        if (result == null) {
            result = EMPTY_COOKIES;
        }
        return result;
    }

    @Override
    public boolean clearExpired(Date date) {
        // True only when at least one row was deleted.
        return mCookieDatabase.deleteExpired(date) > 0;
    }

    @Override
    public void clear() {
        // Clears persistent cookies too; use clear(false) to keep them.
        clear(true);
    }

    public void setCookieDispatcher(CookieDispatcher cookieDispatcher) {
        mCookieDispatcher = cookieDispatcher;
    }

    public void addCookies(Collection<Cookie> cookies) {
        mCookieDatabase.insert(cookies, mCookieDispatcher);
    }

    public void clear(final boolean all) {
        mCookieDatabase.clear(all);
    }

    /**
     * Exact domain match only, and returns null when nothing matches.
     */
    public List<Cookie> getCookiesByDomain(final String domain) {
        return mCookieDatabase.queryExactly(domain);
    }
}
