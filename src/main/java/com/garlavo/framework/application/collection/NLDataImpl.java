/*
 * Base node that behaves as an empty leaf: no children, no keys, no primitive value, and lookups
 * that yield the undefined node. Subclasses override type(), isUndefined(), toString() and the
 * accessors they support. The typed conversions all pass primitiveValue() to NLData.Assistant, and
 * path, select and contains are built on get.
 */
package com.garlavo.framework.application.collection;

import java.util.Map;

public abstract class NLDataImpl implements NLData
{
    protected NLUndefined generateUndefined() {
        return NLUndefinedImpl.getInstance();
    }

    @Override
    public final boolean is(int type) {
        // Bitwise test, so a mask of several types matches any of them. An array node has type()
        // 2, and is(TYPE_PRIMITIVE | TYPE_ARRAY) gives 2 & 3 = 2, so it returns true.
        return (type() & type) != 0;
    }

    @Override
    public abstract boolean isUndefined();

    @Override
    public NLData path(String jsonPathExpression) throws NLTokenizer.NLSyntaxException {
        NLTokenizer tokenizer = NLTokenizer.getInstance().set(jsonPathExpression);
        NLData result = generateUndefined();

        NLData parent = this;
        while (tokenizer.next()) {
            // token type 0 is an index, 1 is a key
            switch (tokenizer.currentType()) {
                case 0: {
                    result = parent.get(tokenizer.currentInt());
                    break;
                }
                case 1: {
                    result = parent.get(tokenizer.currentString());
                    break;
                }
                default:
                    break;
            }

            parent = result;
        }

        tokenizer.reset();

        return result;
    }

    @Override
    public NLData select(String name, Object value) {
        return select(name, value, 0);
    }

    @Override
    public abstract String toString();

    @Override
    public boolean booleanValue() {
        return booleanValue(false);
    }

    @Override
    public boolean booleanValue(boolean value) {
        // A string primitive "1.5" is not a true/false literal, so it is parsed as a float, and
        // 1.5 > 0 gives true. "yes" fails both parses and returns the fallback.
        return NLData.Assistant.booleanValue(primitiveValue(), value);
    }

    @Override
    public int intValue() {
        return intValue(0);
    }

    @Override
    public int intValue(int value) {
        return NLData.Assistant.intValue(primitiveValue(), value);
    }

    @Override
    public long longValue() {
        return longValue(0L);
    }

    @Override
    public long longValue(long value) {
        return NLData.Assistant.longValue(primitiveValue(), value);
    }

    @Override
    public float floatValue() {
        return floatValue(0f);
    }

    @Override
    public float floatValue(float value) {
        return NLData.Assistant.floatValue(primitiveValue(), value);
    }

    @Override
    public String stringValue() {
        return stringValue(DEFAULT_VALUE_STRING);
    }

    @Override
    public String stringValue(String value) {
        return NLData.Assistant.stringValue(primitiveValue(), value);
    }

    /**
     * Null here makes every conversion on a non-primitive node return its fallback.
     */
    @Override
    public Object primitiveValue() {
        return null;
    }

    @Override
    public abstract int type();

    @Override
    public NLData get(int index) {
        return generateUndefined();
    }

    @Override
    public int length() {
        return 0;
    }

    @Override
    public Iterable<NLData> array() {
        return NLData.EMPTY_ARRAY;
    }

    @Override
    public void each(NLArrayIterator iterator) {
        // do nothing by default.
    }

    @Override
    public NLData get(String key) {
        return generateUndefined();
    }

    @Override
    public boolean contains(String name, Object value) {
        return contains(name, value, 0);
    }

    /**
     * Only the child's string is trimmed, not the given value. Example: child " Foo " with value
     * "foo" and flags 3 trims to "Foo" and compares ignoring case, giving true. A child with no
     * string form matches only a null value.
     */
    @Override
    public boolean contains(String name, Object value, int flags) {
        NLData child = get(name);
        if (child == null || child.isUndefined()) {
            return false;
        }

        String stringValue = child.stringValue();
        if (stringValue == null) {
            return value == null;
        }

        if ((flags & FLAGS_TRIM) != 0) {
            stringValue = stringValue.trim();
        }

        if ((flags & FLAGS_IGNORE_CASE) != 0) {
            return stringValue.equalsIgnoreCase(NLData.Assistant.stringValue(value, null));
        }

        return stringValue.equals(NLData.Assistant.stringValue(value, null));
    }

    /**
     * values() and entries() are not declared by NLData, so they can be reached only through an
     * NLDataImpl reference.
     */
    public Iterable<String> keys() {
        return NLData.EMPTY_KEYS;
    }

    public Iterable<NLData> values() {
        return NLData.EMPTY_VALUES;
    }

    public Iterable<Map.Entry<String, NLData>> entries() {
        return NLData.EMPTY_ENTRIES;
    }

    @Override
    public void each(NLDictionaryIterator iterator) {
        // do nothing by default.
    }
}
