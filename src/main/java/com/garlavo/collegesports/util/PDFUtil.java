/*
 * Detects PDF links by a case-insensitive ".pdf" suffix and wraps a link in a docs.google.com
 * gview viewer URL.
 */
package com.garlavo.collegesports.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Locale;

public class PDFUtil {

    private PDFUtil() {
    }

    /**
     * Returns false for null or for strings the URI parser rejects.
     */
    public static boolean isPDFLink(String url) {
        if (url != null) {
            try {
                URI uri = new URI(url);
                return isPDFLink(uri);
            } catch (URISyntaxException e) {
                // Ignore
            }
        }
        return false;
    }

    public static boolean isPDFLink(URI uri) {
        if (uri != null) {
            String uriString = uri.toString();
            if (uriString.toLowerCase(Locale.US).endsWith(".pdf")) {
                return true;
            }
            uriString = uri.getPath();
            return uriString != null && uriString.toLowerCase(Locale.US).endsWith(".pdf");
        }
        return false;
    }

    public static String getGoogleDocLink(String link) {
        String url;
        try {
            // The link is percent-encoded so its own query characters stay inside the url
            // parameter.
            url = "https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(link, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
            ignore.printStackTrace();
            url = "https://docs.google.com/gview?embedded=true&url=" + link;
        }
        return url;
    }
}
