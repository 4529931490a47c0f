/*
 * Lets callers decide whether a cookie is dropped, kept for now, or kept persistently.
 */
package com.garlavo.common.connection.cookie;

import org.apache.http.cookie.Cookie;

public interface CookieDispatcher {
    int DISPATCH_TYPE_WASTE = 0;
    int DISPATCH_TYPE_TEMPORARY = 1;
    int DISPATCH_TYPE_PERSISTENT = 2;


    /**
     * Returns one of the three DISPATCH_TYPE constants; the database skips WASTE and flags only
     * PERSISTENT rows as persistent.
     */
    int dispatch(Cookie cookie);
}
