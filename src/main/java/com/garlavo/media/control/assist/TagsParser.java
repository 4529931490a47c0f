package com.garlavo.media.control.assist;

import android.view.View;

import java.util.ArrayList;

/**
 * The {@code TagsParser} parses the XML tag as the condition configurations.
 * <br><br>
 * The tag is like {@code "k1=v1;k2=[&lt;v21&gt;,&lt;v22&gt;,...];k3=v3;..."}. There are some rules for the tag format:
 * <dl>
 *     <dt>1. white-space</dt>
 *     <dd>The white-spaces around the tokens will be ignored.</dd>
 *     <dt>2. separator</dt>
 *     <dd>Use semicolon {@code ';'} to separate the {@code key=value} statements.</dd>
 *     <dd>Use equal {@code '='} to separate the {@code key} and {@code value} tokens.</dd>
 *     <dd>Use comma {@code ','} to separate the {@code value} tokens in the array.</dd>
 *     <dt>3. key</dt>
 *     <dd>The token before the {@code '='} is the {@code key}.</dd>
 *     <dt>4. value</dt>
 *     <dd>Use a token (not in the {@code array} format) as the value.</dd>
 *     <dd>Use square brackets {@code '[]'} to format an token as the {@code array}.</dd>
 *     <dd>A caret {@code '^'} before the square brackets sets {@link TagsValue#reverse TagsValue.reverse}.</dd>
 *     <dd>Each element in the array is trimmed the white-spaces around it.</dd>
 *     <dt>5. "on/off" strategy</dt>
 *     <dd>An element not starting with {@code caret '^'} is added to {@link TagsValue#on TagsValue.on}.</dd>
 *     <dd>An element starting with {@code caret '^'} is added to {@link TagsValue#off TagsValue.off}.</dd>
 *     <dt>6. failure</dt>
 *     <dd>Empty keys or values are reported as failures.</dd>
 *     <dd>Empty {@code array} elements are reported as failures.</dd>
 *     <dd>Unexpected or unknown format is reported as a failure.</dd>
 * </dl>
 *
 */
public final class TagsParser {

    /**
     * Values double as the start index for the array content: 1 skips "[", 2 skips "^[".
     */
    private static final int ARRAY_START = 1;
    private static final int ARRAY_START_REVERSED = 2;

    /**
     * Shared scratch objects reused on every call, so parse is not reentrant and callbacks must
     * copy what they keep from the TagsValue.
     */
    private static final TagsValue TEMP_TAGS_VALUE = new TagsValue();
    private static final ArrayList<String> TEMP_ON = new ArrayList<>();
    private static final ArrayList<String> TEMP_OFF = new ArrayList<>();

    private TagsParser() {
    }

    /**
     * Get the tag of the target view
     *
     * @param target the target view
     * @return the trimmed string tag, or {@code null} if the tag is not a non-empty string
     */
    public static String getViewTag(View target) {
        return getViewTag(target, null);
    }

    /**
     * Get the tag of the target view
     *
     * @param target       the target view
     * @param type the label wrapping the tag as {@code label(...)}; ignored if {@code null} or empty
     * @return the trimmed string tag, the content inside the label's parentheses if a label is given,
     * or {@code null} if nothing matches
     */
    public static String getViewTag(View target, String type) {
        String tag = null;
        Object object = target.getTag();
        if (object instanceof CharSequence) {
            tag = object.toString().trim();
            // A tag that is only white-space becomes null before any label is applied.
            tag = (tag.length() == 0) ? null : wipeLabel(tag, type);
        }
        return tag;
    }

    /**
     * Detect and parse the tag of the target view.
     * <br>
     * The tag must meet the format as follow:
     * {@code "k1=v1;k2=[&lt;v21&gt;,&lt;v22&gt;,...];k3=v3;..."}.
     * <br>
     * The callback will be invoked each time the detection succeed,
     * and parsing stops at the first failure, which is reported to
     * {@link Callback#onParseFailed(String, String, String)}.
     *
     * @param target   the target view
     * @param tag      the parsable tag
     * @param callback the detect callback to receive the successfully detected result
     * @see Callback#onDetected(View, String, String)
     * @see Callback#onDetected(View, String, TagsValue)
     */
    public static void parse(View target, String tag, Callback callback) {
        // Null or blank tags produce no callbacks at all, not even a failure.
        if (tag != null && (tag = tag.trim()).length() != 0) {
            TagsValue temp = TEMP_TAGS_VALUE;
            ArrayList<String> on = TEMP_ON;
            ArrayList<String> off = TEMP_OFF;

            for (String pair : tag.split(";")) {
                // Empty statements such as a trailing ";" or ";;" are skipped, not reported.
                if (!(pair = pair.trim()).isEmpty()) {
                    // A value containing "=" yields more than two parts and is reported as a token
                    // failure; "k=" yields one part and fails here too.
                    String[] split = pair.split("=");
                    if (split.length != 2) {
                        callback.onParseFailed("token", pair, tag);
                        return;
                    }
                    String key = split[0].trim();
                    String value = split[1].trim();
                    if (key.length() == 0 || value.length() == 0) {
                        callback.onParseFailed("token", pair, tag);
                        return;
                    }

                    // Assumes a plain "[" prefix; switched to 2 only when a caret leads, so the
                    // substring below skips both characters.
                    int arrayFlag = ARRAY_START;
                    char arrayStart = value.charAt(0);
                    if (arrayStart == '^') {
                        arrayFlag = ARRAY_START_REVERSED;
                        // A lone "^" keeps arrayStart as '^', so it falls through and is delivered
                        // as a plain string value.
                        if (value.length() > 1) {
                            arrayStart = value.charAt(1);
                        }
                    }
                    if (arrayStart == '[') {
                        int length = value.length() - 1;
                        // For "^[" with no closing bracket, or "[" alone, the last character is
                        // checked; "[" alone fails here since its last char is "[".
                        if (value.charAt(length) != ']') {
                            callback.onParseFailed("array", value, tag);
                            return;
                        }
                        // Example: "^[a, ^b]" gives arrayFlag 2, length 7, substring "a, ^b" and
                        // elements "a" and "^b".
                        String[] array = value.substring(arrayFlag, length).split(",");
                        on.clear();
                        off.clear();
                        for (String val : array) {
                            val = val.trim();
                            length = val.length();
                            if (length == 0) {
                                callback.onParseFailed("array", value, tag);
                                return;
                            }
                            // The caret stays in the stored element; off entries keep their
                            // leading "^".
                            if (val.charAt(0) == '^') {
                                // A bare "^" element has no name and is reported as a failure.
                                if (length == 1) {
                                    callback.onParseFailed("array", value, tag);
                                    return;
                                }
                                off.add(val);
                            } else {
                                on.add(val);
                            }
                        }
                        // The same TEMP_TAGS_VALUE instance is passed for every array key,
                        // overwritten on the next one.
                        temp.reverse = arrayFlag == ARRAY_START_REVERSED;
                        // An empty on or off list becomes null, not a zero-length array.
                        temp.on = toArray(on);
                        temp.off = toArray(off);
                        callback.onDetected(target, key, temp);
                    } else {
                        callback.onDetected(target, key, value);
                    }
                }
            }
        }
    }

    /**
     * Returns the tag unchanged when no label is given, otherwise the trimmed content of
     * "label(...)", or null if the tag does not match.
     */
    private static String wipeLabel(String tag, String label) {
        if (label != null && (label = label.trim()).length() != 0) {
            final int labelEnd = label.length();
            final int maskEnd = tag.length() - 1;

            // Needs room for at least "(" and one character before the closing ")", e.g. "ab(x)"
            // with label "ab": maskEnd 4, labelEnd 2, difference 2.
            if (maskEnd - labelEnd < 2 || tag.charAt(maskEnd) != ')' || !tag.startsWith(label)) {
                tag = null;
            } else {
                String wiped = null;
                // Only spaces may sit between the label and "("; any other character leaves wiped
                // as null.
                for (int i = labelEnd; i < maskEnd; i++) {
                    char ch = tag.charAt(i);
                    if (ch == ' ') {
                        continue;
                    }

                    // maskEnd > i always holds inside the loop, so only the character test
                    // decides.
                    if (ch == '(' && maskEnd > i) {
                        wiped = tag.substring(i + 1, maskEnd).trim();
                        if (wiped.length() == 0) {
                            wiped = null;
                        }
                    }
                    break;
                }
                tag = wiped;
            }
        }
        return tag;
    }

    private static String[] toArray(ArrayList<String> array) {
        int size = array.size();
        // Returns null for an empty list so callers can test on/off against null.
        final String[] values = (size == 0) ? null : new String[size];
        for (int i = 0; i < size; i++) {
            values[i] = array.get(i);
        }
        return values;
    }

    public static final class TagsValue {

        public boolean reverse;
        public String[] on;
        public String[] off;

        TagsValue() {
        }
    }

    /**
     * The callback to receive the parsing result.
     *
     */
    public interface Callback {

        String FAILED_FORMAT = "Failed to parse %s '%s' in tag '%s'";

        /**
         * Invoked for a successfully detected condition with the {@code String} value.
         *
         * @param target the target view
         * @param key    the key
         * @param value  the value with the {@code String} type
         */
        void onDetected(View target, String key, String value);

        /**
         * Invoked for a successfully detected condition with the {@code Array} value.
         *
         * @param target the target view
         * @param key    the key
         * @param value  the value with the {@code Array} type
         */
        void onDetected(View target, String key, TagsValue value);

        /**
         * Invoked for the illegal tag format.
         *
         * @param element the illegal {@code element}
         * @param value   the illegal {@code value}
         * @param tag     the {@code tag} that is being parsed
         */
        void onParseFailed(String element, String value, String tag);
    }
}
