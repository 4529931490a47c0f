/*
 * Plays a list item's entry animation: up to three views fade in together, and the title and
 * description also slide horizontally into place. A single shared instance serves all callers and
 * keeps the screen density taken from the Resources of the first caller.
 */
package com.garlavo.collegesports.assist.animation;

import android.content.res.Resources;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collection;

public final class CommonAnimations {

    private static CommonAnimations sInstance;

    public static CommonAnimations getInstance(Resources resources) {
        CommonAnimations instance = sInstance;
        if (instance == null) {
            instance = new CommonAnimations(resources);
            sInstance = instance;
        }
        return instance;
    }

    private final float mDensity;
    private final Collection<ObjectAnimator> mAnimators;

    private CommonAnimations(Resources resources) {
        mDensity = resources.getDisplayMetrics().density;
        mAnimators = new ArrayList<ObjectAnimator>(5);
    }

    public void item(Object header, Object title, Object description, boolean toRight) {
        // The signed density turns 48 dp into pixels: at density 2 with toRight, the title and
        // description start at -96 px and slide right to 0; without toRight they start at +96 px.
        final float delta = (toRight ? mDensity : -mDensity);
        // The animator list is reused across calls, so it is emptied first; a call with all three
        // targets null starts nothing.
        mAnimators.clear();
        if (header != null) {
            mAnimators.add(ObjectAnimator.ofFloat(header, "alpha", 0F, 1F)
                    .setDuration(500)
            );
        }
        if (title != null) {
            mAnimators.add(ObjectAnimator.ofFloat(title, "alpha", 0.2F, 1F)
                    .setDuration(350)
            );
            mAnimators.add(ObjectAnimator.ofFloat(title, "translationX", -48 * delta, 0F)
                    .setDuration(350)
            );
        }
        if (description != null) {
            mAnimators.add(ObjectAnimator.ofFloat(description, "alpha", 0.2F, 1F)
                    .setDuration(500)
            );
            mAnimators.add(ObjectAnimator.ofFloat(description, "translationX", -48 * delta, 0F)
                    .setDuration(500)
            );
        }
        if (!mAnimators.isEmpty()) {
            final AnimatorSet set = new AnimatorSet();
            set.playTogether((Collection) mAnimators);
            set.start();
        }
    }

}
