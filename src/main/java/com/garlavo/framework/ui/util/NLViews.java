/*
 * Static helpers for finding and updating Android views that tolerate null. Each setter does
 * nothing for a null view. Overloads that take a plain View also do nothing unless it is the
 * needed subclass, and otherwise cast and call the typed overload. findViewByIds follows a chain
 * of ids, and flip swaps two views with optional fades.
 */
package com.garlavo.framework.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public final class NLViews {

    private NLViews() {
        // hidden constructor
    }

    public static final View findViewById(final Activity activity, final int id) {
        return activity != null ? activity.findViewById(id) : null;
    }

    /**
     * Searches under the fragment's root view, which is null before its view is created, and then
     * null is returned.
     */
    public static final View findViewById(final Fragment fragment, final int id) {
        return fragment != null ? NLViews.findViewById(fragment.getView(), id) : null;
    }

    /**
     * Equivalent to {@link View#findViewById(int)} but returns {@code null} if {@code view} is {@code null}.
     * @param view the root view.
     * @param id the view's id.
     * @return the view with the specified id under the root. {@code null} otherwise.
     */
    public static final View findViewById(final View view, final int id) {
        return view != null ? view.findViewById(id) : null;
    }

    /**
     * Each id is searched under the view found for the previous id, so the ids describe a path
     * from outer to inner. Example: for ids A and B, A is found under the root, then B under A. If
     * A is missing, null comes back without trying B. With no ids, the root itself is returned.
     */
    public static final View findViewByIds(View view, final int... ids) {
        if (view != null) {
            for (final int id : ids) {
                view = view.findViewById(id);
                if (view == null) {
                    break;
                }
            }
        }
        return view;
    }

    /**
     * false maps to GONE, not INVISIBLE, so a hidden view also gives up its layout space.
     */
    public static final void setVisible(final View view, final boolean visible) {
        setVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    public static final void setVisibility(final View view, final int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static final void setBackground(final View view, final Drawable drawable) {
        if (view != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static final void setBackgroundColor(final View view, final int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static final void setBackgroundColorResource(final View view, final int colorResId) {
        if (view != null) {
            // The color id is resolved through the view's own resources. An id that doesn't exist
            // makes getColor throw.
            view.setBackgroundColor(view.getResources().getColor(colorResId));
        }
    }

    public static final void setBackgroundResource(final View view, final int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    /**
     * A view that is not a TextView, including null, is ignored without error.
     */
    public static final void setText(final View view, final CharSequence text) {
        if (view instanceof TextView) {
            setText((TextView) view, text);
        }
    }

    public static final void setText(final TextView view, final CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static final void appendText(final View view, final CharSequence text) {
        if (view instanceof TextView) {
            appendText((TextView) view, text);
        }
    }

    public static final void appendText(final TextView view, final CharSequence text) {
        // Null text is skipped here, while setText passes null on to TextView.setText.
        if (view != null && text != null) {
            view.append(text);
        }
    }

    public static final void setImageDrawable(final View view, final Drawable drawable) {
        if (view instanceof ImageView) {
            setImageDrawable((ImageView) view, drawable);
        }
    }

    public static final void setImageDrawable(final ImageView view, final Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }

    public static final void setImageBitmap(final View view, final Bitmap bitmap) {
        if (view instanceof ImageView) {
            setImageBitmap((ImageView) view, bitmap);
        }
    }

    public static final void setImageBitmap(final ImageView view, final Bitmap bitmap) {
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public static final void setImageResource(final View view, final int resId) {
        if (view instanceof ImageView) {
            setImageResource((ImageView) view, resId);
        }
    }

    public static final void setImageResource(final ImageView view, final int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    /**
     * Only ImageViews take a level. Other views are ignored.
     */
    public static final void setImageLevel(final View view, final int level) {
        if (view instanceof ImageView) {
            setImageLevel((ImageView) view, level);
        }
    }

    public static final void setImageLevel(final ImageView view, final int level) {
        if (view != null) {
            view.setImageLevel(level);
        }
    }

    public static final void setOnClickListener(final View view, final View.OnClickListener l) {
        if (view != null) {
            view.setOnClickListener(l);
        }
    }

    public static final void startAnimation(final View view, final Animation animation) {
        // A null animation is ignored rather than passed to the view.
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    public static final void clearAnimation(final View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    public static final void flip(final View viewForShow, final View viewForHide, final boolean flipOnSwitch) {

        // The context comes from whichever view exists, trying the show view first. If both views
        // are null, there is no context and no animation is loaded.
        final Context context = viewForShow != null ? viewForShow.getContext() : viewForHide != null ? viewForHide.getContext() : null;

        // With flipOnSwitch, the show view fades in and the hide view fades out, using the
        // platform fade resources. Otherwise any running animation on either view is cleared
        // first.
        if (flipOnSwitch && context != null) {
            final Animation animationShow = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            startAnimation(viewForShow, animationShow);
            final Animation animationHide = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            startAnimation(viewForHide, animationHide);
        } else {
            clearAnimation(viewForShow);
            clearAnimation(viewForHide);
        }

		// Visibility is set last in both branches, after any animation has started. Either view
		// may be null and is then skipped.
		setVisibility(viewForShow, View.VISIBLE);
		setVisibility(viewForHide, View.GONE);
	}
}
