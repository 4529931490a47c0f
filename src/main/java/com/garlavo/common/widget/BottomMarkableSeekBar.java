/*
 * Draws the seek bar's thumb itself after everything MarkableSeekBar paints, so the thumb appears
 * on top. setThumb keeps the real drawable and gives the parent a zero-inset InsetDrawable wrapper
 * whose draw does nothing, so the parent lays out a thumb but paints none. The wrapper passes its
 * bounds on to the wrapped drawable, so the real thumb sits where the parent placed it and onDraw
 * paints it there. verifyDrawable and drawableStateChanged keep invalidation and state changes
 * working for the drawable the parent no longer holds directly.
 */
package com.garlavo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;

public class BottomMarkableSeekBar extends MarkableSeekBar {

    private Drawable mHackThumb;

    public BottomMarkableSeekBar(Context context) {
        super(context);
    }

    public BottomMarkableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomMarkableSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable thumb = getThumb();
        if (mHackThumb != null && thumb != null) {
            canvas.save();
            // Applies the same shift the seek bar uses when drawing its thumb, so the bounds land
            // in the right place.
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            mHackThumb.setBounds(thumb.getBounds());
            mHackThumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        mHackThumb = thumb;
        // A null thumb is passed through as null, so the parent then has no thumb to position.
        super.setThumb(thumb != null ? new EmptyDrawable(thumb) : null);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidations from the real thumb would not redraw the view, since the
        // parent only knows the wrapper.
        return who == mHackThumb || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (mHackThumb != null && mHackThumb.isStateful()) {
            mHackThumb.setState(getDrawableState());
        }
    }

    /**
     * Callers get the real drawable, not the wrapper held by the parent.
     */
    @Override
    public Drawable getThumb() {
        return mHackThumb;
    }

    private class EmptyDrawable extends InsetDrawable {

        public EmptyDrawable(Drawable drawable) {
            super(drawable, 0);
        }

        @Override
        public void draw(Canvas canvas) {
            // do not draw thumb here
        }
    }
}
