/*
 * Builds state-list drawables from drawable resources found by name. A key becomes a prefix, and
 * each supported state appends its suffix to form a resource name. Subclasses change this through
 * the protected hooks: the prefix, the name, the supported states, the lookup and the fallback.
 * getDrawable optionally caches results per key behind weak references.
 */
package com.garlavo.collegesports.assist.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DrawableCreator {

    /**
     * Shared marker for "no drawable". It is compared by identity, never dereferenced, so keys
     * that resolved to null are not looked up again.
     */
    private static final WeakReference<Drawable> NONE = new WeakReference<Drawable>(new StateListDrawable());

    /**
     * This is null when caching is off. Values are weak, so a cached drawable can be collected and
     * later rebuilt.
     */
    private final Map<String, WeakReference<Drawable>> mCache;

    private final Resources mResources;

    private final String mPackageName;

    public DrawableCreator(Context context, boolean cache) {
        mResources = context.getResources();
        mPackageName = context.getPackageName();
        mCache = cache ? new HashMap<String, WeakReference<Drawable>>() : null;
    }

    /**
     * Returns null without retrying when the key is marked NONE. A live cached entry yields a new
     * instance from its constant state, so callers do not share one drawable. Only the first build
     * returns the cached object itself.
     */
    public Drawable getDrawable(String context) {
        Drawable d = null;
        if (mCache != null) {
            final WeakReference<Drawable> ref = mCache.get(context);
            if (ref != null) {
                if (ref == NONE) {
                    return null;
                }
                if ((d = ref.get()) != null) {
                    return d.getConstantState().newDrawable();
                }
            }
        }

        d = onCreate(context);

        // Falls back to generateDefault only when no state resource exists. The base class returns
        // null here, which caches NONE.
        if (d == null) {
            d = generateDefault(mResources, mPackageName);
        }

        if (mCache != null) {
            if (d != null) {
                mCache.put(context, new WeakReference<Drawable>(d));
            } else {
                mCache.put(context, NONE);
            }
        }

        return d;
    }

    protected Drawable onCreate(String context) {
        Drawable d = null;
        final String prefix = generatePrefix(context);
        if (prefix != null) {
            // The order matters: a StateListDrawable uses the first state set that matches, and
            // EMPTY's empty set matches everything, so it must be added last. For the key "News",
            // the lookup names are "news_selected", "news_pressed" and "news".
            d = add((StateListDrawable) d, prefix, DrawableState.SELECTED);
            d = add((StateListDrawable) d, prefix, DrawableState.PRESSED);
            d = add((StateListDrawable) d, prefix, DrawableState.EMPTY);
        }
        return d;
    }


    protected boolean isStateSupported(DrawableState state) {
        return true;
    }

    protected String generatePrefix(String context) {
        return context.toLowerCase(Locale.US);
    }

    protected String generateName(String prefix, DrawableState state) {
        return prefix + state.suffix();
    }

    protected Drawable generateDrawable(Resources resources, String packageName, String name) {
        final int resId = resources.getIdentifier(name, "drawable", packageName);
        // getIdentifier returns 0 for a missing name, which is turned into null here.
        return resId != 0 ? resources.getDrawable(resId) : null;
    }

    protected Drawable generateDefault(Resources resources, String packageName) {
        return null;
    }

    /**
     * Creates the StateListDrawable lazily on the first item found. It stays null if no state has
     * a resource.
     */
    protected final StateListDrawable add(StateListDrawable d, String prefix, DrawableState state) {
        Drawable item = createItem(prefix, state);
        if (item != null) {
            if (d == null) {
                d = new StateListDrawable();
            }
            d.addState(state.set(), item);
        }
        return d;
    }

    private final Drawable createItem(String prefix, DrawableState state) {
        if (isStateSupported(state)) {
            final String name = generateName(prefix, state);
            return name != null ? generateDrawable(mResources, mPackageName, name) : null;
        }
        return null;
    }

    /**
     * Suffix and state set for each variant. EMPTY has no states, so it acts as the default entry.
     */
    public enum DrawableState {
        EMPTY(""),
        PRESSED("_pressed", android.R.attr.state_enabled, android.R.attr.state_pressed),
        SELECTED("_selected", android.R.attr.state_enabled, android.R.attr.state_checked);

        private final String mSuffix;

        private final int[] mSet;

        private DrawableState(String suffix, int... set) {
            mSet = set;
            mSuffix = suffix;
        }

        public int[] set() {
            return mSet;
        }

        public String suffix() {
            return mSuffix;
        }
    }
}
