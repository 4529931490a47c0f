/*
 * Maps a cookie to an integer type by matching its name and domain against rules kept in a singly
 * linked list. Rules added later are put at the head, so they are checked first, and the first
 * match wins. A cookie no rule matches gets type 1. Adding and dispatching both lock the instance,
 * so the list is only walked or changed under one monitor.
 */
package com.garlavo.common.connection.cookie.impl;

import com.garlavo.common.connection.cookie.CookieDispatcher;

import org.apache.http.cookie.Cookie;

public class MappedCookieDispatcher implements CookieDispatcher {

    /**
     * Head of the rule list, newest rule first; null until the first add.
     */
    private Rule mHeader;

    @Override
    public int dispatch(final Cookie cookie) {
        synchronized (this) {
            if (mHeader != null) {
                final String name = cookie.getName();
                final String domain = cookie.getDomain();
                for (Rule rule = mHeader; rule != null; rule = rule.next) {
                    if (rule.match(name, domain)) {
                        return rule.type;
                    }
                }
            }

            return 1;
        }
    }

    public void add(final String domain, final int type) {
        add(null, domain, type);
    }

    public void add(final String name, final String domain, final int type) {
        final Rule rule = new Rule(name, domain, type);
        synchronized (this) {
            // Prepending lets a newer rule shadow an older rule with the same name and domain.
            rule.next = mHeader;
            mHeader = rule;
        }
    }

    private static class Rule {

        final String name;
        final String domain;
        final int type;
        Rule next;

        Rule(final String name, final String domain, final int type) {
            this.type = type;
            this.name = name;
            this.domain = formatDomain(domain);
        }

        boolean match(final String name, final String domain) {
            // A null rule name matches any cookie name. Domains compare after trimming and
            // ignoring case, with a null domain counting as empty, so " Example.com" matches
            // "example.com".
            return (this.name == null || this.name.equals(name))
                   && this.domain.equalsIgnoreCase(formatDomain(domain));
        }

        private static String formatDomain(final String domain) {
            return domain != null ? domain.trim() : "";
        }

    }

}
