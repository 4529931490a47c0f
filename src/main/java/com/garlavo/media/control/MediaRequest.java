/*
 * Serializable description of what to play: a source string and its type, optional encryption, a
 * position to seek to once prepared, an ad flag, a normalized content type and a parameter map
 * created on demand. Every setter except setMediaEncryption returns this for chaining. The
 * deprecated m3u8 flag is translated into the content type, and toString renders the fields as
 * prefixed lines of text.
 */
package com.garlavo.media.control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue", "SameParameterValue"})
public class MediaRequest implements Serializable {

    private static final long serialVersionUID = 3890759293564429196L;

    public static final int DATA_SOURCE_TYPE_UNKNOWN = 0;
    public static final int DATA_SOURCE_TYPE_ARCHIVE = 1;
    public static final int DATA_SOURCE_TYPE_LIVE = 2;

    public static final String CONTENT_TYPE_MP4 = "video/mp4";
    public static final String CONTENT_TYPE_M3U8 = "application/x-mpegURL";

    private String mDataSource;
    private int mDataSourceType;

    private MediaEncryption mMediaEncryption;
    // Boxed, so null (no seek set) stays distinct from a seek to position 0.
    private Long mSeekWhenPrepared;
    private boolean mAdvertisementEnabled;

    private String mContentType;

    // Created on first getParams or putParam; until then getParam returns null without allocating.
    // Values must be Serializable, or serializing the request throws NotSerializableException.
    private HashMap<String, Object> mParameters;

    public MediaRequest() {
        this(null);
    }

    public MediaRequest(String dataSource) {
        this(dataSource, DATA_SOURCE_TYPE_UNKNOWN);
    }

    public MediaRequest(String dataSource, int dataSourceType) {
        mDataSource = dataSource;
        mDataSourceType = dataSourceType;
        // The shorter constructors delegate here, so ads are enabled by default for every
        // constructor.
        mAdvertisementEnabled = true;
    }

    public MediaRequest setDataSource(String dataSource) {
        mDataSource = dataSource;
        return this;
    }

    public String getDataSource() {
        return mDataSource;
    }

    public MediaRequest setDataSourceType(int dataSourceType) {
        mDataSourceType = dataSourceType;
        return this;
    }

    public int getDataSourceType() {
        return mDataSourceType;
    }

    public void setMediaEncryption(MediaEncryption mediaEncryption) {
        mMediaEncryption = mediaEncryption;
    }

    public MediaEncryption getMediaEncryption() {
        return mMediaEncryption;
    }

    public MediaRequest setSeekWhenPrepared(Long seekWhenPrepared) {
        mSeekWhenPrepared = seekWhenPrepared;
        return this;
    }

    public Long getSeekWhenPrepared() {
        return mSeekWhenPrepared;
    }

    public MediaRequest setAdvertisementEnabled(boolean enabled) {
        mAdvertisementEnabled = enabled;
        return this;
    }

    public boolean isAdvertisementEnabled() {
        return mAdvertisementEnabled;
    }

    public MediaRequest setContentType(String contentType) {
        // Trims the value and maps blank to null, so both "" and "  " leave the type unspecified
        // and getContentType returns null rather than an empty string.
        if (null != contentType) {
            contentType = contentType.trim();
            if (contentType.length() == 0) contentType = null;
        }
        mContentType = contentType;
        return this;
    }

    public String getContentType() {
        return mContentType;
    }

    /**
     * @deprecated using {@link #setContentType(String)} instead.
     */
    @Deprecated
    public MediaRequest setM3u8DataSource(Boolean m3u8DataSource) {
        // true sets M3U8; false or null clears the type only when it is currently M3U8 and
        // otherwise passes the existing type through unchanged. E.g. "video/mp4" with false stays
        // "video/mp4"; M3U8 with null becomes null.
        return setContentType(Boolean.TRUE.equals(m3u8DataSource) ? CONTENT_TYPE_M3U8
                : (isM3u8DataSource() ? null : mContentType));
    }

    /**
     * @deprecated using {@link #getContentType()} instead.
     */
    @Deprecated
    public boolean isM3u8DataSource() {
        // Exact, case-sensitive match against the trimmed stored type.
        return CONTENT_TYPE_M3U8.equals(mContentType);
    }

    public MediaRequest putParam(String key, Object param) {
        getParams().put(key, param);
        return this;
    }

    public Object getParam(String key) {
        return null == mParameters ? null : mParameters.get(key);
    }

    // Returns the live map, not a copy, so changes made by callers appear in getParam and
    // toString.
    public Map<String, Object> getParams() {
        if (null == mParameters) mParameters = new HashMap<>();
        return mParameters;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        toString(buffer, null);
        return buffer.toString();
    }

    // The prefix precedes each top-level line, and parameter lines get it twice as indentation,
    // e.g. a two-space prefix gives four spaces; with a null prefix each entry starts on a bare
    // new line.
    public void toString(StringBuffer stringBuffer, String prefix) {
        if (null != prefix) stringBuffer.append(prefix);
        stringBuffer.append("uri: '").append(mDataSource).append("'\n");
        if (null != prefix) stringBuffer.append(prefix);
        stringBuffer.append("type: '");
        // 1 prints "normal", 2 prints "live", and every other value, including 0, prints
        // "unknown".
        switch (mDataSourceType) {
            case DATA_SOURCE_TYPE_ARCHIVE: stringBuffer.append("normal");break;
            case DATA_SOURCE_TYPE_LIVE: stringBuffer.append("live");break;
            default: stringBuffer.append("unknown");break;
        }
        stringBuffer.append("'\n");
        if (null != prefix) stringBuffer.append(prefix);
        stringBuffer.append("content type: '").append(null != mContentType ? mContentType : "unspecified").append("'\n");
        if (null != prefix) stringBuffer.append(prefix);
        stringBuffer.append("parameters: {");
        Map<String, Object> parameters = mParameters;
        if (null != parameters && !parameters.isEmpty()) {
            String paramsPrefix = null == prefix ? "\n" : "\n" + prefix + prefix;
            // Entries appear in HashMap iteration order, which is unspecified and can differ
            // between runs.
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                stringBuffer.append(paramsPrefix);
                stringBuffer.append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        stringBuffer.append("}");
    }

}
