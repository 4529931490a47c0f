/*
 * Parses an XML resource that maps resource ids to tag strings, following include elements into
 * other XML resources, and caches results process-wide by resource id. The constructor runs a
 * small state machine over the parser events. Each tag element with an id collects its item
 * children as "name=value;" pairs, which are stored under that id when non-empty, and a
 * view-tags-label element sets the label. load() returns a still-reachable cached instance or
 * parses anew, then caches it softly or strongly by mode; a parse failure yields null.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.xmlpull.v1.XmlPullParserException;

public class TagsConfiguration {

    /**
     * NONE skips the cache. SOFT caches through a SoftReference that the garbage collector may
     * clear. HARD also keeps a strong reference.
     */
    public static final int CACHE_MODE_NONE = 0x00;
    public static final int CACHE_MODE_SOFT = 0x01;
    public static final int CACHE_MODE_HARD = 0x02;

    /**
     * IDLE comes before the first document start. READY lies between tag elements. TAG means
     * inside a tag element, collecting its items.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_TAG = 2;

    /**
     * Shared by all loads and keyed by XML resource id. An entry is removed only after its
     * configuration has been collected.
     */
    private static final SparseArray<ConfigurationCache> REFERENCES = new SparseArray<ConfigurationCache>();

    /**
     * A later tag with the same id, including one from an included file, replaces the earlier
     * string.
     */
    private final SparseArray<String> mTags = new SparseArray<String>();
    private String mViewTagsLabel;

    /**
     * -1 means no tag element is open, matching the missing-id default passed to
     * getIdAttributeResourceValue.
     */
    private int mTempId = -1;

    private int mTempState = STATE_IDLE;

    private StringBuilder mTempBuilder = new StringBuilder();

    private TagsConfiguration(Context ctx, int id) throws IllegalStateException {
        try {
            parse(ctx, id);
        } finally {
            // The builder is released even when parsing fails, so parsing can only happen inside
            // the constructor.
            mTempBuilder = null;
        }
    }

    public SparseArray<String> getTags() {
        return mTags;
    }

    public String getViewTagsLabel() {
        return mViewTagsLabel;
    }

    public static TagsConfiguration load(Context context, int id, int cacheMode) {
        // A hit with HARD mode upgrades a soft entry to a strong one. A hit with another mode
        // never downgrades an existing strong reference. A cleared entry is removed and the
        // resource is parsed again.
        final ConfigurationCache rf = REFERENCES.get(id);
        if (rf != null) {
            final TagsConfiguration configuration = rf.getConfiguration();
            if (configuration != null) {
                if (cacheMode == CACHE_MODE_HARD) {
                    rf.setHardCache(configuration);
                }
                return configuration;
            }
            REFERENCES.remove(id);
        }

        final TagsConfiguration configuration;
        try {
            configuration = new TagsConfiguration(context, id);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }

        // Any mode other than SOFT or HARD leaves the new configuration uncached.
        switch (cacheMode) {
            case CACHE_MODE_HARD:
            case CACHE_MODE_SOFT: {
                final ConfigurationCache newReference = new ConfigurationCache(configuration);
                if (cacheMode == CACHE_MODE_HARD) {
                    newReference.setHardCache(configuration);
                }
                REFERENCES.put(id, newReference);
                break;
            }
        }

        return configuration;
    }

    private void parse(Context context, int id) throws IllegalStateException {
        final XmlResourceParser parser = context.getResources().getXml(id);
        if (parser != null) {
            try {
                int e = parser.getEventType();
                // Every event, including the initial START_DOCUMENT, goes to the dispatcher. The
                // parser is closed even on error.
                while (e != XmlResourceParser.END_DOCUMENT) {
                    parse(context, parser, e);
                    e = parser.next();
                }
            } catch (XmlPullParserException e) {
                throw new IllegalStateException(e);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                parser.close();
            }
        }
    }

    private void parse(Context context, XmlResourceParser parser, int e) {
        switch (e) {
            case XmlResourceParser.START_DOCUMENT:
                switch (mTempState) {
                    // Only the first document start moves the state to READY. An included file's
                    // START_DOCUMENT arrives in READY and changes nothing, so its events share the
                    // same state and maps.
                    case STATE_IDLE:
                        mTempState = STATE_READY;
                        break;
                }
                break;
            case XmlResourceParser.START_TAG:
                switch (mTempState) {
                    case STATE_READY: {
                        final String name = parser.getName();
                        // A tag without an id is ignored, and since the state stays READY, its
                        // items are ignored too.
                        if ("tag".equals(name)) {
                            final int id = parser.getIdAttributeResourceValue(-1);
                            if (id != -1) {
                                mTempId = id;
                                mTempState = STATE_TAG;
                                mTempBuilder.setLength(0);
                            }
                        } else if ("view-tags-label".equals(name)) {
                            // Only the first "value" attribute is read. A blank or missing value
                            // leaves any earlier label in place.
                            for (int i = 0, c = parser.getAttributeCount(); i < c; i++) {
                                if ("value".equals(parser.getAttributeName(i))) {
                                    final String tagsLabel = parser.getAttributeValue(i);
                                    if (tagsLabel != null) {
                                        final String trimmed = tagsLabel.trim();
                                        if (trimmed.length() != 0) {
                                            mViewTagsLabel = trimmed;
                                        }
                                    }
                                    break;
                                }
                            }
                        } else if ("include".equals(name)) {
                            final int id = parser.getIdAttributeResourceValue(-1);
                            if (id != -1) {
                                // The included resource is parsed inline into the same mTags. An
                                // include is recognised only between tag elements, not inside one.
                                parse(context, id);
                            }
                        }
                        break;
                    }
                    case STATE_TAG: {
                        if ("item".equals(parser.getName())) {
                            parseItem(parser);
                        }
                        break;
                    }
                }
                break;
            case XmlResourceParser.END_TAG:
                switch (mTempState) {
                    case STATE_TAG: {
                        if ("tag".equals(parser.getName())) {
                            final StringBuilder builder = mTempBuilder;
                            // Example: items name="a" value="1" and name="b" value=" 2 " give
                            // "a=1;b=2;". A tag with no valid items stores nothing.
                            if (builder.length() > 0) {
                                mTags.put(mTempId, builder.toString());
                            }
                            cleanup();
                        }
                        break;
                    }
                }
                break;
        }
    }

    /**
     * When an attribute repeats, the last one wins. Both name and value must be non-empty after
     * trimming for the pair to be appended.
     */
    private void parseItem(XmlResourceParser parser) {
        String name = null;
        String value = null;
        for (int i = 0, c = parser.getAttributeCount(); i < c; i++) {
            final String attributeName = parser.getAttributeName(i);
            if ("name".equals(attributeName)) {
                name = parser.getAttributeValue(i);
            } else if ("value".equals(attributeName)) {
                value = parser.getAttributeValue(i);
            }
        }
        if (name != null) {
            name = name.trim();
            if (name.length() != 0) {
                if (value != null) {
                    value = value.trim();
                    if (value.length() != 0) {
                        mTempBuilder.append(name).append('=').append(value).append(';');
                    }
                }
            }
        }
    }

    /**
     * Closes the current tag and returns to READY, ready for the next tag element.
     */
    private void cleanup() {
        mTempId = -1;
        mTempState = STATE_READY;
        mTempBuilder.setLength(0);
    }

    /**
     * A soft reference with an optional strong field. getConfiguration prefers the strong field
     * and falls back to the soft referent, which may be null once collected.
     */
    private static class ConfigurationCache extends SoftReference<TagsConfiguration> {

        TagsConfiguration mConfiguration;

        public ConfigurationCache(TagsConfiguration configuration) {
            super(configuration);
        }

        TagsConfiguration getConfiguration() {
            return mConfiguration != null ? mConfiguration : get();
        }

        void setHardCache(TagsConfiguration configuration) {
            mConfiguration = configuration;
        }
    }

}
