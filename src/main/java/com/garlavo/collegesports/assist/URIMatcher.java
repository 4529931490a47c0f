/*
 * Wraps one URI string and tests it against an expected last path segment and query parameter. It
 * parses the string lazily and caches both the as-is form and the lowercased form. A successful
 * matchLastPathSegmentAndQuery stores the parameter value, which getMatchedQueryParameters reads
 * afterwards.
 */
package com.garlavo.collegesports.assist;

import android.net.Uri;

import java.util.Locale;

public class URIMatcher {

    public static URIMatcher parse(String uri) {
        // Null or blank input yields null rather than a matcher.
        return uri != null && uri.trim().length() != 0 ? new URIMatcher(uri) : null;
    }

    private final String mRaw;

    private Uri mUri;
    private Uri mUriLowerCase;

    private String mMatchedQueryParameters;

    private URIMatcher(String uri) {
        mRaw = uri;
    }

    public boolean matchAll(String uri) {
        return mRaw.equals(uri);
    }

    public boolean matchLastPathSegment(String uri) {
        return uri.equals(getUri().getLastPathSegment());
    }

    public boolean matchLastPathSegmentAndQuery(String uri, String query) {
        if (!matchLastPathSegment(uri)) {
            mMatchedQueryParameters = null;
            return false;
        }
        mMatchedQueryParameters = getUriLowerCase().getQueryParameter(query.toLowerCase(Locale.US));
        if (mMatchedQueryParameters == null) {
            return false;
        }
        mMatchedQueryParameters = mMatchedQueryParameters.trim();
        // A parameter that is present but blank still counts as a match, with null stored as its
        // value.
        if (mMatchedQueryParameters.length() == 0) {
            mMatchedQueryParameters = null;
        }
        return true;
    }

    public String getMatchedQueryParameters() {
        return mMatchedQueryParameters;
    }

    private Uri getUri() {
        return mUri != null ? mUri : (mUri = Uri.parse(mRaw));
    }

    private Uri getUriLowerCase() {
        return mUriLowerCase != null ? mUriLowerCase : (mUriLowerCase = Uri.parse(mRaw.toLowerCase(Locale.US)));
    }

}
