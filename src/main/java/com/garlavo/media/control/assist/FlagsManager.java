/*
 * Gives each caller a distinct one-bit flag, starting at bit 0, and can record a name for it.
 * FlagsPair turns named flags from a parsed tag into on and off masks, then tests a flags word
 * against them or checks whether a change touched them.
 */
package com.garlavo.media.control.assist;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out state flags as bits, optionally named so view tags can refer to them.
 */
public class FlagsManager {

    private final Map<String, Integer> mNames = new HashMap<String, Integer>();
    private int mCount;

    public synchronized int next() {
        // An int has 32 bits, so at most 32 flags can be handed out; the 33rd request throws.
        if (mCount >= Integer.SIZE) {
            throw new IllegalStateException("No flags left.");
        }
        // The first calls return 1, 2, 4 and so on; the 32nd returns 1 << 31, which is negative as
        // an int.
        return 1 << mCount++;
    }

    public synchronized int next(String name) {
        int flag = next();
        // Reusing a name points it at the new flag; the earlier flag stays allocated but can no
        // longer be found by that name.
        mNames.put(name, flag);
        return flag;
    }

    synchronized int get(String name) {
        Integer flag = mNames.get(name);
        if (flag == null) {
            throw new IllegalArgumentException("Unknown flag: " + name);
        }
        return flag;
    }

    /**
     * A condition on flags from a tag such as {@code [playback,^error]}: the flags named without
     * a caret must be on and those with one off; a caret before the brackets negates the whole.
     */
    public static class FlagsPair {

        private final int mOn;
        private final int mOff;
        private final boolean mReverse;

        public FlagsPair(FlagsManager manager, TagsParser.TagsValue value) {
            mOn = mask(manager, value.on);
            mOff = mask(manager, value.off);
            mReverse = value.reverse;
        }

        private static int mask(FlagsManager manager, String[] names) {
            int mask = 0;
            if (names != null) {
                for (String name : names) {
                    // A leading caret is removed before lookup, so "^error" and "error" give the
                    // same bit; an unknown name throws IllegalArgumentException.
                    mask |= manager.get(name.startsWith("^") ? name.substring(1) : name);
                }
            }
            return mask;
        }

        /** Whether any flag the condition reads is among the changed ones. */
        public boolean changed(int changedFlags) {
            // Both masks count, so a change to a flag that must be off is reported too.
            return (changedFlags & (mOn | mOff)) != 0;
        }

        public boolean matches(int flags) {
            // With on = playback(1), off = error(2) and flags 1 the result is true; flags 3 gives
            // false. When reversed, the result is flipped.
            boolean matches = (flags & mOn) == mOn && (flags & mOff) == 0;
            return matches != mReverse;
        }
    }
}
