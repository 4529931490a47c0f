/*
 * Builds text from appended strings and character streams, then fills ${key} placeholders from a
 * parameter map when build is called. build returns the result and clears both the text and the
 * parameters, so the builder can be reused for another document.
 */
package com.garlavo.collegesports.assist;

import android.content.Context;
import android.content.res.Resources;

import com.garlavo.common.connection.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class DataBuilder {

    private final StringBuilder mStringBuilder;
    private final Map<String, String> mParams;

    public DataBuilder() {
        mStringBuilder = new StringBuilder();
        mParams = new HashMap<>();
    }

    public DataBuilder putParam(final String key, final String value) {
        mParams.put(key, value);
        return this;
    }

    public DataBuilder appendData(final String data) {
        if (data != null) {
            mStringBuilder.append(data);
        }
        return this;
    }

    public DataBuilder appendDocument(final Context context, final int resId) throws Resources.NotFoundException, IllegalStateException {
        return appendDocument(context.getResources(), resId);
    }

    public DataBuilder appendDocument(final Resources resources, final int resId) throws Resources.NotFoundException, IllegalStateException {
        return appendDocument(resources.openRawResource(resId));
    }

    public DataBuilder appendDocument(final InputStream is) throws IllegalStateException {
        return appendDocument(is, "UTF-8");
    }

    /**
     * Reads in chunks of 1024 chars until the end of the stream, and a null stream is ignored.
     * Closing the reader in finally also closes the stream. An unknown charset becomes
     * IllegalArgumentException, and a read failure becomes IllegalStateException.
     */
    public DataBuilder appendDocument(final InputStream is, final String charsetNameInput) throws IllegalArgumentException, IllegalStateException {
        if (is != null) {
            InputStreamReader isr = null;
            try {
                isr = new InputStreamReader(is, charsetNameInput);
                final char[] temp = new char[1024];
                int length;
                while ((length = isr.read(temp)) != -1) {
                    mStringBuilder.append(temp, 0, length);
                }
            } catch (final UnsupportedEncodingException e) {
                throw new IllegalArgumentException("Illegal charset.", e);
            } catch (final IOException e) {
                throw new IllegalStateException("Failed to read stream.", e);
            } finally {
                FileUtil.closeQuietly(isr);
            }
        }
        return this;
    }

    public DataBuilder cleanup() {
        mStringBuilder.setLength(0);
        mParams.clear();
        return this;
    }

    public String build() {
        format(mStringBuilder, mParams);
        final String result = mStringBuilder.toString();
        cleanup();
        return result;
    }

    /**
     * Each pass searches from the start of the buffer, so text inserted from a value is scanned
     * again. For example, "Hi ${name}" with name "Ann" becomes "Hi Ann". An unknown key becomes
     * empty text. A "${" with no closing brace stops the loop and leaves the rest of the text
     * unchanged.
     */
    private void format(final StringBuilder sb, final Map<String, String> map) {
        int lt, rt;
        String key, value;
        while ((lt = sb.indexOf("${")) != -1) {
            rt = sb.indexOf("}", lt + 2);
            if (rt != -1) {
                key = sb.substring(lt + 2, rt);
                value = map.get(key);
                sb.replace(lt, rt + 1, value != null ? value : "");
            } else {
                break;
            }
        }
    }

}
