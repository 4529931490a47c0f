/*
 * Assigns every cookie the same dispatch type, 1, whatever its name or domain.
 */
package com.garlavo.common.connection.cookie.impl;

import com.garlavo.common.connection.cookie.CookieDispatcher;

import org.apache.http.cookie.Cookie;

public class DefaultCookieDispatcher implements CookieDispatcher {

    @Override
    public int dispatch(final Cookie cookie) {
        return 1;
    }

}
