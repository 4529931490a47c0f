package com.garlavo.framework.ui.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * A utility class used for {@link Drawable} and its subclasses.
 */
public final class NLDrawables {

    /** represents the 'on' level of the drawable. */
    public static final int TOGGLE_LEVEL_ON = 1;

    /** represents the 'off' level of the drawable. */
    public static final int TOGGLE_LEVEL_OFF = 2;

    /** The default duration of the toggle when call {@link #toggle(Drawable, boolean)}. */
    private static final int DEFAULT_TOGGLE_DURATION = 250;

    /**
     * A hidden constructor to prevent this class to be instantiated.
     */
    private NLDrawables() {
        // nothing to do.
    }

    /**
     * Equivalent to {@link #toggle(Drawable, boolean, int)} with duration set to {@link #DEFAULT_TOGGLE_DURATION}.
     * @see #toggle(Drawable, boolean, int)
     */
    public static void toggle(final Drawable drawable, final boolean toggleOn) {
        toggle(drawable, toggleOn, DEFAULT_TOGGLE_DURATION);
    }

    /**
     * Toggle the {@link Drawable} between on and off.
     * @param drawable the drawable to be toggled.
     * @param toggleOn {@code true} represents the drawable to be the 'on' status. {@code false} otherwise.
     * @param duration the duration in millisecond to toggle the drawable between {@link #TOGGLE_LEVEL_ON} and
     * {@link #TOGGLE_LEVEL_OFF} if {@code drawable} is instance of {@link TransitionDrawable}. Ignored otherwise
     */
    public static void toggle(final Drawable drawable, final boolean toggleOn, final int duration) {
        // A null drawable is ignored.
        if (drawable != null) {
            // A TransitionDrawable moves between its layers, with resetTransition jumping back to
            // the first layer at once; any other drawable is switched by level, so it needs level
            // states for 1 and 2.
            if (drawable instanceof TransitionDrawable) {
                final TransitionDrawable temp = (TransitionDrawable) drawable;
                if (toggleOn) {
                    temp.startTransition(duration);
                } else {
                    temp.resetTransition();
                }
            } else {
                if (toggleOn) {
                    drawable.setLevel(TOGGLE_LEVEL_ON);
                } else {
                    drawable.setLevel(TOGGLE_LEVEL_OFF);
                }
            }
        }
    }
}
