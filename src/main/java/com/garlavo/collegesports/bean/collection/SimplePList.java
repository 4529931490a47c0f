/*
 * Parses an XML property list into an insertion-ordered map from key text to string value, and
 * keeps the plist version attribute separately. The String, Reader and InputStream entry points
 * each build an XmlPullParser and hand it to the parser overload. That overload walks a three-step
 * state machine: a plist tag creates the map, the first dict tag inside it starts key/value
 * reading, and the first end tag that reaches the loop stops everything. Only string values are
 * stored; a key whose value has another type is kept with null, and nested values are passed over
 * by skip.
 */
package com.garlavo.collegesports.bean.collection;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keys keep document order through LinkedHashMap; a duplicate key overwrites the earlier value but
 * stays at its first position.
 */
public class SimplePList extends LinkedHashMap<String, String> {
    /**
     * Parser states in the order they are entered: before plist, inside plist awaiting dict, and
     * inside dict reading pairs.
     */
    private static final int STATE_PLIST = 0;
    private static final int STATE_DICT = 1;
    private static final int STATE_DATA = 2;
    private static final long serialVersionUID = -7441858537750633073L;

    /**
     * Set only from the version attribute of the plist tag; stays null when that attribute is
     * absent.
     */
    String version;

    /**
     * Private, so instances come only from the parser overload, which creates one when a plist tag
     * is seen.
     */
    private SimplePList() {

    }

    public String getVersion() {
        return version;
    }

    /**
     * Trims the text first; null, empty or all-whitespace input returns null without building a
     * parser, and an IOException from parsing is rethrown unchecked as IllegalStateException.
     */
    public static SimplePList from(String content) throws XmlPullParserException {
        SimplePList simplePList = null;
        if (content != null) {
            content = content.trim();
            if (content.length() != 0) {
                try {
                    simplePList = from(new StringReader(content));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return simplePList;
    }

    /**
     * Closes the reader in every case, even when parsing throws; a failure while closing is only
     * printed. Returns null for a null reader or for a document with no plist tag.
     */
    public static SimplePList from(Reader reader) throws XmlPullParserException, IOException {
        SimplePList simplePList = null;
        if (reader != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(reader);
                simplePList = from(xpp);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return simplePList;
    }

    public static SimplePList from(InputStream inputStream) throws XmlPullParserException, IOException {
        SimplePList simplePList = null;
        if (inputStream != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                // The stream is read as UTF-8, because that encoding is passed to setInput.
                xpp.setInput(inputStream, "UTF-8");
                simplePList = from(xpp);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return simplePList;
    }

    /**
     * Returns null when the parser is null or when no plist tag appears before the first end tag.
     * Example: a plist with version 1.0 whose dict holds key a with string x, key b with integer
     * 1, and key c with string y gives {a=x, b=null, c=y} in that order; b is stored only when key
     * c arrives.
     */
    public static SimplePList from(XmlPullParser xpp) throws XmlPullParserException, IOException {
        SimplePList simplePList = null;
        if (xpp != null) {
            // Holds the key that has been read but not yet paired with a string; non-null means a
            // value is still awaited.
            String lastKey = null;
            String string, name;
            int eventType;
            int attributeCount;
            int parserState = STATE_PLIST;
            // Any end tag met here ends the whole parse; nextText() and skip() consume the end tags
            // of the values, so only an end tag such as that of dict or plist reaches this test.
            while ((eventType = xpp.next()) != XmlPullParser.END_TAG
                    && eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    name = xpp.getName();
                    // Names are lowercased with Locale.US, so Key or STRING also match; an empty
                    // name becomes null and the event is ignored.
                    if (name != null && name.length() != 0) {
                        name = name.toLowerCase(Locale.US);
                    } else {
                        name = null;
                    }
                    if (name != null) {
                        switch (parserState) {
                            case STATE_DATA:
                                if ("key".equals(name)) {
                                    // Two keys in a row, or a key after a skipped value, store the
                                    // earlier key with null before the new key replaces it.
                                    if (lastKey != null) {
                                        simplePList.put(lastKey, null);
                                    }
                                    // nextText returns the key's text and leaves the parser on its
                                    // end tag, so that end tag never stops the loop.
                                    lastKey = xpp.nextText();
                                } else if ("string".equals(name)) {
                                    if (lastKey != null) {
                                        string = xpp.nextText();
                                        simplePList.put(lastKey, string);
                                    } else {
                                        skip(xpp);
                                    }
                                    // A string with no pending key is skipped, and a value never
                                    // carries over to a later key.
                                    lastKey = null;
                                } else {
                                    skip(xpp);
                                }
                                // Values other than string, such as integer or true, are skipped;
                                // their key is stored later with null.
                                break;
                            case STATE_DICT:
                                if ("dict".equals(name)) {
                                    // Only a dict tag moves the state on; other tags here are
                                    // ignored, and the first end tag met would end the parse.
                                    parserState = STATE_DATA;
                                }
                                break;
                            case STATE_PLIST:
                                if ("plist".equals(name)) {
                                    parserState = STATE_DICT;
                                    // The map exists only from this point, which is why the data
                                    // state can use simplePList without a null check.
                                    simplePList = new SimplePList();
                                    attributeCount = xpp.getAttributeCount();
                                    for (int i = 0; i < attributeCount; i++) {
                                        // The attribute name is matched ignoring case, and only
                                        // the first version attribute is taken.
                                        if ("version".equalsIgnoreCase(xpp.getAttributeName(i))) {
                                            simplePList.version = xpp.getAttributeValue(i);
                                            break;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Stores a key left pending at the end, such as d in a dict ending with key d followed
            // by a true tag.
            if (lastKey != null && simplePList != null) {
                simplePList.put(lastKey, null);
            }
        }
        return simplePList;
    }

    /**
     * Called just after a start tag has been read, so depth starts at 1. Returns once the matching
     * end tag has been consumed, counting nested tags along the way, or at end of document.
     */
    private static void skip(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            int eventType = xpp.next();
            if (eventType == XmlPullParser.END_TAG) {
                depth--;
            } else if (eventType == XmlPullParser.START_TAG) {
                depth++;
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
    }
}
