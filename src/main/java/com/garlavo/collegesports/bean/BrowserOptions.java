/*
 * Describes how a link should be opened: plain BrowserOptions for ordinary links, or
 * InternalBrowserOptions with feature flags read from a link string that starts with internal.
 * parse decides which kind to build. For the internal kind, it turns the remaining words into a
 * bit mask that callers test with checkFlags.
 */
package com.garlavo.collegesports.bean;

import android.content.res.Resources;

import java.io.Serializable;
import java.util.Locale;

public class BrowserOptions {

    String mLink;

    String mTitle;

    public static BrowserOptions parse(String link) {

        // A null, blank or internal-prefixed value falls through to the internal branch; only a
        // non-empty value with another prefix gets plain options.
        if (link != null) {
            link = link.trim();

            if (link.length() != 0) {
                link = link.toLowerCase(Locale.US);
                if (!link.startsWith("internal")) {
                    return new BrowserOptions();
                }
            }
        }

        InternalBrowserOptions ibo = new InternalBrowserOptions();
        // Receives the trimmed, lower-cased string, or null, which leaves the flags at 0. For
        // example, "Internal zoom PDF" gives 1 | 4 = 5.
        ibo.setFlags(link);
        return ibo;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getLink() {
        return mLink;
    }

    public void setTitle(Resources r, int title) {
        setTitle(r != null && title > 0 ? r.getString(title) : null);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public static class InternalBrowserOptions extends BrowserOptions
            implements Serializable {
        public static final int FLAG_SUPPORT_ZOOM = 1;
        public static final int FLAG_SUPPORT_NAVIGATION = 2;
        public static final int FLAG_SUPPORT_PDF = 4;
        public static final int FLAG_ACCEPT_TITLE = 8;

        private static final long serialVersionUID = -7938291295373137915L;
        private int mFlags;

        public void setFlags(String strValue) {
            if (strValue != null) {
                int flags = 0;

                // Unknown words add nothing, including internal itself and the empty tokens that
                // doubled spaces produce.
                final String[] tokens = strValue.split(" ");
                for (String token : tokens) {
                    if ("zoom".equalsIgnoreCase(token)) {
                        flags |= FLAG_SUPPORT_ZOOM;
                    } else if ("nav".equalsIgnoreCase(token)) {
                        flags |= FLAG_SUPPORT_NAVIGATION;
                    } else if ("pdf".equalsIgnoreCase(token)) {
                        flags |= FLAG_SUPPORT_PDF;
                    } else if ("accept-title".equalsIgnoreCase(token)) {
                        flags |= FLAG_ACCEPT_TITLE;
                    }
                }

                mFlags = flags;
            }
        }

        public void setFlags(int flags) {
            mFlags = flags;
        }

        public void addFlags(int flags) {
            mFlags |= flags;
        }

        public void clearFlags() {
            mFlags = 0;
        }

        /**
         * True when any of the requested bits is set, not all of them;
         * checkFlags(FLAG_SUPPORT_ZOOM | FLAG_SUPPORT_PDF) is true with only zoom enabled.
         */
        public boolean checkFlags(int flags) {
            return (mFlags & flags) != 0;
        }

        public int getFlags() {
            return mFlags;
        }
    }

}
