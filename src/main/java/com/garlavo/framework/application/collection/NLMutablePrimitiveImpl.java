/*
 * Node holding one replaceable value and no children, so select always yields an undefined node,
 * and toString prints the value's string form or an empty string when there is none.
 */
package com.garlavo.framework.application.collection;

public class NLMutablePrimitiveImpl extends NLDataImpl implements NLMutablePrimitive {

    protected Object mPrimitive;

    public NLMutablePrimitiveImpl() {
        this(null);
    }

    /**
     * Routes through set, so the initial value is stored the same way as later changes.
     */
    public NLMutablePrimitiveImpl(Object aPrimitive) {
        set(aPrimitive);
    }

    @Override
    public boolean isUndefined() {
        return false;
    }

    @Override
    public int type() {
        return 1;
    }

    @Override
    public NLData select(String aKey, Object aComparable, int aComparator) {
        NLData undefined = generateUndefined();
        return undefined;
    }

    @Override
    public String toString() {
        String stringValue = stringValue();
        return stringValue != null ? stringValue.toString() : "";
    }

    @Override
    public Object primitiveValue() {
        return mPrimitive;
    }

    @Override
    public void set(Object aValue) {
        mPrimitive = aValue;
    }

}
