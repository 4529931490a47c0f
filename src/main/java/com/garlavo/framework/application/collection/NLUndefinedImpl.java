package com.garlavo.framework.application.collection;

/**
 * The implementation of {@link NLUndefined}. <br/>
 *
 */
public final class NLUndefinedImpl extends NLDataImpl implements NLUndefined {

    /**
     * A single shared instance, so every undefined value can reuse it instead of allocating a new
     * one.
     */
    private static final NLUndefinedImpl INSTANCE = new NLUndefinedImpl();

    /**
     * Returns the shared {@link NLUndefinedImpl} instance.
     */
    public static NLUndefinedImpl getInstance() {
        return INSTANCE;
    }

    protected NLUndefinedImpl() {
    }

    @Override
    public boolean isUndefined() {
        return true;
    }

    @Override
    public int type() {
        // type code of undefined data
        return 8;
    }

    /**
     * Selecting from undefined data yields undefined again, so chained selects never return null.
     */
    @Override
    public NLData select(String key, Object value, int identifier) {
        return generateUndefined();
    }

    @Override
    public String toString() {
        return "undefined";
    }
}
