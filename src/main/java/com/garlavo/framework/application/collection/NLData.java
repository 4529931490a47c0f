package com.garlavo.framework.application.collection;

import java.util.Collections;
import java.util.Map;

/**
 * Read-only tree node that is a primitive, array, dictionary or undefined.
 */
public interface NLData
{
    /**
     * Flags are bit masks and may be combined, e.g. 3 applies both trim and ignore-case.
     */
    public static final int FLAGS_TRIM = 1;
    public static final int FLAGS_IGNORE_CASE = 1 << 1;
    /**
     * Type values are distinct powers of two (1, 2, 4, 8) so is() can test several at once with a
     * bitwise OR.
     */
    public static final int TYPE_PRIMITIVE = 1;
    public static final int TYPE_ARRAY = TYPE_PRIMITIVE << 1;
    public static final int TYPE_DICTIONARY = TYPE_ARRAY << 1;
    public static final int TYPE_UNDEFINED = TYPE_DICTIONARY << 1;
    /**
     * Fall-back values used by the no-argument value getters.
     */
    String DEFAULT_VALUE_STRING = null;
    boolean DEFAULT_VALUE_BOOLEAN = false;
    int DEFAULT_VALUE_INTEGER = 0;
    long DEFAULT_VALUE_LONG = 0L;
    float DEFAULT_VALUE_FLOAT = 0f;
    /**
     * Shared empty array will be returned by {@link NLData#array()} if value of
     * {@link NLData#type} is neither {@link #TYPE_ARRAY} nor {@link #TYPE_DICTIONARY}, or the
     * {@link NLData} has no children.
     */
    Iterable<NLData> EMPTY_ARRAY = Collections.emptySet();
    /**
     * Shared empty array will be returned by {@link NLData#keys()} if value of
     * {@link NLData#type} is not {@link #TYPE_DICTIONARY}, or the {@link NLData} has no children
     * with keys.
     */
    Iterable<String> EMPTY_KEYS = Collections.emptySet();
    /**
     * Shared empty array will be returned by {@link NLData#values()} if value of
     * {@link NLData#type} is not {@link #TYPE_DICTIONARY}, or the {@link NLData} has no values.
     */
    Iterable<NLData> EMPTY_VALUES = Collections.emptySet();
    /**
     * Shared empty array will be returned by {@link NLData#entries()} if value of
     * {@link NLData#type} is not {@link #TYPE_DICTIONARY}, or the {@link NLData} has no entries.
     */
    Iterable<Map.Entry<String, NLData>> EMPTY_ENTRIES = Collections.emptySet();

    /**
     * Check whether the value type is the specified value type. It can be used for value type
     * comparison: "value.is(TYPE_PRIMITIVE | TYPE_ARRAY)". Result may be not what we want if the
     * specified value type are not power of 2. So suggest that use defined value type constants
     * by {@link NLData} prefixed with TYPE_ directly.
     *
     * @param type
     *         the specified value type to be checked.
     * @return whether the value type is the specified value type.
     */
    boolean is(int type);

    /**
     * Check whether the current node is {@link com.garlavo.framework.application.collection.NLUndefined}.
     * Return true if this is a {@link com.garlavo.framework.application.collection.NLUndefined}.
     *
     * @return true if this is a {@link com.garlavo.framework.application.collection.NLUndefined}.
     */
    boolean isUndefined();

    /**
     * Bring all children of this node to a {@link java.lang.Iterable} collection. If this node type
     * is {@link #TYPE_ARRAY}, return children of this node, or return a empty set.
     *
     * @return a collection of all children of this node.
     */
    Iterable<NLData> array();

    /**
     * The keys of this node's children if it is a {@link #TYPE_DICTIONARY}, or an empty set.
     */
    Iterable<String> keys();

    /**
     * Return the child that matched with path expression. Only one child will be returned,
     * or {@link NLUndefined} if nothing matches.
     *
     * @param jsonPathExpression
     *         the path expression.
     * @return the child that matched with path expression.
     */
    NLData path(String jsonPathExpression) throws NLTokenizer.NLSyntaxException;

    /**
     * A fast traversal ({@code foreach} loop) in every child of this node, Return true or false
     * to inform the {@link com.garlavo.framework.application.collection.NLData.NLArrayIterator}
     * whether the fast traversal should be continue.
     *
     * @param iterator
     *         It should be implemented by caller to process every child node of this node.
     */
    void each(NLArrayIterator iterator);

    /**
     * A fast traversal ({@code foreach} loop) in every child of this node, Return true or false
     * to inform the {@link com.garlavo.framework.application.collection.NLData.NLDictionaryIterator}
     * whether the fast traversal should be continue.
     *
     * @param iterator
     *         It should be implemented by caller to process every child node of this node.
     */
    void each(NLDictionaryIterator iterator);

    /**
     * A fast-check for whether the feed node contains the specified value as specified name.
     */
    boolean contains(String name, Object value);

    /**
     * A fast-check for whether the feed node contains the specified value as specified name,
     * after {@link #FLAGS_TRIM} and {@link #FLAGS_IGNORE_CASE} are applied.
     */
    boolean contains(String name, Object value, int flags);

    /**
     * Different with {@link NLData#path(String)}, this method returns the first child node that
     * contains the specified name value pair, or {@link NLUndefined} if none does.
     */
    NLData select(String name, Object value);

    /**
     * Before comparing the specified name value pair with the node, the {@link #FLAGS_TRIM} and
     * {@link #FLAGS_IGNORE_CASE} will be applied.
     */
    NLData select(String name, Object value, int flags);

    /**
     * Get first child of this node with the specified name.
     *
     * @param key
     *         The name that needed to query for a child.
     * @return If undefined, return {@link NLUndefined}, or return the first child of this node
     * with the
     * specified name.
     */
    NLData get(String key);

    /**
     * Get the child of this node at the specified index.
     *
     * @param index
     *         The index that needed to query for a child.
     * @return If undefined, return {@link NLUndefined}, or return the child of this node
     * at the specified index.
     */
    NLData get(int index);

    /**
     * If this node is a array or dictionary, just return the number of children it owns.
     * Or return 0.
     */
    int length();

    /**
     * A shortcut to {@link #booleanValue(boolean)} with default value {@link
     * #DEFAULT_VALUE_BOOLEAN} as the
     * fall-back value.
     */
    boolean booleanValue();

    /**
     * Get the boolean value of this node.
     * If this node is a number, when it more than 0, return true, or return false.
     * If this node is a string, try to parse it as a boolean, on failed, try to parse it as
     * a number and handle the number as the number rule. On failed, return <param>value</param>.
     * Or return <param>value</param>
     */
    boolean booleanValue(boolean value);

    /**
     * A shortcut to {@link #intValue(int)} with default value {@link #DEFAULT_VALUE_INTEGER} as
     * the
     * fall-back value.
     */
    int intValue();

    /**
     * Get the int value of this node. If this node is a {@link java.lang.Number} object,
     * return its int value. If this node is a string, try to parse it as a number, on failed,
     * return <param>value</param>.
     * Or return <param>value</param>
     */
    int intValue(int value);

    /**
     * A shortcut to {@link #longValue(long)} with default value {@link #DEFAULT_VALUE_LONG}
     * as the fall-back value.
     */
    long longValue();

    /**
     * Get the long value of this node. If this node is a {@link java.lang.Number} object,
     * return its long value. If this node is a string, try to parse it as a number, on failed,
     * return <param>value</param>.
     * Or return <param>value</param>
     */
    long longValue(long value);

    /**
     * A shortcut to {@link #floatValue(float)} with default value {@link #DEFAULT_VALUE_FLOAT}
     * as the fall-back value.
     */
    float floatValue();

    /**
     * Get the float value of this node. If this node is a {@link java.lang.Number} object,
     * return its float value. If this node is a string, try to parse it as a number, on failed,
     * return <param>value</param>.
     * Or return <param>value</param>
     */
    float floatValue(float value);

    /**
     * A shortcut to {@link #stringValue(String)} with default value {@link #DEFAULT_VALUE_STRING}
     * as the fall-back value.
     */
    String stringValue();

    /**
     * Handle this node value as a {@link String}. If this node is a {@link String}, returns it
     * directly, or its {@link Object#toString()} will be applied on it.
     * If this node has no primitive value, return <param>value</param>.
     */
    String stringValue(String value);

    /**
     * If the value type of this node is {@link #TYPE_PRIMITIVE}, return the value directly, or
     * return null;
     *
     * @return the primitive value.
     */
    Object primitiveValue();

    /**
     * Returns one of the TYPE_ constants, or for a dynamic node the bits of all that it acts as.
     */
    int type();

    /**
     * Get a string representation of this node for debugging.
     *
     * @return a string representation of this node for debugging.
     */
    String toString();

    /**
     * Callback for each(NLArrayIterator); returning false stops the traversal.
     */
    static interface NLArrayIterator
    {
        boolean on(int index, NLData child);
    }

    /**
     * Callback for each(NLDictionaryIterator); returning false stops the traversal.
     */
    static interface NLDictionaryIterator
    {
        boolean on(String key, NLData child);
    }

    /**
     * A container of value conversion helper functions.
     */
    public final static class Assistant
    {
        private Assistant() {
        }

        /**
         * Avoid <param>data</param> null. If the param is not null, it will be returned directly.
         *
         * @return the data, or undefined data if it is null.
         */
        public static NLData avoidNull(NLData data) {
            // Lets callers chain calls without null checks, since undefined answers every query.
            return data != null ? data : NLUndefinedImpl.getInstance();
        }

        /**
         * Whether the data is neither null nor a {@link NLUndefined}.
         *
         * @return true if the data is valid.
         */
        public static boolean isValid(NLData data) {
            return data != null && !data.isUndefined();
        }

        /**
         * Null gives the default; numbers are true only when greater than zero, so -1 and 0 are
         * both false.
         */
        public static boolean booleanValue(Object value, boolean defaultValue) {
            if (value == null) {
                return defaultValue;
            }

            if (value instanceof Boolean) {
                return (Boolean) value;
            }

            if (value instanceof Number) {
                return float2Boolean(((Number) value).floatValue());
            }

            if (value instanceof String) {
                String string = (String) value;
                // Boolean.parseBoolean never fails, so only literal booleans are taken as such
                if ("true".equalsIgnoreCase(string) || "false".equalsIgnoreCase(string)) {
                    return Boolean.parseBoolean(string);
                }

                try {
                    // Non-literal strings are read as numbers, e.g. "2.5" is true and "0" is
                    // false; unparsable text gives the default.
                    return float2Boolean(Float.parseFloat(string));
                }
                catch (NumberFormatException ignored) {
                }
            }

            return defaultValue;
        }

        private static boolean float2Boolean(float number) {
            return number > 0f;
        }

        public static int intValue(Object value, int defaultValue) {
            if (value == null) {
                return defaultValue;
            }

            if (value instanceof Number) {
                // Truncates fractions and narrows large numbers, e.g. 3.9 becomes 3.
                return ((Number) value).intValue();
            }

            if (value instanceof String) {
                String string = (String) value;
                try {
                    // Strings must be whole integers; "3.9" fails and gives the default.
                    return Integer.parseInt(string);
                }
                catch (NumberFormatException ignored) {
                }
            }

            return defaultValue;
        }

        public static long longValue(Object value, long defaultValue) {
            if (value == null) {
                return defaultValue;
            }

            if (value instanceof Number) {
                return ((Number) value).longValue();
            }

            if (value instanceof String) {
                String string = (String) value;
                try {
                    // Strings must be whole integers; "3.9" fails and gives the default.
                    return Long.parseLong(string);
                }
                catch (NumberFormatException ignored) {
                }
            }

            return defaultValue;
        }

        public static float floatValue(Object value, float defaultValue) {
            if (value == null) {
                return defaultValue;
            }

            if (value instanceof Number) {
                return ((Number) value).floatValue();
            }

            if (value instanceof String) {
                String string = (String) value;
                try {
                    return Float.parseFloat(string);
                }
                catch (NumberFormatException ignored) {
                }
            }

            return defaultValue;
        }

        public static String stringValue(Object value, String defaultValue) {
            if (value == null) {
                return defaultValue;
            }

            if (value instanceof String) {
                return (String) value;
            }

            // Any non-string value is rendered with its own toString.
            return value.toString();
        }
    }
}
